/*
 * Serializable bean of four strings: id, title, thumbnails and linked. It has plain accessors and
 * does no checking, so any field stays null until it is set.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class ServiceSuppliers implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String thumbnails;
	private String linked;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getThumbnails() { return thumbnails; }
	public void setThumbnails(String thumbnails) { this.thumbnails = thumbnails; }
	public String getLinked() { return linked; }
	public void setLinked(String linked) { this.linked = linked; }
}
