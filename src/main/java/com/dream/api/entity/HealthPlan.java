/*
 * Serializable bean tying an id to a memberId and a planType, all kept as strings.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class HealthPlan implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	/**
	 * Stored as a free string; nothing here checks it against any HealthPlanType id.
	 */
	private String planType;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getPlanType() { return planType; }
	public void setPlanType(String planType) { this.planType = planType; }
}
