/*
 * Handles each fix from the Baidu location client. Every fix is stored on the shared DeviceInfo.
 * The first fix of GPS, network, offline or cache type stops the client held by MyApplication and
 * broadcasts the RECEIVER_LOCATION_SUCCESS action.
 */
package com.dorlanor.main.splash;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorlanor.main.MyApplication;
import com.dorlanor.util.DeviceInfo;
import com.dorlanor.util.LULog;

public class MyLocationListener implements BDLocationListener{
	/**
	 * Static, so the count of callbacks since the last usable fix is shared by all instances; it
	 * is only logged, and it is reset to 0 on a usable fix.
	 */
	private static int time=0;


	@Override
	public void onReceiveLocation(BDLocation location) {
		// Stored before the type check, so a fix of any other type also overwrites the saved
		// location.
		DeviceInfo.getInstance().setLocation(location);
		time++;
		LULog.i(time);
        if (location.getLocType() == BDLocation.TypeGpsLocation ||
        		location.getLocType() == BDLocation.TypeNetWorkLocation||
      				location.getLocType() == BDLocation.TypeOffLineLocation||
      				location.getLocType() == BDLocation.TypeCacheLocation) {
            time=0;
            MyApplication.getInstance().getmLocationClient().stop();
            Intent intent=new Intent();
            intent.setAction("RECEIVER_LOCATION_SUCCESS");
            MyApplication.getInstance().sendBroadcast(intent);
        } 

        LULog.i(location);
    }

}
