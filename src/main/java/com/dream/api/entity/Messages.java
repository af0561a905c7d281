/*
 * Serializable bean for a message entry with text fields, a count and an actived flag; every
 * setter stores its value unchanged.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Messages implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String category;
	private String title;
	private String description;
	/**
	 * A String here, unlike the Date used for remindTime in Notes, so no parsing or format check
	 * happens.
	 */
	private String remindTime;
	/**
	 * Integer, so an unset count is null, not 0.
	 */
	private Integer count;
	/**
	 * Primitive boolean, so it reads false until set; the is-prefixed getter gives it the bean
	 * property name actived.
	 */
	private boolean actived;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getRemindTime() { return remindTime; }
	public void setRemindTime(String remindTime) { this.remindTime = remindTime; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public boolean isActived() { return actived; }
	public void setActived(boolean actived) { this.actived = actived; }
}
