/*
 * One blocking HTTP GET helper that returns the body as UTF-8 text, or null on any non-200 status
 * or exception.
 */
package com.evbelia.productname;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

	/**
	 * GET 请求 url + param，返回响应内容；失败返回 null
	 */
	public static String getRequest(String url, String param) {
		HttpURLConnection conn = null;
		try {
			// url and param are joined as they are, so the caller supplies any '?' or '&' between
			// them.
			conn = (HttpURLConnection) new URL(url + param).openConnection();
			// Allows 20 s to connect and another 20 s to read.
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
