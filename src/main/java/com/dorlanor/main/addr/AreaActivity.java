/*
 * Lets the user pick one of four areas; the buttons map to area ids 1 to 4, which are saved in
 * UserInfo. When the saved id actually changes, it broadcasts the CHANGE_AREA action that
 * AddrEditActivity listens for. Then, according to the "INTENT_AREA_ACTION" extra, it opens
 * ShopActivity or CompanyActivity, and it always finishes.
 */
package com.dorlanor.main.addr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.main.shop.ShopActivity;
import com.dorlanor.util.UserInfo;

/**
 * 切换区域的Activity
 */
public class AreaActivity extends BaseActivity {

	/* 设置动作 */
	public static final int ACTION_NONE = 0; // 没有动作
	public static final int ACTION_SHOPACTIVITY = 1; // 跳转到ShopActivity
	public static final int ACTION_COMPANYACTIVITY = 2; // 跳转到CompanyActivity
	
	public Button[] btns;
	/**
	 * Read from the extra and defaults to ACTION_NONE; any unmatched value also just finishes.
	 */
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		setTitle(R.string.area_title);
		setBackBtn();
		init();
	}

	@Override
	protected void initView() {
		// Array order matches area ids 1 to 4 in onClick.
		btns = new Button[4];
		btns[0] = (Button) findViewById(R.id.area_00_btn);
		btns[1] = (Button) findViewById(R.id.area_01_btn);
		btns[2] = (Button) findViewById(R.id.area_02_btn);
		btns[3] = (Button) findViewById(R.id.area_03_btn);
		action = getIntent().getIntExtra("INTENT_AREA_ACTION", ACTION_NONE);
	}

	@Override
	protected void initLinster() {
		for (Button btn : btns) {
			btn.setOnClickListener(this);
		}
	}

	@Override
	protected void initRequest() {

	}

	@Override
	protected void handleResult(Message msg) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.area_00_btn:
			setAreaId(1);
			break;
		case R.id.area_01_btn:
			setAreaId(2);
			break;
		case R.id.area_02_btn:
			setAreaId(3);
			break;
		case R.id.area_03_btn:
			setAreaId(4);
			break;

		default:
			super.onClick(view);
			break;
		}
	}

	private void setAreaId(int areaId) {
		
		/* 保存区域，如果区域改变则发送广播 */
		boolean isChange = UserInfo.getInstance().setAreaId(areaId);
		if (isChange) {
			sendBroadcast(new Intent("com.dorlanor.broadcast.receiver.CHANGE_AREA"));
		}

		switch (action) {
		case ACTION_SHOPACTIVITY:
			Intent intent = new Intent(this, ShopActivity.class);
			startActivity(intent);
			break;
		case ACTION_COMPANYACTIVITY:
			intent = new Intent(this, CompanyActivity.class);
			startActivity(intent);
			break;
		}
		// Runs after any next screen has started, so pressing back doesn't return to the area
		// picker.
		finish();
	}

}
