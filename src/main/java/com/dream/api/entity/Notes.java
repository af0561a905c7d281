/*
 * Serializable bean for a note: a title and content for a memberId plus two Dates, remindTime and
 * created.
 */
package com.dream.api.entity;

import java.io.Serializable;
import java.util.Date;

public class Notes implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Only an id string; the note holds no Members object.
	 */
	private String memberId;
	private String title;
	private String content;
	/**
	 * Both Date fields are stored and returned as the same objects, so callers that mutate them
	 * change this note; null means unset.
	 */
	private Date remindTime;
	private Date created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public Date getRemindTime() { return remindTime; }
	public void setRemindTime(Date remindTime) { this.remindTime = remindTime; }
	public Date getCreated() { return created; }
	public void setCreated(Date created) { this.created = created; }
}
