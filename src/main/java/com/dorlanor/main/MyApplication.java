/*
 * Runs process-wide setup once per process before any activity starts. It stores itself in a
 * static for global access, initializes Config and DeviceInfo, and creates one Baidu
 * LocationClient with a MyLocationListener attached, which other code reaches through
 * getmLocationClient.
 */
package com.dorlanor.main;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.dorlanor.main.splash.MyLocationListener;
import com.dorlanor.util.Config;
import com.dorlanor.util.DeviceInfo;

/**
 * 应用入口：读取配置、采集设备信息、创建百度定位客户端。
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;
	private LocationClient mLocationClient;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		Config.init();
		DeviceInfo.setInstance(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}
}
