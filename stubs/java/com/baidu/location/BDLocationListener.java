// Stand-in for Baidu's location SDK (BDLocationListener): receives LocationClient's reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
