// Stand-in for Weibo's SDK (AuthInfo): the app key, redirect url and scope of a sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	/**
	 * This stub ignores its arguments; Weibo's SDK keeps them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
