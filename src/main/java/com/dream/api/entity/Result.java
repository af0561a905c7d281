/*
 * Serializable generic reply envelope holding an int code, a message, a typed data payload and
 * page info, reached only through plain getters and setters.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Result<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	/**
	 * The payload type is fixed by the caller; the tests read it through fastjson TypeReference,
	 * such as Result<Members>.
	 */
	private T data;
	private PageInfo pageInfo;

	public int getCode() { return code; }
	public void setCode(int code) { this.code = code; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public T getData() { return data; }
	public void setData(T data) { this.data = data; }
	public PageInfo getPageInfo() { return pageInfo; }
	public void setPageInfo(PageInfo pageInfo) { this.pageInfo = pageInfo; }
}
