/*
 * Gives typed access to the logged-in member, the chosen area and the health plan, all stored
 * through SPUtil. Nothing is cached here: each getter reads and parses the stored JSON again, and
 * each setter writes it back. Single-field updates such as setSex load the Members, change one
 * field and save the whole object. Logout removes the member and the health plan but keeps the
 * area selection.
 */
package com.dorlanor.util;

import android.text.TextUtils;

import com.dorlanor.main.MyApplication;
import com.dorlanor.main.R;
import com.dream.api.entity.HealthPlanType;
import com.dream.api.entity.Members;

/**
 * 当前用户信息（登录会员、所选区域、健康方案），全部经SPUtil保存，重启后仍然有效。
 */
public class UserInfo {
	private static final String KEY_MEMBERS = "USER_MEMBERS";
	private static final String KEY_AREA_ID = "USER_AREA_ID";
	private static final String KEY_HEALTH_PLAN_TYPE = "USER_HEALTH_PLAN_TYPE";
	/**
	 * Created eagerly; it holds no state of its own.
	 */
	private static UserInfo mInstance = new UserInfo();

	public static UserInfo getInstance() {
		return mInstance;
	}

	public Members getMembers() {
		return SPUtil.getInstance().getObject(KEY_MEMBERS, Members.class);
	}

	public void setMembers(Members members) {
		SPUtil.getInstance().putObject(KEY_MEMBERS, members);
	}

	public boolean isLogin() {
		Members members = getMembers();
		// Being logged in requires a stored member with both an id and a non-empty mobile number.
		return members != null && members.getId() != null && !TextUtils.isEmpty(members.getMobile());
	}

	public String getMemberId() {
		Members members = getMembers();
		return members == null ? null : members.getId();
	}

	public String getMobile() {
		Members members = getMembers();
		return members == null ? null : members.getMobile();
	}

	public String getUserName() {
		Members members = getMembers();
		return members == null ? null : members.getUserName();
	}

	public boolean hasUserName() {
		return !TextUtils.isEmpty(getUserName());
	}

	public void setUserName(String userName) {
		Members members = getMembers();
		// getMembers returns null when no member is stored, so this and the other field setters
		// are meant for use after login.
		members.setUserName(userName);
		setMembers(members);
	}

	public String getSex() {
		Members members = getMembers();
		return members == null ? null : members.getSex();
	}

	public boolean hasSex() {
		return !TextUtils.isEmpty(getSex());
	}

	public void setSex(String sex) {
		Members members = getMembers();
		members.setSex(sex);
		setMembers(members);
	}

	public boolean hasPassword() {
		Members members = getMembers();
		return members != null && !TextUtils.isEmpty(members.getPassword());
	}

	public String getCompanyId() {
		Members members = getMembers();
		return members == null ? null : members.getCompany();
	}

	public String getCompanyName() {
		Members members = getMembers();
		return members == null ? null : members.getCompanyName();
	}

	public boolean hasCompany() {
		return !TextUtils.isEmpty(getCompanyId());
	}

	/** 保存会员的单位及其所在地区 */
	public void setCompanyInfo(Members info) {
		// Copies company, company name and the four region fields from info onto the stored member
		// and leaves its other fields unchanged.
		Members members = getMembers();
		members.setCompany(info.getCompany());
		members.setCompanyName(info.getCompanyName());
		members.setProvince(info.getProvince());
		members.setCity(info.getCity());
		members.setCountry(info.getCountry());
		members.setArea(info.getArea());
		setMembers(members);
	}

	/** 区域ID，1到4，0表示未选择 */
	public int getAreaId() {
		return SPUtil.getInstance().getInt(KEY_AREA_ID, 0);
	}

	public boolean hasAreaId() {
		return getAreaId() > 0;
	}

	/**
	 * 保存区域，返回区域是否改变。
	 */
	public boolean setAreaId(int areaId) {
		// The comparison is made before saving; with 2 stored, setting 2 returns false but still
		// writes.
		boolean isChange = areaId != getAreaId();
		SPUtil.getInstance().putInt(KEY_AREA_ID, areaId);
		return isChange;
	}

	/** 区域名称，取自areas数组 */
	public String getArea() {
		String[] areas = MyApplication.getInstance().getResources().getStringArray(R.array.areas);
		int areaId = getAreaId();
		// Ids are 1-based, so id 1 maps to the first entry; 0 or an id beyond the array gives an
		// empty string.
		return areaId > 0 && areaId <= areas.length ? areas[areaId - 1] : "";
	}

	public HealthPlanType getHealthPlanType() {
		return SPUtil.getInstance().getObject(KEY_HEALTH_PLAN_TYPE, HealthPlanType.class);
	}

	public void setHealthPlanType(HealthPlanType healthPlanType) {
		SPUtil.getInstance().putObject(KEY_HEALTH_PLAN_TYPE, healthPlanType);
	}

	public void Logout() {
		SPUtil.getInstance().remove(KEY_MEMBERS);
		SPUtil.getInstance().remove(KEY_HEALTH_PLAN_TYPE);
	}
}
