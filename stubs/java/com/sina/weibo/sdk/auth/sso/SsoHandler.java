// Stand-in for Weibo's SDK (SsoHandler): cancels unless a test set an account; answers synchronously.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static String sTestUid;

	// 测试用：设置登录账号的 uid，null 清除
	public static void setTestAccount(String uid) {
		sTestUid = uid;
	}

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = sTestUid;
		if (uid == null) {
			listener.onCancel();
			return;
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", "weibo-token-" + uid);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/**
	 * Empty here; the Weibo SDK turns this result into the listener's answer.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
