/*
 * A singleton over one private SharedPreferences file holding booleans, ints and objects, with
 * objects stored as fastjson text. Each write uses commit, which saves synchronously before
 * returning.
 */
package com.dorlanor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.dorlanor.main.MyApplication;

/**
 * SharedPreferences工具，对象以JSON文本保存。
 */
public class SPUtil {
	private static final String NAME = "GLOBAL_SETTINGS";
	private static SPUtil mInstance;
	private SharedPreferences sp;
	private Context context;

	public static SPUtil getInstance() {
		// 应用对象变化时（如重新启动）重新取得存储
		if (mInstance == null || mInstance.context != MyApplication.getInstance()) {
			// The instance is rebuilt whenever the application object differs from the one it was
			// created with.
			mInstance = new SPUtil(MyApplication.getInstance());
		}
		return mInstance;
	}

	private SPUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public boolean hasKey(String key) {
		return sp.contains(key);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public <T> T getObject(String key, Class<T> clazz) {
		String json = sp.getString(key, null);
		// A missing key gives null; otherwise the stored JSON is parsed into the requested class.
		return json == null ? null : JSON.parseObject(json, clazz);
	}

	public void putObject(String key, Object obj) {
		sp.edit().putString(key, JSON.toJSONString(obj)).commit();
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}
}
