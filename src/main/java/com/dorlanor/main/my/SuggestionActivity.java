/*
 * Lets a user type a suggestion and submit it to the server as a MemberAdvice. An empty input only
 * shakes the field. The reply stops the progress indicator and closes the screen on a success code
 * of 1.
 */
package com.dorlanor.main.my;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dream.api.entity.MemberAdvice;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;

public class SuggestionActivity extends BaseActivity {
	
	public ClearEditText mInputEdt;
	public Button mConfirmBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		setTitle(R.string.suggestion_title);
        setBackBtn();
		init();
	}
	
	@Override
	protected void initView() {
		mInputEdt = (ClearEditText) findViewById(R.id.suggestion_input_edt);
		mConfirmBtn = (Button) findViewById(R.id.suggestion_confirm_btn);
	}
	
	@Override
	protected void initLinster() {
		mConfirmBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initRequest() {}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch(msg.what){
		case R.string.METHOD_ADVICE_CREATE:
			// Progress is stopped before the result code is checked, so it ends whether or not the
			// call succeeded.
			stopProgress();
			Result<MemberAdvice> result = (Result<MemberAdvice>)msg.obj;
			switch(result.getCode()){
			// Only code 1 closes the screen; any other code keeps the user's text in place.
			case 1:
				finish();
				break;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_confirm_btn:
			if(mInputEdt.isEmpty()){
				mInputEdt.startShakeAnimation();
			}else{
				MemberAdvice advice = new MemberAdvice();
				// Only the remark is set; the advice carries the typed text and nothing else.
				advice.setRemark(mInputEdt.getString());
				task[0] =new BaseAsyncTask(R.string.METHOD_ADVICE_CREATE, mHandler);
				task[0].execute(ParameterUtil.getParameterWithData(advice));
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
