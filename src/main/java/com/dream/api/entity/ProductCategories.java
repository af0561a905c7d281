/*
 * Serializable bean for a category id and name with an int sorted value.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class ProductCategories implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * A primitive int, so an unset sorted reads 0; this class does no ordering itself.
	 */
	private int sorted;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSorted() { return sorted; }
	public void setSorted(int sorted) { this.sorted = sorted; }
}
