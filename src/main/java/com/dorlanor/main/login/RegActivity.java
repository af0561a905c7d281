/*
 * Phone registration and third-party login screen for WeChat, QQ and Weibo. The get-code button
 * sends a SENDCODE request and starts a 60-second countdown, in which a Timer posts GET_VER_CD to
 * mHandler once a second. The confirm button sends CHECK with login type "1", or BINDMOBILE with
 * the saved provider type once a third-party login has returned a member with no mobile. Each
 * third-party path ends in a RELEATELOGIN request whose login name is the provider's id: WeChat
 * arrives through a broadcast receiver that lives from onCreate to onDestroy, and Weibo through
 * onActivityResult forwarding to the SSO handler. On success the member is stored in UserInfo and
 * the screen finishes, returning RESULT_OK when it was opened with a delivery address.
 */
package com.dorlanor.main.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.api.entity.MemberDeliveryAddress;
import com.dream.api.entity.Members;
import com.dream.api.entity.Passport;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.BizUtil;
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

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/* *
 * RegActivity description : 注册
 */
public class RegActivity extends BaseActivity {
	/**
	 * Countdown tick id; it shares msg.what in handleResult with the R.string method ids.
	 */
	private static final int GET_VER_CD = 1;
	/**
	 * Provider codes, sent as strings in Passport.loginType; they also pick the provider name for
	 * the bind tip. Phone login sends "1" instead.
	 */
	private static final int LOGIN_TYPE_WECHAT = 2;
	private static final int LOGIN_TYPE_QQ = 3;
	private static final int LOGIN_TYPE_WEIBO = 4;
	/**
	 * Provider display names inserted into the reg_label2 tip.
	 */
	private static final String LOGIN_TEXT_WECHAT = "\u5fae\u4fe1";
	private static final String LOGIN_TEXT_QQ = "QQ";
	private static final String LOGIN_TEXT_WEIBO = "\u5fae\u535a";
	
	public TextView mTipsTv;
	public ClearEditText mCellEdt;
	public ClearEditText mVerEdt;
	public Button mGetVerBtn;
	public Button mConfirmBtn;
	public Button mWechatBtn;
	public Button mQqBtn;
	public Button mWeiboBtn;
	public Button mLoginBtn;
	public LinearLayout mLoginLinear;

