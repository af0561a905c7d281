/*
 * Personal centre screen that shows the user's name and company and links to their cards, profile
 * edit, orders, addresses, third-party page, suggestions and about pages. On creation it asks the
 * server for the latest version. If that version code is higher than the installed one, it shows a
 * badge and lets the update row open an update dialog. A checkbox stores whether automatic update
 * tips are on, under the shared-preference key GLOBAL_UPDATE_TIPS. Name and company are refreshed
 * in onResume, so changes made in the edit screen appear on return, and the exit button logs out
 * after confirmation.
 */
package com.dorlanor.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.api.entity.Result;
import com.dream.api.entity.Version;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.addr.AddrActivity;
import com.dorlanor.main.card.CardActivity;
import com.dorlanor.main.order.OrderActivity;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.DialogUtil;
import com.dorlanor.util.LULog;
import com.dorlanor.util.SPUtil;
import com.dorlanor.util.UserInfo;

public class PersonalActivity extends BaseActivity {
	
	public TextView		mNameTv;
    public Button		mCardBtn;
    public Button		mEditBtn;
    public TextView		mCompanyTv;
    public TextView		mCompanyTipsTv;
    public LinearLayout mOrderLinear;
    public LinearLayout mAddrLinear;
    public LinearLayout mThirdLinear;
    public LinearLayout mUpdateLinear;
    public TextView     mHasUpdateTv;
    public TextView     mVersionTv;
    public LinearLayout mAutoLinear;
    public CheckBox		mAutoChk;
    public LinearLayout mSuggestionLinear;
    public LinearLayout mAboutLinear;
    public Button 		mExitBtn;
    /**
     * Set only when the server reports a newer version code; it guards the update row, which needs
     * version to be non-null.
     */
    public boolean 		isUpdate = false;
    
