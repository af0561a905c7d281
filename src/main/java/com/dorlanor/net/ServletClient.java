/*
 * Sends a JSON body by POST to SERVLET_HOST plus a method name, and returns the response body
 * decoded as UTF-8. Timeouts are rethrown as SocketTimeoutException, and any other I/O failure is
 * turned into UnknownHostException, so callers handle just two exception types. The connection is
 * disconnected in finally on every path.
 */
package com.dorlanor.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 向服务器提交方法名和JSON参数，返回应答的JSON文本。
 */
public class ServletClient {
	/** 服务器地址，以“/”结尾；调试时可在启动页切换 */
	public static String SERVLET_HOST = "http://127.0.0.1:8080/";
	/** 连接和读取的超时（毫秒） */
	public static int TIMEOUT = 15000;

	public static String getServletURL() {
		return SERVLET_HOST;
	}

	/**
	 * 超时抛出SocketTimeoutException；地址无法解析、无法连接或读取失败都抛出UnknownHostException。
	 */
	public static String excute(String methodName, String body)
			throws SocketTimeoutException, UnknownHostException {
		HttpURLConnection conn = null;
		try {
			// The method name is appended directly, so SERVLET_HOST must end with "/".
			conn = (HttpURLConnection) new URL(SERVLET_HOST + methodName).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The body is complete once the output stream is closed, before the response is read.
			out.close();
			// HttpURLConnection's getInputStream throws IOException for error status codes, so
			// those also end up as UnknownHostException.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (SocketTimeoutException | UnknownHostException e) {
			throw e;
		} catch (IOException e) {
			// The original exception's text is kept as the new exception's message.
			throw new UnknownHostException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 读完并关闭输入流 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// read returns -1 at end of stream, and only len bytes are copied because a read may fill
		// only part of the buffer.
		while ((len = in.read(buffer)) != -1) {
			result.write(buffer, 0, len);
		}
		in.close();
		return result.toByteArray();
	}
}
