/*
 * Serializable bean describing a member through identity, contact, company, location and social
 * account strings plus a created Date. Setters store each value unchanged, with no validation or
 * normalization.
 */
package com.dream.api.entity;

import java.io.Serializable;
import java.util.Date;

public class Members implements Serializable {
	/**
	 * Java serialization compares this on read; changing it makes earlier serialized Members,
	 * including those nested in a Card, unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String mobile;
	private String sex;
	/**
	 * Stored as the exact String given; nothing here hashes or masks it, and it is serialized with
	 * the rest of the bean.
	 */
	private String password;
	private String company;
	/**
	 * company and companyName are set independently, so nothing keeps the name in step with the
	 * id.
	 */
	private String companyName;
	private String province;
	private String city;
	private String country;
	private String area;
	private String wechat;
	private String qq;
	private String weibo;
	/**
	 * The getter hands out the stored Date itself, so a caller that mutates it changes this member
	 * too.
	 */
	private Date created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getWechat() { return wechat; }
	public void setWechat(String wechat) { this.wechat = wechat; }
	public String getQq() { return qq; }
	public void setQq(String qq) { this.qq = qq; }
	public String getWeibo() { return weibo; }
	public void setWeibo(String weibo) { this.weibo = weibo; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
}
