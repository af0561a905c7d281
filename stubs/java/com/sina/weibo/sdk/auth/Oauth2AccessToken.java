// Stand-in for Weibo's SDK (Oauth2AccessToken): the token a sign-in gives.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid;
	private String mToken;
	private long mExpiresTime;

	// expires_in 以秒计
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.mUid = values.getString("uid");
			token.mToken = values.getString("access_token");
			try {
				long seconds = Long.parseLong(String.valueOf(values.get("expires_in")));
				token.mExpiresTime = System.currentTimeMillis() + seconds * 1000;
			} catch (NumberFormatException e) {
				token.mExpiresTime = 0;
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}
}
