/*
 * Serializable bean linking an id to a messageId with a counted value.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class HealthDrink implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String messageId;
	/**
	 * Integer, so null means unset and stays distinct from a count of 0.
	 */
	private Integer counted;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMessageId() { return messageId; }
	public void setMessageId(String messageId) { this.messageId = messageId; }
	public Integer getCounted() { return counted; }
	public void setCounted(Integer counted) { this.counted = counted; }
}
