/*
 * Serializable bean bundling request context: device, member and company ids, an id, an arbitrary
 * data payload and current and size paging values.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Parameter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String kernel;
	private String memberId;
	private String companyId;
	private String id;
	/**
	 * Typed Object, so any value fits; serializing this bean throws NotSerializableException if
	 * the held value is not Serializable.
	 */
	private Object data;
	/**
	 * Primitive ints, so unset paging values read as 0.
	 */
	private int current;
	private int size;

	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getKernel() { return kernel; }
	public void setKernel(String kernel) { this.kernel = kernel; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getCompanyId() { return companyId; }
	public void setCompanyId(String companyId) { this.companyId = companyId; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
	public int getCurrent() { return current; }
	public void setCurrent(int current) { this.current = current; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
}
