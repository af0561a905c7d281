/*
 * Serializable bean holding one delivery address for a memberId: contact details, four location
 * strings, a company id and name, and recommend and deleted values. Every field is a String set
 * without validation. Nothing links company to companyName, so callers must keep the two matching.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class MemberDeliveryAddress implements Serializable {
	/**
	 * Java serialization checks this value on read; changing it makes earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	private String contact;
	private String mobile;
	private String province;
	private String city;
	private String country;
	private String area;
	private String company;
	private String companyName;
	/**
	 * Kept as a String, so any flag value is compared as text rather than as a boolean.
	 */
	private String recommend;
	/**
	 * Setting it removes nothing from the bean; it is only a stored String value.
	 */
	private String deleted;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getRecommend() { return recommend; }
	public void setRecommend(String recommend) { this.recommend = recommend; }
	public String getDeleted() { return deleted; }
	public void setDeleted(String deleted) { this.deleted = deleted; }
}
