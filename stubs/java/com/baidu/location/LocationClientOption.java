// Stand-in for Baidu's location SDK (LocationClientOption): settings read by LocationClient.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/**
		 * Only this mode exists here; Baidu's enum also has Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType;
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	// >= 1000 ms: repeat the report while started
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
