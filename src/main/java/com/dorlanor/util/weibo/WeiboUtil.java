/*
 * Sets up Sina Weibo single sign-on from a fixed app key, redirect URL and scope list. It keeps
 * the auth info, SSO handler and current token for callers. setInstance builds the shared instance
 * from an activity, and getInstance returns null until it has run.
 */
package com.dorlanor.util.weibo;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboUtil {

	private static WeiboUtil mInstance = null;

	public static void setInstance(Activity activity) {
		mInstance = new WeiboUtil(activity);
	}

	public static WeiboUtil getInstance() {
		return mInstance;
	}

	/**
	 * Comma-separated permissions requested at authorization, with no spaces between entries.
	 */
	public static final String SCOPE = "email," + "direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/** 当前的授权 Token */
	private Oauth2AccessToken mAccessToken;
	/** 应用的 AppKey、回调地址与授权范围 */
	private AuthInfo mAuthInfo;

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private SsoHandler mSsoHandler;

	public WeiboUtil(Activity activity) {
		mAuthInfo = new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(activity, mAuthInfo);
	}

	/**
	 * The listener receives the outcome, and the token field is not set here, so callers store the
	 * token through setmAccessToken.
	 */
	public void authorize(WeiboAuthListener mListener) {
		mSsoHandler.authorize(mListener);
	}

	public void Logout() {
		// 用空 Token 替换当前 Token
		mAccessToken = new Oauth2AccessToken();
	}

	public AuthInfo getmAuthInfo() {
		return mAuthInfo;
	}

	/**
	 * Replacing the auth info does not rebuild mSsoHandler, which keeps the AuthInfo it was
	 * created with.
	 */
	public void setmAuthInfo(AuthInfo mAuthInfo) {
		this.mAuthInfo = mAuthInfo;
	}

	public Oauth2AccessToken getmAccessToken() {
		return mAccessToken;
	}

	public void setmAccessToken(Oauth2AccessToken mAccessToken) {
		this.mAccessToken = mAccessToken;
	}

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	public void setmSsoHandler(SsoHandler mSsoHandler) {
		this.mSsoHandler = mSsoHandler;
	}

}
