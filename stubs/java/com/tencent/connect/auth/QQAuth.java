// Stand-in for QQ's sign-in SDK (QQAuth): cancels unless a test set an account; answers synchronously.
package com.tencent.connect.auth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAuth {
	private static String sTestOpenid;
	private boolean mSessionValid;

	// 测试用：设置登录账号的 openid，null 清除
	public static void setTestAccount(String openid) {
		sTestOpenid = openid;
	}

	/**
	 * Ignores appId here; the QQ SDK builds its instance for that app id.
	 */
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openid = sTestOpenid;
		if (openid == null) {
			listener.onCancel();
			return 0;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openid).put("access_token", "qq-token-" + openid).put("expires_in", 7776000);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		mSessionValid = true;
		listener.onComplete(json);
		return 0;
	}

	public void logout(Context context) {
		mSessionValid = false;
	}
}
