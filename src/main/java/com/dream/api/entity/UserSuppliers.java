/*
 * Serializable bean pairing an id and a name with a start and an end time. Both times are kept as
 * raw strings, so nothing here parses them, checks their format or checks their order.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class UserSuppliers implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String startTime;
	private String endTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getStartTime() { return startTime; }
	public void setStartTime(String startTime) { this.startTime = startTime; }
	public String getEndTime() { return endTime; }
	public void setEndTime(String endTime) { this.endTime = endTime; }
}
