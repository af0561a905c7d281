/*
 * Serializable bean tying loginName, password, loginType and checkCode to a memberId. All fields
 * are Strings, created included, so no date parsing or format check happens here.
 */
package com.dream.api.entity;

import java.io.Serializable;

public class Passport implements Serializable {
	/**
	 * Java serialization compares this on read; changing it makes earlier serialized copies
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String memberId;
	private String loginName;
	/**
	 * Stored exactly as given; nothing here hashes or clears it, and it is serialized along with
	 * the rest.
	 */
	private String password;
	private String loginType;
	private String checkCode;
	private String created;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMemberId() { return memberId; }
	public void setMemberId(String memberId) { this.memberId = memberId; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getLoginType() { return loginType; }
	public void setLoginType(String loginType) { this.loginType = loginType; }
	public String getCheckCode() { return checkCode; }
	public void setCheckCode(String checkCode) { this.checkCode = checkCode; }
	public String getCreated() { return created; }
	public void setCreated(String created) { this.created = created; }
}
