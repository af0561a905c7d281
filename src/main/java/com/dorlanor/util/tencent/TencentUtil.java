/*
 * Wraps QQ login around one QQAuth object created from the app id and application context. A
 * session that is still valid is logged out first, then a new login with scope "all" reports to
 * the caller's listener.
 */
package com.dorlanor.util.tencent;

import android.app.Activity;

import com.dorlanor.main.MyApplication;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;

public class TencentUtil {

	private static TencentUtil mInstance = null;

	public static TencentUtil getInstance() {

		if (mInstance == null) {
			mInstance = new TencentUtil();
		}
		return mInstance;
	}

	public static QQAuth mQQAuth;
	public static String mAppid = "YOUR_QQ_APP_ID";

	public TencentUtil() {
		mQQAuth = QQAuth.createInstance(mAppid, MyApplication.getInstance());
	}

	// QQ登录
	public void Login(Activity activity, IUiListener mLoginListener) {
		if (mQQAuth.isSessionValid()) {
			mQQAuth.logout(activity);
		}
		mQQAuth.login(activity, "all", mLoginListener);
	}

}
