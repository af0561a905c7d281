/*
 * Serializable bean holding a company's id, name, four location strings and a center value;
 * setters store each value as given with no checks.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Company implements Serializable {
	/**
	 * Java serialization checks this value when reading, so changing it makes earlier serialized
	 * copies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String province;
	private String city;
	private String country;
	private String area;
	/**
	 * An Integer, so it stays null when unset rather than defaulting to 0 as an int would.
	 */
	private Integer center;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getArea() { return area; }
	public void setArea(String area) { this.area = area; }
	public Integer getCenter() { return center; }
	public void setCenter(Integer center) { this.center = center; }
}
