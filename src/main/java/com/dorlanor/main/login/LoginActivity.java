/*
 * Password login screen. The confirm button sends a login request only when both fields are
 * non-empty, shaking the first empty one instead. The request runs in a BaseAsyncTask whose reply
 * comes back through mHandler into handleResult, where msg.what is the method's string resource
 * id. On code 1 the returned Members are stored in the UserInfo singleton and the screen closes;
 * on any other code the server's message is shown. The register button opens RegActivity over this
 * screen.
 */
package com.dorlanor.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dream.api.entity.Members;
import com.dream.api.entity.Passport;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.UserInfo;

/* *
 * LoginActivity description : 登陆
 */
public class LoginActivity extends BaseActivity {
	public ClearEditText mUserEdt;
	public ClearEditText mPassEdt;
	public Button mConfirmBtn;
	public Button mRegBtn;

	private String loginType;
	private Passport passport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle(R.string.login_title);
		setBackBtn();
		init();
	}

	@Override
	protected void initView() {
		mUserEdt = (ClearEditText) findViewById(R.id.login_user_edt);
		mPassEdt = (ClearEditText) findViewById(R.id.login_pass_edt);
		mConfirmBtn = (Button) findViewById(R.id.login_confirm_btn);
		mRegBtn = (Button) findViewById(R.id.login_reg_btn);
	}

	@Override
	protected void initLinster() {
		mConfirmBtn.setOnClickListener(this);
		mRegBtn.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_confirm_btn:
			// The user field is checked first, so a tap with both fields empty shakes only the
			// user field.
			if (mUserEdt.isEmpty()) {
				mUserEdt.startShakeAnimation();
			} else if (mPassEdt.isEmpty()) {
				mPassEdt.startShakeAnimation();
			} else {
				login();
			}
			break;
		case R.id.login_reg_btn:
			startActivity(new Intent(this, RegActivity.class));
			break;
		default:
			super.onClick(view);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_PASSPORT_PASSWORDLOGIN:
			Result<Members> resultLogin = (Result<Members>) msg.obj;
			// Only code 1 counts as success; the screen stays open on any other code so the user
			// can retry.
			if (resultLogin.getCode() == 1) {
				UserInfo.getInstance().setMembers(resultLogin.getData());
				finish();
			} else {
				showToast(resultLogin.getMessage());
			}
			break;
		default:
			break;
		}
	}

	// 登陆
	private void login() {
		// The request goes in slot 0 of the shared task array and replaces whatever task was
		// there; its reply arrives in handleResult under this same resource id.
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_PASSWORDLOGIN, mHandler);
		passport = new Passport();
		passport.setLoginName(mUserEdt.getString());
		passport.setPassword(mPassEdt.getString());
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}
}
