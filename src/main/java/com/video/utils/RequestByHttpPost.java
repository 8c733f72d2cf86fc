/*
 * Performs a blocking HTTP POST with five-second connect and read timeouts and returns the whole
 * response body decoded as UTF-8.
 */
package com.video.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public class RequestByHttpPost {
	private static final int TIMEOUT = 5000;

	/**
	 * 发送POST请求，返回UTF-8的响应内容，超时返回"timeout"。
	 * 系统属性video.server设置时，代替地址中的协议、主机和端口。
	 */
	public static String doPost(Map<String, String> params, String url) throws Exception {
		String server = System.getProperty("video.server");
		if (server != null) {
			url = url.replaceFirst("^\\w+://[^/]+", server);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Opening and closing the output stream sends the request with an empty body.
			conn.getOutputStream().close();
			// Any status other than 200, such as 404, throws an IOException instead of returning a
			// body; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				result.write(buffer, 0, n);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			return "timeout";
		} finally {
			conn.disconnect();
		}
	}
}
