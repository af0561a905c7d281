/*
 * Keeps per-method cache rules and maps API method ids to SharedPreferences keys. getInstance
 * builds the shared instance, whose constructor fills the static CACHE_RULES map and opens two
 * private preference files. saveCache and getCache look up the rule for a method id and do nothing
 * for ids without one. Otherwise they build the key from the id alone or from the id plus the
 * query condition. Method ids are string resource ids from R.string.
 */
package com.dorlanor.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dorlanor.main.MyApplication;
import com.dorlanor.main.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 数据缓存管理.
 */
public class CacheMgr {

	/**
	 * Set by getInstance on first use; the constructor is also public, and each construction
	 * re-registers the rules and reopens both preference files.
	 */
	private static CacheMgr mCacheMgr;
	private static String CACHE_KEY_USER = "KEY_USER";
	private static String CACHE_KEY_INOKE = "KEY_INOKE";
	private static SharedPreferences CACHE_USER;
	private static SharedPreferences CACHE_INOKE;
	
	/**
	 * A non-static inner class, so instances are made through a CacheMgr instance. The constructor
	 * stamps the current time and DeviceInfo's version code, so DeviceInfo.setInstance must have
	 * run first.
	 */
	public class CacheResult implements Serializable {
		private static final long serialVersionUID = -1835597193520659290L;
		private String data; // 数据
		private long lastModified; // 最后更新时间
		private String queryCondition; // 查询条件
		private int appVersion; // app版本

		public CacheResult(String queryCondition, String data) {
			super();
			this.data = data;
			this.lastModified = System.currentTimeMillis();
			this.queryCondition = queryCondition;
			this.appVersion = DeviceInfo.getInstance().getVersionCode();
		}
		
		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public long getLastModified() {
			return lastModified;
		}

		public void setLastModified(long lastModified) {
			this.lastModified = lastModified;
		}

		public String getQueryCondition() {
			return queryCondition;
		}

		public void setQueryCondition(String queryCondition) {
			this.queryCondition = queryCondition;
		}

		public int getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(int appVersion) {
			this.appVersion = appVersion;
		}
	}

	/**
	 * 缓存规则
	 */
	public class Rule implements Serializable {
		private static final long serialVersionUID = 273057696069708409L;
		/** 方法ID */
		private int methedNameId;
		/** 缓存最大时间 */
		private long maxCacheduring = 0L;
		/** 是否根据参数缓存 */
		private boolean isCacheByCondition = false;
		/** 数据当前是否失效 */
		private boolean isExpires = false;
		/** 与本规则联动的子接口 */
		private ArrayList<String> childMethods;

		/**
		 * Only the method id is required; other settings keep their defaults until set: zero
		 * duration, no condition in the key, not expired and no child methods.
		 */
		public Rule(int methedNameId) {
			this.methedNameId = methedNameId;
		}

		public int getMethedNameId() {
			return methedNameId;
		}

		public void setMethedNameId(int methedNameId) {
			this.methedNameId = methedNameId;
		}

		public long getMaxCacheduring() {
			return maxCacheduring;
		}

		public void setMaxCacheduring(long maxCacheduring) {
			this.maxCacheduring = maxCacheduring;
		}

		public boolean isCacheByCondition() {
			return isCacheByCondition;
		}

		public void setCacheByCondition(boolean isCacheByCondition) {
			this.isCacheByCondition = isCacheByCondition;
		}

		public boolean isExpires() {
			return isExpires;
		}

		public void setExpires(boolean isExpires) {
			this.isExpires = isExpires;
		}

		public ArrayList<String> getChildMethods() {
			return childMethods;
		}

		public void setChildMethods(ArrayList<String> childMethods) {
			this.childMethods = childMethods;
		}
	}

	/**
	 * key:方法ID
	 */
	public static final HashMap<Integer, Rule> CACHE_RULES = new HashMap<Integer, Rule>();

	/**
	 * Returns the shared instance and builds it on the first call, which needs the application
	 * instance to exist.
	 */
	public static CacheMgr getInstance() {
		if (mCacheMgr == null) {
			mCacheMgr = new CacheMgr();
		}
		return mCacheMgr;
	}

	/**
	 * Rules are registered before the preference files are opened; the preference handles are
	 * static, so all instances share them.
	 */
	public CacheMgr() {
		setRule(); // 初始化规则

		// 初始化SP
		CACHE_USER = MyApplication.getInstance().getSharedPreferences(
				CACHE_KEY_USER, Activity.MODE_PRIVATE);
		CACHE_INOKE = MyApplication.getInstance().getSharedPreferences(
				CACHE_KEY_INOKE, Activity.MODE_PRIVATE);

	}

	/**
	 * 保存指定数据
	 * 
	 * @param methedNameId
	 *            方法ID
	 * @param queryCondition
	 *            查询条件
	 * @param data
	 *            数据
	 */
	public void saveCache(int methedNameId, String queryCondition, String data) {
		// 查该接口缓存规则
		Rule rule = CACHE_RULES.get(methedNameId);
		if (rule != null) { // 该接口需要缓存规则
			String strCacheKey = null;
			CacheResult cache = null;
			cache = new CacheResult(queryCondition, data);

			// Example: for method id 42, a condition-based rule with condition "page=1" gives key
			// "42_page=1"; otherwise the key is "42" and all conditions share one entry.
			if (rule.isCacheByCondition()) {
				strCacheKey = methedNameId + "_" + queryCondition;
			} else {
				strCacheKey = String.valueOf(methedNameId);
			}

			// commit writes synchronously before returning.
			CACHE_INOKE.edit().putString(strCacheKey, "").commit();
		}

	}

	/**
	 * 获取指定数据
	 * 
	 * @param methedNameId
	 *            方法ID
	 * @param queryCondition
	 *            查询条件
	 * @return 数据
	 */
	public String getCache(int methedNameId, String queryCondition) {
		// Stays null when the method id has no rule.
		String data = null;
		// 查该接口缓存规则
		Rule rule = CACHE_RULES.get(methedNameId);
		if (rule != null) { // 该接口需要缓存规则
			CacheResult cache = null;
			String strCacheKey = null;
			// Uses the same key scheme as saveCache; the two must stay in step for a read to find
			// a write.
			if (rule.isCacheByCondition()) {
				strCacheKey = methedNameId + "_" + queryCondition;
			} else {
				strCacheKey = String.valueOf(methedNameId);
			}
			if (cache != null) {
				data = cache.getData();
			}
		}
		return data;
	}

	/**
	 * 初始化并设置缓存规则
	 */
	private void setRule() {
		Rule rule = null;

		// The only registered rule is the activity-list method with the longest possible duration.
		// Its isCacheByCondition stays false, so it is keyed by method id alone.
		rule = new Rule(R.string.METHOD_ACTIVITY_LIST);
		rule.setMaxCacheduring(Long.MAX_VALUE);
		CACHE_RULES.put(rule.getMethedNameId(), rule);
	}
	
	


}
