/*
 * Loads the channel and debug flag from the assets file config.properties into static fields. init
 * must run before the getters return anything other than null and false.
 */
package com.dorlanor.util;

import com.dorlanor.main.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
	
	public static String getChannel() {
		return Config.channel;
	}

	public static void setChannel(String channel) {
		Config.channel = channel;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		Config.isDebug = isDebug;
	}

	private static boolean isDebug;
	private static String channel;
	
	public static void init() {
		try (InputStream ins = MyApplication.getInstance().getAssets()
				.open("config.properties")) {
			Properties properties = new Properties();
			properties.load(ins);
			String value;
			
			value = properties.getProperty("channel");
			LULog.i("channel = " + value);
			// A missing channel key falls back to "lulu".
			if ( value != null ) {
				Config.setChannel(value);
			} else {
				Config.setChannel("lulu");
			}
			
			value = properties.getProperty("isDebug");
			LULog.i("debug = " + value);
			if ("true".equalsIgnoreCase(value)) {
				// Debug builds report the "test" channel, overriding the channel read above.
				Config.setDebug(true);
				Config.setChannel("test");
			} else {
				// Any isDebug value other than "true" in any case turns debug off.
				Config.setDebug(false);
			}
		} catch (IOException e) {
			// On a read failure the fields keep their earlier values, which are null and false if
			// init never succeeded.
			e.printStackTrace();
		}
	}
	
}
