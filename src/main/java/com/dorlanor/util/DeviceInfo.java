/*
 * Collects device, network, screen and app-package details through a singleton that setInstance
 * creates; getInstance returns null until then. The constructor reads build data, the WiFi MAC,
 * telephony ids, display density and the package version once. It also derives a device UUID from
 * the Android id, IMEI and SIM serial, and getDevice packs part of this into a Device entity.
 * setScreen and setLocation fill in screen size and location later; isNet, isWifi and ExistSDCard
 * query the system on each call.
 */
package com.dorlanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.dream.api.entity.Device;

import java.util.Date;
import java.util.UUID;

public class DeviceInfo {

	/**
	 * Kept for the network checks, which query it fresh on every call.
	 */
	private ConnectivityManager connectivityManager = null;
	private TelephonyManager telephonyManager = null;
	
	private int sdk = 0;
	private String release = "";
	private String brand = "";
	private String model = "";
	/**
	 * mac, imei, imsi and cellphoneNum stay empty unless the constructor gets a non-empty value
	 * from the system.
	 */
	private String mac = "";
	private String imei = "";
	private String imsi = "";
	private String cellphoneNum = "";
	private String uuid = "";
	/**
	 * Holds the display density; screenHeight and screenWidth stay 0 until setScreen runs.
	 */
	private float scale = 0;
	private int screenHeight = 0;
	private int screenWidth = 0;
	private String versionName = "";
	private int versionCode = 0;
	/**
	 * Set only through setLocation; getCity and toString read it.
	 */
	private BDLocation location = null;

	private static DeviceInfo mInstance = null;
	
