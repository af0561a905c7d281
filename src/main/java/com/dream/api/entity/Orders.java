/*
 * Serializable bean for an order: receiver and address strings, the OrderItems list, a finalPrice
 * and payment codes. It computes nothing, so finalPrice is not derived from the items. payment and
 * payStatus are plain Integers with no checks here.
 */
package com.dream.api.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Orders implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	private String company;
	private String receiveUser;
	private String mobile;
	private String province;
	private String city;
	private String country;
	private String area;
	/**
	 * The list is stored and returned by reference, so adding to the returned list changes this
	 * order. It serializes with the order only when the list implementation is Serializable, and
	 * OrderItems itself is.
	 */
	private List<OrderItems> orderItems;
	/**
	 * A Double, so null means no value; unboxing a null one for arithmetic throws
	 * NullPointerException.
	 */
	private Double finalPrice;
	private Integer payment;
	private Integer payStatus;
	/**
	 * The stored Date is returned as-is, so changes by a caller show up in the order.
	 */
	private Date created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public String getReceiveUser() { return receiveUser; }
	public void setReceiveUser(String receiveUser) { this.receiveUser = receiveUser; }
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
	public List<OrderItems> getOrderItems() { return orderItems; }
	public void setOrderItems(List<OrderItems> orderItems) { this.orderItems = orderItems; }
	public Double getFinalPrice() { return finalPrice; }
	public void setFinalPrice(Double finalPrice) { this.finalPrice = finalPrice; }
	public Integer getPayment() { return payment; }
	public void setPayment(Integer payment) { this.payment = payment; }
	public Integer getPayStatus() { return payStatus; }
	public void setPayStatus(Integer payStatus) { this.payStatus = payStatus; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
}
