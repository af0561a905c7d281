package com.dorlanor.main;

import android.provider.Settings;

/**
 * The host's part of the device: Robolectric's phone has no ANDROID_ID, which every real phone has.
 */
public class TestApplication extends MyApplication {
	@Override
	public void onCreate() {
		// Set before super.onCreate(), so the ID is there when the app starts.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		super.onCreate();
	}
}
