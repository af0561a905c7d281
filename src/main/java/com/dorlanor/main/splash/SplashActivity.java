/*
 * Splash screen that starts location requests, sends a device check request and opens HomeActivity
 * two seconds later. In release builds initRequest starts this flow at once. In debug builds a
 * wheel of server names and a confirm button appear: the wheel writes the matching address into
 * the static ServletClient.SERVLET_HOST, and the button starts the same flow. start posts message
 * 0 with a 2000 ms delay and sends the device check, and handleResult turns message 0 into the
 * switch to the home screen.
 */
package com.dorlanor.main.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.LocationClientOption;
import com.dream.api.entity.Result;
import com.dorlanor.main.BaseActivity;
import com.dorlanor.main.MyApplication;
import com.dorlanor.main.R;
import com.dorlanor.main.home.HomeActivity;
import com.dorlanor.main.view.wheel.OnWheelChangedListener;
import com.dorlanor.main.view.wheel.WheelAdapter;
import com.dorlanor.main.view.wheel.WheelView;
import com.dorlanor.net.BaseAsyncTask;
import com.dorlanor.net.ParameterUtil;
import com.dorlanor.net.ServletClient;
import com.dorlanor.util.Config;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.LULog;

/**
 * 临时启动页
 */
public class SplashActivity extends BaseActivity {
	/** 服务器选择器 */
	public WheelView mServerWheel;
	public Button mConfirmBtn;
	/** 加载图标 */
	public ImageView mLoadingIv;
	private String[] serverNames;
	private String[] servers;

	// ***************************生命周期************************//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleView(-1);
		setContentView(R.layout.splash);
		DeviceInfo.getInstance().setScreen(this);
		LULog.i(DeviceInfo.getInstance());
		LULog.i(getString(R.string.swdp));
		startLocation();
		initBaiduMtj();
		init();
	}

	// ***************************视图初始化************************//
	@Override
	protected void initView() {
		mServerWheel = (WheelView) findViewById(R.id.splash_server_wheel);
		mConfirmBtn = (Button) findViewById(R.id.splash_confirm_btn);
		debug();
	}

	@Override
	protected void initLinster() {
	}

	// ***************************逻辑初始化************************//
	@Override
	protected void initRequest() {
		// In debug builds the flow waits for the confirm button, so a server can be picked on the
		// wheel before any request is sent.
		if (!Config.isDebug()) {
			start();
		}
	}

	// **************************点击事件********************************//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_confirm_btn:
			// One start only: a second tap would open the home screen twice.
			mConfirmBtn.setEnabled(false);
			start();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// ***************************业务逻辑****************************//
	private void start() {
		// The home screen opens on this timer whether or not the device check has answered.
		mHandler.sendEmptyMessageDelayed(0, 2000);
		task[0] = new BaseAsyncTask(R.string.METHOD_DEVICE_CHECKDEVICE,
				mHandler);
		task[0].execute(ParameterUtil.getParameterWithData(DeviceInfo
				.getInstance().getDevice()));
	}

	private void skip() {
		 // finish removes the splash from the back stack, so Back from the home screen does not
		 // return here.
		 startActivity(new Intent(SplashActivity.this, HomeActivity.class));
		finish();
	}

	private void debug() {
		if (Config.isDebug()) {
			mConfirmBtn.setVisibility(View.VISIBLE);
			mServerWheel.setVisibility(View.VISIBLE);
			mConfirmBtn.setOnClickListener(this);
			mServerWheel.TEXT_SIZE = (int) getResources().getDimension(
					R.dimen.sp_016);
			// The two arrays are parallel: the wheel shows serverNames and the selected index
			// reads servers, so servers needs at least as many entries as serverNames.
			serverNames = getResources().getStringArray(R.array.lulu_server_name);
			servers = getResources().getStringArray(R.array.lulu_server);
			mServerWheel.setAdapter(new WheelAdapter() {

				@Override
				public int getMaximumLength() {
					return -1;
				}

				@Override
				public int getItemsCount() {
					return serverNames.length;
				}

				@Override
				public String getItem(int index) {
					return serverNames[index];
				}
			});
			// Cyclic lets the wheel wrap from the last name to the first.
			mServerWheel.setCyclic(true);
			mServerWheel.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Only a change of selection writes the host, so if the wheel is never moved
					// the host keeps whatever value ServletClient already had.
					ServletClient.SERVLET_HOST = servers[newValue];
					LULog.i(ServletClient.SERVLET_HOST);
				}
			});
		}
	}

	// **************************百度定位方法********************************//
	/**
	 * 开启定位
	 */
	private void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		// Requests repeat every 5000 ms until the client is stopped; MyLocationListener stops this
		// same client from MyApplication on its first usable fix.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		MyApplication.getInstance().getmLocationClient().setLocOption(option);
		MyApplication.getInstance().getmLocationClient().start();
	}
	

	// **************************消息处理********************************//
	@Override
	protected void handleResult(Message msg) {
		// what 0 comes from the delayed message posted in start.
		switch (msg.what) {
		case 0:
			skip();
			break;
		case R.string.METHOD_DEVICE_CHECKDEVICE:
			Result result = (Result) msg.obj;
			break;

		default:
			break;
		}
	}
}
