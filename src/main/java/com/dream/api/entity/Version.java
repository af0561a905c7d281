/*
 * Serializable version record: an int code with a name, description and url. The home screen
 * compares the code with the device's own version code and shows no update dialog when the two are
 * equal.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String name;
	private String description;
	private String url;

	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
