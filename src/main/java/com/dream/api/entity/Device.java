/*
 * Serializable bean describing a device by id, brand, kernel, version and sdk strings plus a
 * created long.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Device implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String brand;
	private String kernel;
	private String version;
	private String sdk;
	/**
	 * A primitive long, so an unset bean reports 0 instead of null; this class fixes no unit for
	 * it.
	 */
	private long created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getKernel() { return kernel; }
	public void setKernel(String kernel) { this.kernel = kernel; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getSdk() { return sdk; }
	public void setSdk(String sdk) { this.sdk = sdk; }
	public long getCreated() { return created; }
	public void setCreated(long created) { this.created = created; }
}
