/*
 * Plain bean for the token reply; its getters and setters keep the underscore spelling, so
 * bean-style tools see properties named access_token, expires_in and unionid.
 */
package com.dorlanor.util.wechat.entity;

/**
 * 微信access_token应答，expires为本地计算的过期时刻（毫秒）。
 */
public class AccessToken {
	private String access_token;
	private long expires_in;
	/**
	 * Nothing here derives it from expires_in; it holds whatever value is set.
	 */
	private long expires;
	private String unionid;

	public String getAccess_token() { return access_token; }
	public void setAccess_token(String access_token) { this.access_token = access_token; }
	public long getExpires_in() { return expires_in; }
	public void setExpires_in(long expires_in) { this.expires_in = expires_in; }
	public long getExpires() { return expires; }
	public void setExpires(long expires) { this.expires = expires; }
	public String getUnionid() { return unionid; }
	public void setUnionid(String unionid) { this.unionid = unionid; }
}
