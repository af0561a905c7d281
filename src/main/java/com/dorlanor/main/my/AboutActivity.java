/*
 * Shows the about screen, filling the version label from DeviceInfo once the layout, title and
 * back button are in place; it sends no requests and handles no results.
 */
package com.dorlanor.main.my;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.R;
import com.dorlanor.util.DeviceInfo;

public class AboutActivity extends BaseActivity {
	
	public ImageView mLogoIv;
	public TextView mVersionTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
        setTitle(R.string.about_title);
        setBackBtn();
		init();
	}

	@Override
	protected void initView() {
		mLogoIv = (ImageView) findViewById(R.id.about_logo_iv);
		mVersionTv = (TextView) findViewById(R.id.about_version_tv);
		// A capital V is prepended, so a version name of 2.3.1 shows as V2.3.1.
		mVersionTv.setText("V"+DeviceInfo.getInstance().getVersionName());
	}

	@Override
	protected void initLinster() {
		
	}

	@Override
	protected void initRequest() {
		
	}

	@Override
	protected void handleResult(Message msg) {
		
	}
}
