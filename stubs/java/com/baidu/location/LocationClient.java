// Stand-in for Baidu's location SDK (LocationClient): reports the host's last known location.
package com.baidu.location;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	// Robolectric 的 ShadowGeocoder 结果按实例保存，测试需把自己的 Geocoder 交给这里
	private static Geocoder sTestGeocoder;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
				l.onReceiveLocation(location);
			}
			// 监听者可能已经 stop()
			if (mStarted && mOption.scanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mHandler.removeCallbacks(mReport);
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	// 测试用：地址解析改用此 Geocoder，null 恢复为每次新建
	public static void setTestGeocoder(Geocoder geocoder) {
		sTestGeocoder = geocoder;
	}

	private BDLocation locate() {
		BDLocation bd = new BDLocation();
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// This stub takes the coordinates straight from the platform's last known fix and never
		// applies the option's coordinate type, unlike Baidu's SDK, which returns them converted
		// to that type, for example bd09ll.
		Location loc = lastKnown(lm, LocationManager.GPS_PROVIDER);
		bd.locType = BDLocation.TypeGpsLocation;
		if (loc == null) {
			loc = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
			bd.locType = BDLocation.TypeNetWorkLocation;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		if (loc == null) {
			bd.locType = BDLocation.TypeNone;
			bd.time = f.format(new Date());
			return bd;
		}
		bd.latitude = loc.getLatitude();
		bd.longitude = loc.getLongitude();
		bd.radius = loc.getAccuracy();
		bd.speed = loc.getSpeed();
		bd.direction = loc.getBearing();
		bd.time = f.format(new Date(loc.getTime()));
		if (loc.getExtras() != null) {
			bd.satelliteNumber = loc.getExtras().getInt("satellites");
		}
		if (mOption.needAddress) {
			try {
				// City and address come from Android's Geocoder here, not from Baidu's own reverse
				// geocoding as in the SDK.
				Geocoder geocoder = sTestGeocoder != null ? sTestGeocoder : new Geocoder(mContext);
				List<Address> list = geocoder.getFromLocation(bd.latitude, bd.longitude, 1);
				if (list != null && !list.isEmpty()) {
					bd.city = list.get(0).getLocality();
					bd.addrStr = list.get(0).getAddressLine(0);
				}
			} catch (IOException | IllegalArgumentException e) {
				bd.city = null;
			}
		}
		return bd;
	}

	// 无权限或无此 provider 时为 null
	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