	private DeviceInfo(Context context) {
		//获取系统相关服务
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取生成uid时需要的信息
		sdk = Build.VERSION.SDK_INT;
		release = Build.VERSION.RELEASE;
		brand = Build.BRAND;
		model = Build.MODEL;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (!TextUtils.isEmpty(info.getMacAddress())) {
			mac = info.getMacAddress();
		}
		// Each telephony getter is called once for the emptiness test and again for the value.
		if (!TextUtils.isEmpty(telephonyManager.getDeviceId())) {
			imei = telephonyManager.getDeviceId();
		}
		if (!TextUtils.isEmpty(telephonyManager.getSubscriberId())) {
			imsi = telephonyManager.getSubscriberId();
		}
		if (!TextUtils.isEmpty(telephonyManager.getLine1Number())) {
			cellphoneNum = telephonyManager.getLine1Number();
		}
		//生成uid
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerial, androidId;
        simSerial = tm.getSimSerialNumber();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing SIM serial is hashed as an empty string, so the UUID can still be built.
        if (simSerial == null) {
        	simSerial = "";
        }
        // The high 64 bits come from the Android id's hash; the low 64 bits take the IMEI hash in
        // their upper half, ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), (((long) imei.hashCode()) << 32) | simSerial.hashCode());
        uuid = deviceUuid.toString();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    scale = dm.density;
	    
	    try {
	    	PackageManager pManager = context.getPackageManager();
	    	PackageInfo pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
	    	// An empty versionName keeps the default, while versionCode is taken as is; CacheMgr's
	    	// CacheResult reads it.
	    	if (!TextUtils.isEmpty(pInfo.versionName)) {
	    		versionName = pInfo.versionName;
			}
	    	versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
	}
	
	/**
	 * Only the first call builds the instance; later calls ignore their context.
	 */
	public static void setInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceInfo(context);
		}
	}

	public static DeviceInfo getInstance() {
		return mInstance;
	}
	
	/**
	 * 获取设备信息.
	 * 
	 */
	public Device getDevice() {
		// Builds a new Device on each call with created set to the current time in milliseconds,
		// so repeated calls differ only in that field.
		Device device = new Device();
		// E.g. brand "Acme" and model "X1" become "Acme X1".
		device.setBrand(brand + " " + model);
		device.setId(uuid);
		Date now = new Date();
		device.setCreated(now.getTime());
		device.setKernel("android");
		device.setVersion(release);
		device.setSdk(String.valueOf(sdk));
		return device;
	}

	/**
	 * 是否有网络连接.
	 * 
	 * @return boolean
	 */
	public boolean isNet() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available; no active network
		// gives false.
		return (networkInfo != null) && networkInfo.isAvailable();
	}

	/**
	 * 是否是wifi连接.
	 * 
	 * @return boolean
	 */
	public boolean isWifi() {
		// Asks about the WiFi network type rather than the active network; a null answer gives
		// false.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (networkInfo != null) && networkInfo.isAvailable();
	}

	/**
	 * 是否有sd卡.
	 * 
	 * @return boolean
	 */
	public boolean ExistSDCard() {
		// Any state other than mounted, including read-only mounted, gives false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置屏幕宽高.
	 * 
	 */
	public void setScreen(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		// Sizes come from the default display of the given activity's window.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}
	
	public int getSdk() {
		return sdk;
	}

	public String getRelease() {
		return release;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getMac() {
		return mac;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}

	public String getUuid() {
		return uuid;
	}
	
	public String getCellphoneNum() {
		return cellphoneNum;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}
	
	public void setLocation( BDLocation location ) {
		this.location = location;
	}
	
	public BDLocation getLocation( ) {
		return location;
	}
	
	public String getCity() {
		if ( location == null || location.getCity() == null ) {
			// Used as the default city until a location with a city has been set.
			return "武汉市";
		} else {
			return location.getCity();
		}
	}
	
	@Override
	public String toString() {
		// Builds a multi-line dump of all fields plus live network and storage checks; location
		// details are added only when a location is set.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("sdk = ");
		stringBuffer.append(sdk);
		stringBuffer.append("\nrelease = ");
		stringBuffer.append(release);
		stringBuffer.append("\nbrand = ");
		stringBuffer.append(brand);
		stringBuffer.append("\nmodel = ");
		stringBuffer.append(model);
		stringBuffer.append("\nmac = ");
		stringBuffer.append(mac);
		stringBuffer.append("\nimei = ");
		stringBuffer.append(imei);
		stringBuffer.append("\nimsi = ");
		stringBuffer.append(imsi);
		stringBuffer.append("\ncellphoneNum = ");
		stringBuffer.append(cellphoneNum);
		stringBuffer.append("\nuuid = ");
		stringBuffer.append(uuid);
		stringBuffer.append("\nscale = ");
		stringBuffer.append(scale);
		stringBuffer.append("\nscreenHeight = ");
		stringBuffer.append(screenHeight);
		stringBuffer.append("\nscreenWidth = ");
		stringBuffer.append(screenWidth);
		stringBuffer.append("\nversionName = ");
		stringBuffer.append(versionName);
		stringBuffer.append("\nversionCode = ");
		stringBuffer.append(versionCode);
		stringBuffer.append("\nisNet = ");
		stringBuffer.append(isNet());
		stringBuffer.append("\nisWifi = ");
		stringBuffer.append(isWifi());
		stringBuffer.append("\nExistSDCard = ");
		stringBuffer.append(ExistSDCard());
		if (location != null) {
			stringBuffer.append("\ntime = ");
			stringBuffer.append(location.getTime());
			stringBuffer.append("\nerror code = ");
			stringBuffer.append(location.getLocType());
			stringBuffer.append("\nlatitude = ");
			stringBuffer.append(location.getLatitude());
			stringBuffer.append("\nlontitude = ");
			stringBuffer.append(location.getLongitude());
			stringBuffer.append("\nradius = ");
			stringBuffer.append(location.getRadius());
			// GPS fixes add speed, satellites, direction and address, and network fixes add
			// address and operators; other location types show only the common fields.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				stringBuffer.append("\nspeed = ");
				stringBuffer.append(location.getSpeed());
				stringBuffer.append("\nsatellite = ");
				stringBuffer.append(location.getSatelliteNumber());
				stringBuffer.append("\ndirection = ");
				stringBuffer.append(location.getDirection());
				stringBuffer.append("\naddr = ");
				stringBuffer.append(location.getAddrStr());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				stringBuffer.append("\naddr = ");
				stringBuffer.append(location.getAddrStr());
				stringBuffer.append("\noperationers = ");
				stringBuffer.append(location.getOperators());
			}
		}
		return stringBuffer.toString();
	}
	
}
