/*
 * Serializable bean for one line of an order, pointing to its order through orderId and to a
 * product by id, with copies of the product's name, description and thumbnail text.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class OrderItems implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String orderId;
	private String productId;
	private String productName;
	private String description;
	private String proudctThumbnails;
	private Double price;
	/**
	 * Stored as given; nothing here computes it from price and number, so for price 2.5 and number
	 * 4 a caller must set 10.0 itself.
	 */
	private Double totalPrice;
	/**
	 * Integer, so null stays distinct from a quantity of 0; unboxing null throws
	 * NullPointerException.
	 */
	private Integer number;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getProudctThumbnails() { return proudctThumbnails; }
	public void setProudctThumbnails(String proudctThumbnails) { this.proudctThumbnails = proudctThumbnails; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Double getTotalPrice() { return totalPrice; }
	public void setTotalPrice(Double totalPrice) { this.totalPrice = totalPrice; }
	public Integer getNumber() { return number; }
	public void setNumber(Integer number) { this.number = number; }
}
