/*
 * Links the member's WeChat, QQ and Weibo accounts. Each checkbox shows whether the cached member
 * record has a value for that platform. Tapping a row starts that platform's login. Its result (a
 * WeChat union id from a broadcast, a QQ openid from the callback, or a Weibo uid from a valid
 * token) is sent with a login type to the matching bind method. On success handleResult stores the
 * returned member in UserInfo, and refresh re-ticks the boxes from it. The WeChat receiver is
 * registered in onCreate and unregistered in onDestroy, so it exists only while this screen does.
 */
package com.dorlanor.main.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dream.api.entity.Members;
import com.dream.api.entity.Passport;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.LULog;
import com.dorlanor.util.UserInfo;
import com.dorlanor.util.tencent.TencentUtil;
import com.dorlanor.util.wechat.WechatUtil;
import com.dorlanor.util.weibo.WeiboUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方账号绑定：勾选表示已绑定，点击一行登录该平台并绑定
 */
public class ThirdActivity extends BaseActivity {

	public LinearLayout mWechatLinear;
	public CheckBox mWechatChk;
	public LinearLayout mQqLinear;
	public CheckBox mQqChk;
	public LinearLayout mWeiboLinear;
	public CheckBox mWeiboChk;

	/**
	 * Pairs with registerReceiver in onCreate and unregisterReceiver in onDestroy.
	 */
	private WechatAuthBroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third);
		setTitle(R.string.third_title);
		setBackBtn();
		init();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		// The receiver is removed before super.onDestroy clears the base handler's queue.
		unregisterReceiver(br);
		super.onDestroy();
	}

	// ***************************初始化************************//
	@Override
	protected void initView() {
		mWechatLinear = (LinearLayout) findViewById(R.id.third_wechat_linear);
		mWechatChk = (CheckBox) findViewById(R.id.third_wechat_chk);
		mQqLinear = (LinearLayout) findViewById(R.id.third_qq_linear);
		mQqChk = (CheckBox) findViewById(R.id.third_qq_chk);
		mWeiboLinear = (LinearLayout) findViewById(R.id.third_weibo_linear);
		mWeiboChk = (CheckBox) findViewById(R.id.third_weibo_chk);
	}

	@Override
	protected void initLinster() {
		mWechatLinear.setOnClickListener(this);
		mQqLinear.setOnClickListener(this);
		mWeiboLinear.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {
		refresh();
	}

	// 按当前会员信息勾选已绑定的账号
	private void refresh() {
		Members members = UserInfo.getInstance().getMembers();
		// A platform counts as bound when the member's field for it is not empty. With no cached
		// member, all three boxes are cleared.
		mWechatChk.setChecked(members != null && !TextUtils.isEmpty(members.getWechat()));
		mQqChk.setChecked(members != null && !TextUtils.isEmpty(members.getQq()));
		mWeiboChk.setChecked(members != null && !TextUtils.isEmpty(members.getWeibo()));
	}

	// loginType：2微信 3QQ 4微博
	private void bind(int methodId, String loginType, String loginName) {
		// For example, a QQ login calls bind(METHOD_ACCOUNT_BINDQQ, "3", openid), so the request
		// sends loginName = openid and loginType = 3.
		Passport passport = new Passport();
		passport.setLoginName(loginName);
		passport.setLoginType(loginType);
		task[0] = new BaseAsyncTask(methodId, mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}

	// ***************************事件************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.third_wechat_linear:
			// 授权结果由广播送回
			WechatUtil.setInstance(this);
			WechatUtil.getInstance().login();
			break;
		case R.id.third_qq_linear:
			// QQ hands back its response as a JSON object, and the openid field becomes the bound
			// login name.
			TencentUtil.getInstance().Login(this, new IUiListener() {

				@Override
				public void onComplete(Object response) {
					try {
						// getString throws JSONException when openid is missing; the exception is
						// only printed and nothing is bound.
						bind(R.string.METHOD_ACCOUNT_BINDQQ, "3", ((JSONObject) response).getString("openid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError error) {
					// Errors are only logged and cancel does nothing, so the checkbox keeps its
					// current state.
					LULog.i(error);
				}

				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.third_weibo_linear:
			WeiboUtil.setInstance(this);
			WeiboUtil.getInstance().authorize(new WeiboAuthListener() {

				@Override
				public void onComplete(Bundle values) {
					// The token is stored in WeiboUtil before it is checked; the uid is bound only
					// when the session is valid.
					Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
					WeiboUtil.getInstance().setmAccessToken(token);
					if (token.isSessionValid()) {
						bind(R.string.METHOD_ACCOUNT_BINDWEIBO, "4", token.getUid());
					}
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onWeiboException(WeiboException e) {
					LULog.e(e.getMessage());
				}
			});
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	// 微博授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Weibo SSO handler only once authorize has created one;
		// otherwise the result is dropped.
		if (WeiboUtil.getInstance() != null && WeiboUtil.getInstance().getmSsoHandler() != null) {
			WeiboUtil.getInstance().getmSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_ACCOUNT_BINDWECHAT:
		case R.string.METHOD_ACCOUNT_BINDQQ:
		case R.string.METHOD_ACCOUNT_BINDWEIBO:
			Result<Members> result = (Result<Members>) msg.obj;
			// On success the cached member is replaced with the server's copy, so refresh ticks
			// the newly bound platform. On failure the server message is shown when present, and
			// the boxes stay unchanged.
			if (result.getCode() == 1) {
				UserInfo.getInstance().setMembers(result.getData());
				refresh();
			} else if (result.getMessage() != null) {
				showToast(result.getMessage());
			}
			break;
		}
	}

	// 注册微信OAuth授权成功后广播接收器
	private void registerReceiver() {
		br = new WechatAuthBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorlanor.broadcast.receiver.WECHAT_AUTH");
		// Only senders holding the app's signature permission reach it, so no other app binds an
		// account.
		registerReceiver(br, filter, WechatUtil.AUTH_PERMISSION, null);
	}

	private class WechatAuthBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the union id extra passes null as the login name.
			bind(R.string.METHOD_ACCOUNT_BINDWECHAT, "2", intent.getStringExtra("INTENT_WECHAT_AUTH_UNIONID"));
		}
	}
}
