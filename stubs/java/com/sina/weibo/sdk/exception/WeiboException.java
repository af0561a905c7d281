// Stand-in for Weibo's SDK (WeiboException): a failed sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
