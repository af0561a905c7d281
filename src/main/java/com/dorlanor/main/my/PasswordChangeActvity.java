/*
 * Lets a signed-in user set a new password using a verification code sent to their mobile. Tapping
 * the code button sends a request for the code and starts a one-second timer, and each tick
 * reaches handleResult through mHandler. handleResult counts the button down, then re-enables it
 * and cancels the timer. The Passport returned by the send-code call is kept and reused when
 * confirm sends the code and new password. A success code of 1 closes the screen, and onDestroy
 * cancels the timer so no tick arrives after the activity is gone.
 */
package com.dorlanor.main.my;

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

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class PasswordChangeActvity extends BaseActivity {
	
	public ClearEditText mCellEdt;
	public ClearEditText mVerEdt;
	public ClearEditText mPasswordEdt;
	public Button		 mGetVerBtn;
	public Button		 mConfirmBtn;
	
	private Timer mTimer;
	private TimerTask mTask;
	private final static int GET_VER_CD = 1;
	/**
	 * Seconds left in the resend countdown; set to 60 on each code request and decremented once
	 * per timer tick.
	 */
	private int second;
	/**
	 * Built by sendCode, then replaced by the send-code response; confirm fills in the check code
	 * and password before sending it.
	 */
	private Passport passport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);
        setTitle(R.string.password_change_title);
        setBackBtn();
		init();
	}
	
	@Override
	protected void initView() {
		mCellEdt = (ClearEditText) findViewById(R.id.password_change_cell_edt);
		mVerEdt = (ClearEditText) findViewById(R.id.password_change_ver_edt);
		mGetVerBtn = (Button) findViewById(R.id.password_change_get_ver_btn);
		mPasswordEdt = (ClearEditText) findViewById(R.id.password_change_password_edt);
		mConfirmBtn = (Button) findViewById(R.id.password_change_confirm_btn);
		
		// The stored mobile is shown in 3-4-4 groups, so 12345678901 becomes 123 4567 8901; this
		// assumes at least 11 characters.
		String mobile = UserInfo.getInstance().getMobile();
		mCellEdt.setText(new StringBuilder(mobile.substring(0,3))
		.append(" ").append(mobile.substring(3,7))
		.append(" ").append(mobile.substring(7,11)).toString());
	}
	
	@Override
	protected void initLinster() {
		mGetVerBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		if(mTimer!=null){
			mTimer.cancel();
		}
		if(mTask!=null){
			mTask.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_change_get_ver_btn:
			if(mCellEdt.isEmpty()){
				mCellEdt.startShakeAnimation();
				return;
			}else{
				// The code request is sent before the countdown starts, and focus moves to the
				// code field so the user can type the code when it arrives.
				sendCode();
				mVerEdt.requestFocus();
				mTimer = new Timer();
				second = 60;
				mTask = new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(GET_VER_CD);
					}
				};
				// With a delay of 0, the first tick fires at once and then repeats every 1000 ms.
				mTimer.schedule(mTask, 0, 1000);
			}
			break;
		case R.id.password_change_confirm_btn:
			if(mCellEdt.isEmpty()){
				mCellEdt.startShakeAnimation();
				return;
			}else if(mVerEdt.isEmpty()){
				mVerEdt.startShakeAnimation();
				return;
			}else if(mPasswordEdt.isEmpty()){
				mPasswordEdt.startShakeAnimation();
				return;
			}else{
				// Without a requested code there is no passport yet; it is made from the mobile.
				if (passport == null) {
					passport = new Passport();
					passport.setLoginName(mCellEdt.getString());
				}
				passport.setCheckCode(mVerEdt.getString());
				passport.setPassword(mPasswordEdt.getString());
				// task[1] holds this call; task[0] is used by the send-code request.
				task[1] = new BaseAsyncTask(R.string.METHOD_ACCOUNT_CHANGEPASSWORD, mHandler);
				task[1].execute(ParameterUtil.getParameterWithData(passport));
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void initRequest() {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch(msg.what){
		case GET_VER_CD:
			// Starting from 60, the first tick shows 59 and the 60th tick, about 59 seconds later,
			// reaches 0 and takes the else branch.
			second--;
			if(second > 0){
				mGetVerBtn.setEnabled(false);
				mGetVerBtn.setText(MessageFormat.format(getString(R.string.reg_ver_cd), second));
			}else{
				mGetVerBtn.setEnabled(true);
				mGetVerBtn.setText(R.string.reg_get_ver);
				// Both the timer and its task are stopped so no further ticks are posted; the next
				// request creates new ones.
				mTimer.cancel();
				mTask.cancel();
			}
			break;
		case R.string.METHOD_PASSPORT_SENDCODE:
			Result<Passport> resultSendCode = (Result<Passport>)msg.obj;
			// The server's Passport replaces the locally built one, so confirm builds on what the
			// server returned.
			passport = resultSendCode.getData();
			break;
		case R.string.METHOD_ACCOUNT_CHANGEPASSWORD:
			Result<Members> resultPwd = (Result<Members>)msg.obj;
			// Only code 1 counts as success; any other code leaves the screen open with no
			// message.
			if(resultPwd.getCode() == 1){
				showToast(R.string.password_change_success);
				finish();
			}
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendCode(){
		passport = new Passport();
		passport.setLoginName(mCellEdt.getString());
		task[0] = new BaseAsyncTask(R.string.METHOD_PASSPORT_SENDCODE, mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(passport));
	}
}
