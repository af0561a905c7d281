/*
 * Serializable bean pairing a product id and name with a stock amount.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class ProductStock implements Serializable {
	private static final long serialVersionUID = 1L;

	private String productId;
	private String productName;
	/**
	 * Integer, so null means unknown rather than zero stock; unboxing a null throws
	 * NullPointerException.
	 */
	private Integer stock;

	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public String getProductName() { return productName; }
	public void setProductName(String productName) { this.productName = productName; }
	public Integer getStock() { return stock; }
	public void setStock(Integer stock) { this.stock = stock; }
}
