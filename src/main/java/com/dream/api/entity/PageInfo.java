/*
 * Serializable bean of paging counters. All four are ints defaulting to 0, and none is derived
 * from the others, so a caller must set pageCount itself even after setting total and size.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class PageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageCount;
	private int current;
	private int size;
	private int total;

	public int getPageCount() { return pageCount; }
	public void setPageCount(int pageCount) { this.pageCount = pageCount; }
	public int getCurrent() { return current; }
	public void setCurrent(int current) { this.current = current; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
}
