// Stand-in for Baidu's statistics SDK (StatService): records nothing and never fails.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onEventStart(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}

	public static void setAppChannel(Context context, String channel, boolean withManifest) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
