/*
 * Logs under one tag. Info and warning lines are written only when Config.isDebug() returns true,
 * and errors are always written; String.valueOf prints a null argument as "null".
 */
package com.dorlanor.util;

import android.util.Log;

/**
 * 日志工具，统一使用一个标签；调试关闭时只输出错误日志。
 */
public class LULog {
	private static final String TAG = "LULog";

	public static void i(Object obj) {
		if (Config.isDebug()) {
			Log.i(TAG, String.valueOf(obj));
		}
	}

	public static void w(String msg) {
		if (Config.isDebug()) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
