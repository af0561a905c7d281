/*
 * Performs one blocking HTTP request per call and returns the whole response body. A non-null body
 * is sent as a UTF-8 POST; otherwise the request is a GET. Any exception is logged and turned into
 * a null result.
 */
package com.dorlanor.util.wechat;

import com.dorlanor.net.ServletClient;
import com.dorlanor.util.LULog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信接口的HTTP访问，失败时返回null。
 */
public class Util {

	public static byte[] httpGet(String url) {
		return request(url, null);
	}

	public static byte[] httpPost(String url, String body) {
		return request(url, body);
	}

	private static byte[] request(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15000 ms, so a stalled server fails after about 15 seconds in
			// either the connect or the read phase.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			byte[] result = ServletClient.readAll(conn.getInputStream());
			conn.disconnect();
			return result;
		} catch (Exception e) {
			LULog.e(e.toString());
			return null;
		}
	}
}
