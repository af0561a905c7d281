/*
 * Profile edit screen where the user changes their name or sex in dialogs, or goes to the password
 * and company screens. The name and sex dialogs each send a Members object with only the changed
 * field set, through task[0]. On a success code of 1, handleResult copies each non-null field of
 * the returned member into both the label and UserInfo. onResume reloads the labels from UserInfo,
 * so values changed on the password or company screens show when the user returns.
 */
package com.dorlanor.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dream.api.entity.Members;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.addr.AreaActivity;
import com.dorlanor.main.view.ClearEditText;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.DialogUtil;
import com.dorlanor.util.UserInfo;

public class PersonalEditActivity extends BaseActivity {
	
	public LinearLayout 	mNameLinear;
	public TextView     	mNameTv;
	public LinearLayout		mPwdLinear;
	public TextView			mPwdTv;
	public LinearLayout 	mSexLinear;
	public TextView 		mSexTv;
    public LinearLayout 	mCompanyLinear;
    public TextView 		mCompanyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_edit);
        setTitle(R.string.personal_edit_title);
        setBackBtn();
		init();
	}
	
	@Override
	protected void onResume() {
		// Each label is overwritten only when UserInfo has the value, so empty fields keep their
		// layout text.
		if(UserInfo.getInstance().hasUserName()){
			mNameTv.setText(UserInfo.getInstance().getUserName());
		}
		if(UserInfo.getInstance().hasSex()){
			mSexTv.setText(UserInfo.getInstance().getSex());
		}
		if(UserInfo.getInstance().hasPassword()){
			// The password itself is never shown; any stored password appears as six asterisks.
			mPwdTv.setText("******");
		}
		if(UserInfo.getInstance().hasCompany()){
			mCompanyTv.setText(UserInfo.getInstance().getCompanyName());
		}
		super.onResume();
	}
	
	@Override
	protected void initView() {
		mNameLinear = (LinearLayout) findViewById(R.id.personal_edit_name_linear);
		mNameTv = (TextView) findViewById(R.id.personal_edit_name_tv);
        mPwdLinear = (LinearLayout) findViewById(R.id.personal_edit_pwd_linear);
        mPwdTv = (TextView) findViewById(R.id.personal_edit_pwd_tv);
        mSexLinear = (LinearLayout) findViewById(R.id.personal_edit_sex_linear);
        mSexTv = (TextView) findViewById(R.id.personal_edit_sex_tv);
        mCompanyLinear = (LinearLayout) findViewById(R.id.personal_edit_company_linear);
        mCompanyTv = (TextView) findViewById(R.id.personal_edit_company_tv);
	}

	@Override
	protected void initLinster() {
		mNameLinear.setOnClickListener(this);
		mPwdLinear.setOnClickListener(this);
		mSexLinear.setOnClickListener(this);
		mCompanyLinear.setOnClickListener(this);
	}

	@Override
	protected void initRequest() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_edit_name_linear:
			View nameView = LayoutInflater.from(this).inflate(R.layout.personal_edit_name, null);
			// Declared final so the OK listener can read the field after the dialog is shown.
			final ClearEditText mNameEdt = (ClearEditText) nameView.findViewById(R.id.person_edit_name_edt);
			DialogUtil.init(PersonalEditActivity.this, R.string.personal_edit_name, null, R.string.ok, R.string.cancel, nameView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name sends nothing, and the dialog gives no other feedback.
					if(!mNameEdt.isEmpty()){
						Members members = new Members();
						members.setUserName(mNameEdt.getText().toString());
						task[0] = new BaseAsyncTask(R.string.METHOD_MEMBER_UPDATE,mHandler);
						task[0].execute(ParameterUtil.getParameterWithData(members));
					}
				}
			}, null).show();
			break;
		case R.id.personal_edit_pwd_linear:
			Intent pwdIntent = new Intent(this,PasswordChangeActvity.class);
			startActivity(pwdIntent);
			break;
		case R.id.personal_edit_sex_linear:
			View sexView = LayoutInflater.from(this).inflate(R.layout.personal_edit_sex, null);
			RadioGroup mSexRg = (RadioGroup) sexView.findViewById(R.id.person_edit_sex_rg);
			final RadioButton mMaleRb = (RadioButton) sexView.findViewById(R.id.person_edit_male_rb);
			final RadioButton mFemaleRb = (RadioButton) sexView.findViewById(R.id.person_edit_female_rb);
			// The current sex preselects its radio button by comparing it with the localised male
			// and female strings; any other value leaves both unchecked.
			if(TextUtils.equals(UserInfo.getInstance().getSex(), getString(R.string.male))){
				mMaleRb.setChecked(true);
			}
			if(TextUtils.equals(UserInfo.getInstance().getSex(), getString(R.string.female))){
				mFemaleRb.setChecked(true);
			}
			DialogUtil.init(PersonalEditActivity.this, R.string.personal_edit_sex, null, R.string.ok, R.string.cancel, sexView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If neither button is checked, the update is still sent, but with sex left
					// unset.
					Members members = new Members();
					if(mMaleRb.isChecked()){
						members.setSex(getString(R.string.male));
					}
					if(mFemaleRb.isChecked()){
						members.setSex(getString(R.string.female));
					}
					// The name and sex dialogs share task[0], so only one update call is held at a
					// time.
					task[0] = new BaseAsyncTask(R.string.METHOD_MEMBER_UPDATE, mHandler);
					task[0].execute(ParameterUtil.getParameterWithData(members));
				}
			}, null).show();
			break;
		case R.id.personal_edit_company_linear:
			Intent companyIntent = new Intent(this,AreaActivity.class);
			// The action tells AreaActivity that this is company selection.
			companyIntent.putExtra("INTENT_AREA_ACTION", AreaActivity.ACTION_COMPANYACTIVITY);
			startActivity(companyIntent);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch(msg.what){
		case R.string.METHOD_MEMBER_UPDATE:
			Result<Members> result = (Result<Members>)msg.obj;
			// The reply is trusted as the new state; a field the server returns as null is left
			// unchanged in both the label and UserInfo.
			if(result.getCode() == 1){
				Members members = result.getData();
				if(members.getUserName() != null){
					mNameTv.setText(members.getUserName());
					UserInfo.getInstance().setUserName(members.getUserName());
				}
				if(members.getSex() != null){
					mSexTv.setText(members.getSex());
					UserInfo.getInstance().setSex(members.getSex());
				}
			}
			break;
		}
	}
}
