/*
 * Serializable bean describing a product with text fields, two image strings, supplier and
 * category ids, three Double price values and an Integer number. Setters store values unchanged,
 * and nothing here relates price, mktPrice and discount to each other.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Products implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String unit;
	private String thumbnails;
	private String largeImage;
	private String supplierId;
	private String categoryId;
	/**
	 * Doubles stay null when unset; unboxing a null one for arithmetic throws
	 * NullPointerException.
	 */
	private Double price;
	private Double mktPrice;
	/**
	 * Stored as given; for price 80 and mktPrice 100, this class does not fill in any discount.
	 */
	private Double discount;
	/**
	 * Integer, so an unset number is null rather than 0.
	 */
	private Integer number;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUnit() { return unit; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getThumbnails() { return thumbnails; }
	public void setThumbnails(String thumbnails) { this.thumbnails = thumbnails; }
	public String getLargeImage() { return largeImage; }
	public void setLargeImage(String largeImage) { this.largeImage = largeImage; }
	public String getSupplierId() { return supplierId; }
	public void setSupplierId(String supplierId) { this.supplierId = supplierId; }
	public String getCategoryId() { return categoryId; }
	public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
	public Double getPrice() { return price; }
	public void setPrice(Double price) { this.price = price; }
	public Double getMktPrice() { return mktPrice; }
	public void setMktPrice(Double mktPrice) { this.mktPrice = mktPrice; }
	public Double getDiscount() { return discount; }
	public void setDiscount(Double discount) { this.discount = discount; }
	public Integer getNumber() { return number; }
	public void setNumber(Integer number) { this.number = number; }
}