    /**
     * Latest version details from the version check, used to build the update dialog.
     */
    private Version version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
        setTitle(R.string.personal_title);
        setBackBtn();
		init();
	}
	
	@Override
	protected void onResume() {
		// The user name is preferred; without one, the mobile is shown in 3-4-4 groups, for
		// example 123 4567 8901.
		if(UserInfo.getInstance().hasUserName()){
			String name = UserInfo.getInstance().getUserName();
			mNameTv.setText(name);
		}else{
			String mobile = UserInfo.getInstance().getMobile();
			mNameTv.setText(new StringBuilder(mobile.substring(0,3))
			.append(" ").append(mobile.substring(3,7))
			.append(" ").append(mobile.substring(7,11)).toString());
		}
		// The company views are only made visible here, never hidden, so after a logout in this
		// instance they would keep their last state.
		if(UserInfo.getInstance().hasCompany()){
			mCompanyTv.setVisibility(View.VISIBLE);
			mCompanyTv.setText(UserInfo.getInstance().getCompanyName());
			mCompanyTipsTv.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	protected void initView() {
		mNameTv = (TextView) findViewById(R.id.personal_name_tv);
		mCardBtn = (Button) findViewById(R.id.personal_card_btn);
		mEditBtn = (Button) findViewById(R.id.personal_edit_btn);
		mCompanyTv = (TextView) findViewById(R.id.personal_company_tv);
		mCompanyTipsTv = (TextView) findViewById(R.id.personal_company_tips_tv);
		mOrderLinear = (LinearLayout) findViewById(R.id.personal_order_linear);
        mAddrLinear = (LinearLayout) findViewById(R.id.personal_addr_linear);
        mThirdLinear = (LinearLayout) findViewById(R.id.personal_third_linear);
        mUpdateLinear = (LinearLayout) findViewById(R.id.personal_update_linear);
        mHasUpdateTv = (TextView) findViewById(R.id.personal_has_update_tv);
        mVersionTv = (TextView) findViewById(R.id.personal_version_tv);
        mAutoLinear = (LinearLayout) findViewById(R.id.personal_auto_linear);
        mAutoChk = (CheckBox) findViewById(R.id.personal_auto_chk);
        mSuggestionLinear = (LinearLayout) findViewById(R.id.personal_suggestion_linear);
        mAboutLinear = (LinearLayout) findViewById(R.id.personal_about_linear);
        mExitBtn = (Button) findViewById(R.id.personal_exit_btn);
		
		mVersionTv.setText("v"+DeviceInfo.getInstance().getVersionName());
        boolean isAutoTips = SPUtil.getInstance().getBoolean("GLOBAL_UPDATE_TIPS", true);  //默认情况下系统会有更新提示
		// Checking the box here fires the change listener only if it is registered afterwards, so
		// initView must run before initLinster.
		mAutoChk.setChecked(isAutoTips);
	}

	@Override
	protected void initLinster() {
		mCardBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mOrderLinear.setOnClickListener(this);
        mAddrLinear.setOnClickListener(this);
        mThirdLinear.setOnClickListener(this);
        mUpdateLinear.setOnClickListener(this);
        mAutoLinear.setOnClickListener(this);
        mSuggestionLinear.setOnClickListener(this);
        mAboutLinear.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);
        
        mAutoChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every toggle writes straight through to preferences, so the stored value always
				// matches the checkbox.
				SPUtil.getInstance().putBoolean("GLOBAL_UPDATE_TIPS", isChecked);
			}
		});
	}

	@Override
	protected void initRequest() {
		// The version check goes through task[0], and its reply comes back to handleResult under
		// the same method id.
		task[0] = new BaseAsyncTask(R.string.METHOD_VERSION_CHECK,mHandler);
        task[0].execute(ParameterUtil.getParameter());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.personal_card_btn:
			Intent intent = new Intent(PersonalActivity.this,CardActivity.class);
			startActivity(intent);
			break;
		case R.id.personal_edit_btn:
			Intent intentEdit = new Intent(PersonalActivity.this,PersonalEditActivity.class);
			startActivity(intentEdit);
			break;
		case R.id.personal_order_linear:
			startActivity(new Intent(this,OrderActivity.class));
			break;
        case R.id.personal_addr_linear:
        	startActivity(new Intent(this,AddrActivity.class));
            break;
        case R.id.personal_third_linear:
        	startActivity(new Intent(this,ThirdActivity.class));
            break;
        case R.id.personal_update_linear:
        	// Before the version check returns, or when no newer version exists, tapping this row
        	// does nothing.
        	if(isUpdate){
        		LULog.i(version.getDescription());
    			getUpdateDialog(version).show();
        	}
            break;
        case R.id.personal_auto_linear:
            // The row is registered for clicks but does nothing; the setting changes only through
            // the checkbox itself.
            break;
        case R.id.personal_suggestion_linear:
        	startActivity(new Intent(this,SuggestionActivity.class));
            break;
        case R.id.personal_about_linear:
        	startActivity(new Intent(this,AboutActivity.class));
            break;
        case R.id.personal_exit_btn:
        	// Logout, the toast and finish run only when the user confirms in the dialog; cancel
        	// has no listener.
        	DialogUtil.init(PersonalActivity.this, null, R.string.ask_for_exit, R.string.ok, R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfo.getInstance().Logout();
					showToast(R.string.personal_exit_success);
					finish();
				}
			}, null).show();
        	break;
		// Only unmatched ids go to the base handler, so these rows and buttons never reach
		// super.onClick.
		default:
			super.onClick(v);
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void handleResult(Message msg) {
		switch (msg.what) {
		case R.string.METHOD_VERSION_CHECK:
			Result<Version> result = (Result<Version>)msg.obj;
			version = result.getData();
			int latestCode = version.getCode();
			// Codes are compared as integers, so a server code of 12 against an installed 11 turns
			// the badge on, while an equal code leaves it hidden.
			if(latestCode > DeviceInfo.getInstance().getVersionCode()){
				isUpdate = true;
				mHasUpdateTv.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
