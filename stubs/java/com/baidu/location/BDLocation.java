// Stand-in for Baidu's location SDK (BDLocation): one location report, filled by LocationClient.
package com.baidu.location;

public class BDLocation {
	/**
	 * Baidu's SDK uses 61 for GPS, 161 for network, 65 for cache and 66 for offline, unlike these
	 * values.
	 */
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeOffLineLocation = 3;
	public static final int TypeCacheLocation = 4;

	int locType = TypeNone;
	double latitude, longitude;
	float radius, speed, direction;
	int satelliteNumber, operators;
	String time, city, addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public float getDirection() {
		return direction;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	// 运营商未知时为 0
	public int getOperators() {
		return operators;
	}

	// "yyyy-MM-dd HH:mm:ss"
	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