	private Passport passport;
	private MemberDeliveryAddress address;
	private Timer mTimer;
	private TimerTask mTask;
	/**
	 * Seconds left on the resend countdown: set to 60 on each get-code tap and lowered by one per
	 * tick.
	 */
	private int second;
	private int loginType;
	/**
	 * Becomes true only after a third-party login returns a member with no mobile; it switches the
	 * confirm button from CHECK to BINDMOBILE.
	 */
	private boolean isBind = false;
	private WechatAuthBroadcastReceiver br;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		setTitle(R.string.reg_title);
		setBackBtn();
		init();
		// Registered in onCreate and always unregistered in onDestroy, so br is never null there.
		registerReceiver();
	}

	@Override
	protected void initView() {
		mTipsTv = (TextView) findViewById(R.id.reg_tips_tv);
		mCellEdt = (ClearEditText) findViewById(R.id.reg_cell_edt);
		mVerEdt = (ClearEditText) findViewById(R.id.reg_ver_edt);
		mGetVerBtn = (Button) findViewById(R.id.reg_get_ver_btn);
		mConfirmBtn = (Button) findViewById(R.id.reg_confirm_btn);
		mWechatBtn = (Button) findViewById(R.id.reg_wechat_btn);
		mQqBtn = (Button) findViewById(R.id.reg_qq_btn);
		mWeiboBtn = (Button) findViewById(R.id.reg_weibo_btn);
		mLoginBtn = (Button) findViewById(R.id.reg_login_btn);
		mLoginLinear = (LinearLayout) findViewById(R.id.reg_login_linear);
	}

	@Override
	protected void initLinster() {
		mWechatBtn.setOnClickListener(this);
		mQqBtn.setOnClickListener(this);
		mWeiboBtn.setOnClickListener(this);
		mGetVerBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {
		// Present when the screen is opened with a delivery address: its mobile prefills the
		// number field, and a successful login later returns RESULT_OK to the caller.
		address = (MemberDeliveryAddress) getIntent().getSerializableExtra("INTENT_SHOP_ADDRESS");
		if (address != null) {
			mCellEdt.setText(BizUtil.getMobileString(address.getMobile()));
			setTitle(R.string.reg_ver_title);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// If the user became logged in while this screen was stopped, it closes when the user
		// comes back to it.
		if (UserInfo.getInstance().isLogin()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps ticks from posting GET_VER_CD after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTask != null) {
			mTask.cancel();
		}
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_get_ver_btn:
			if (mCellEdt.isEmpty()) {
				mCellEdt.startShakeAnimation();
			} else {
				// The countdown starts no matter how the request turns out. With a delay of 0 the
				// first tick runs at once and shows 59; the 60th tick, about 59 seconds later,
				// takes second to 0 and re-enables the button.
				sendCode();
				mVerEdt.requestFocus();
				mTimer = new Timer();
				second = 60;
				mTask = new TimerTask() {

					@Override
					public void run() {
						RegActivity.this.mHandler.sendEmptyMessage(GET_VER_CD);
					}
				};
				mTimer.schedule(mTask, 0, 1000);
			}
			break;
		case R.id.reg_confirm_btn:
			if (mCellEdt.isEmpty()) {
				mCellEdt.startShakeAnimation();
			} else if (mVerEdt.isEmpty()) {
				mVerEdt.startShakeAnimation();
			} else {
				// passport holds whatever the last request built or the SENDCODE reply returned; a
				// new one with the typed number is made only if none exists yet.
				if (passport == null) {
					passport = new Passport();
					passport.setLoginName(mCellEdt.getString());
				}
				// Bind mode sends the provider's type so the server links the number to that
				// account; otherwise type "1" with created "true" checks the code for a phone
				// login.
				if (isBind) {
					task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_BINDMOBILE, mHandler);
					passport.setCheckCode(mVerEdt.getString());
					passport.setLoginType(String.valueOf(loginType));
					task[0].execute(ParameterUtil.getParameterWithData(passport));
				} else {
					task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_CHECK, mHandler);
					passport.setCheckCode(mVerEdt.getString());
					passport.setLoginType("1");
					passport.setCreated("true");
					task[0].execute(ParameterUtil.getParameterWithData(passport));
				}
			}
			break;
		case R.id.reg_wechat_btn:
			// The activity is handed to WechatUtil before login() is called; loginWeChat is
			// reached only from WechatAuthBroadcastReceiver, not from here.
			WechatUtil.setInstance(this);
			WechatUtil.getInstance().login();
			break;
		case R.id.reg_qq_btn:
			TencentUtil.getInstance().Login(this, new IUiListener() {

				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(Object response) {
					LULog.i(response);
					// The openid is read from the JSON response; if it is missing, the
					// JSONException is printed and no login request is sent.
					JSONObject json = (JSONObject) response;
					try {
						loginQQ(json.getString("openid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(UiError error) {
					LULog.i(error);
				}

			});
			break;
		case R.id.reg_weibo_btn:
			WeiboUtil.setInstance(this);
			WeiboUtil.getInstance().authorize(new WeiboAuthListener() {

				// 该方法在授权过程结束时执行。若用户成功完成授权，则在该方法中可获得由 Bundle 包装的 Token。Oauth2AccessToken 类型
				@Override
				public void onComplete(Bundle values) {
					// 调用 Oauth2AccessToken.parseAccessToken 方法产生授权数据
					Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
					WeiboUtil.getInstance().setmAccessToken(mAccessToken);
					// The progress indicator and the login request start only for a valid session;
					// the RELEATELOGIN reply stops the progress indicator.
					if (mAccessToken.isSessionValid()) {
						startProgress();
						loginWeibo(mAccessToken.getUid());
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
		case R.id.reg_login_btn:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	// 微博授权回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result only when a Weibo authorize has created an SSO handler; QQ and
		// WeChat results do not pass through here.
		if (WeiboUtil.getInstance().getmSsoHandler() != null) {
			WeiboUtil.getInstance().getmSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		Result<Members> resultLogin;
		Result obj;
		switch (msg.what) {
		case GET_VER_CD:
			// The decrement comes before the test, so the button shows 59 down to 1, and at 0 the
			// timer and task are cancelled.
			second--;
			if (second > 0) {
				mGetVerBtn.setEnabled(false);
				mGetVerBtn.setText(MessageFormat.format(getString(R.string.reg_ver_cd), second));
			} else {
				mGetVerBtn.setEnabled(true);
				mGetVerBtn.setText(R.string.reg_get_ver);
				mTimer.cancel();
				mTask.cancel();
			}
			break;
		case R.string.METHOD_PASSPORT_SENDCODE:
			Result<Passport> resultSendCode = (Result<Passport>) msg.obj;
			// The server's Passport replaces the local one, so the confirm button adds the check
			// code to this returned object.
			passport = resultSendCode.getData();
			break;
		case R.string.METHOD_PASSPORT_REGISTER:
			// The REGISTER reply is cast and then dropped.
			obj = (Result) msg.obj;
			break;
		case R.string.METHOD_PASSPORT_RELEATELOGIN:
			stopProgress();
			resultLogin = (Result<Members>) msg.obj;
			// With any code other than 1 nothing is shown; progress was already stopped above.
			if (resultLogin.getCode() == 1) {
				Members members = resultLogin.getData();
				UserInfo.getInstance().setMembers(resultLogin.getData());
				// A member with no mobile puts the screen in bind mode: the tip names the provider
				// in red, the login row is hidden, and the third-party buttons stop responding,
				// leaving only the phone-code path.
				if (members.getMobile() == null) {
					isBind = true;
					mTipsTv.setTextColor(getResources().getColor(R.color.red));
					String tips = null;
					switch (loginType) {
					case LOGIN_TYPE_WECHAT:
						tips = MessageFormat.format(getString(R.string.reg_label2), LOGIN_TEXT_WECHAT);
						break;
					case LOGIN_TYPE_QQ:
						tips = MessageFormat.format(getString(R.string.reg_label2), LOGIN_TEXT_QQ);
						break;
					case LOGIN_TYPE_WEIBO:
						tips = MessageFormat.format(getString(R.string.reg_label2), LOGIN_TEXT_WEIBO);
						break;
					default:
						break;
					}
					mTipsTv.setText(tips);
					mCellEdt.startShakeAnimation();
					mLoginLinear.setVisibility(View.GONE);
					mWechatBtn.setClickable(false);
					mQqBtn.setClickable(false);
					mWeiboBtn.setClickable(false);
				} else {
					if (address != null) {
						// The caller receives R.string.RESULT_OK as the result code, and only when
						// it passed a delivery address.
						setResult(R.string.RESULT_OK);
					}
					showToast(R.string.reg_login_success);
					finish();
				}
			}
			break;
		case R.string.METHOD_PASSPORT_BINDMOBILE:
		// Bind and check replies are handled the same way; a code other than 1 leaves the screen
		// open with no message.
		case R.string.METHOD_PASSPORT_CHECK:
			resultLogin = (Result<Members>) msg.obj;
			if (resultLogin.getCode() == 1) {
				UserInfo.getInstance().setMembers(resultLogin.getData());
				if (address != null) {
					setResult(R.string.RESULT_OK);
				}
				finish();
				showToast(R.string.reg_login_success);
			}
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void sendCode() {
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_SENDCODE, mHandler);
		// This replaces passport even in bind mode, so the later BINDMOBILE carries this number,
		// or the server's reply to it, in place of the provider id.
		passport = new Passport();
		passport.setLoginName(mCellEdt.getString());
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}

	// 微信登陆
	private void loginWeChat(String unionid) {
		// loginType is set before the request so the reply can name the provider in the bind tip;
		// the QQ and Weibo methods differ only in type and id.
		loginType = LOGIN_TYPE_WECHAT;
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_RELEATELOGIN, mHandler);
		passport = new Passport();
		passport.setLoginType(String.valueOf(loginType));
		passport.setLoginName(unionid);
		passport.setCreated("true");
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}

	// QQ登陆
	private void loginQQ(String openid) {
		loginType = LOGIN_TYPE_QQ;
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_RELEATELOGIN, mHandler);
		passport = new Passport();
		passport.setLoginType(String.valueOf(loginType));
		passport.setLoginName(openid);
		passport.setCreated("true");
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}

	// 微博登陆
	private void loginWeibo(String uid) {
		loginType = LOGIN_TYPE_WEIBO;
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_RELEATELOGIN, mHandler);
		passport = new Passport();
		passport.setLoginType(String.valueOf(loginType));
		passport.setLoginName(uid);
		passport.setCreated("true");
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}

	// 注册微信OAuth授权成功后广播接收器
	private void registerReceiver() {
		// Kept in br so onDestroy can unregister the same instance.
		br = new WechatAuthBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this exact action reach the receiver.
		filter.addAction("com.dorlanor.broadcast.receiver.WECHAT_AUTH");
		// Only senders holding the app's signature permission reach it, so no other app logs in.
		registerReceiver(br, filter, WechatUtil.AUTH_PERMISSION, null);
	}

	// 微信OAuth授权成功后广播接收器
	private class WechatAuthBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields null, which is passed on unchanged as the login name.
			String Unionid = intent.getStringExtra("INTENT_WECHAT_AUTH_UNIONID");
			LULog.i(Unionid);
			loginWeChat(Unionid);
		}

	}
}
