/*
 * Serializable bean storing one remark string for a memberId, with a created Date.
 */
package com.dream.api.entity;

import java.io.Serializable;
import java.util.Date;

public class MemberAdvice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	private String remark;
	private Date created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public Date getCreated() { return created; }
	/**
	 * Stores the caller's Date object itself, not a copy, so mutating it afterwards changes this
	 * bean too.
	 */
	public void setCreated(Date created) { this.created = created; }
}
