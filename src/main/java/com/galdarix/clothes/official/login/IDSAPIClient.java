package com.galdarix.clothes.official.login;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the IDS sign-in service: posts the request data, encrypted by IDSAPIEncryptUtil, as the
 * form fields appId, type (the reply format) and data, and returns the reply text.
 */
public class IDSAPIClient {

	private String serviceUrl;
	private String secretKey;
	private String digestAlgorithm;
	private String dataType;

	public IDSAPIClient(String serviceUrl, String secretKey, String digestAlgorithm, String dataType) {
		this.serviceUrl = serviceUrl;
		this.secretKey = secretKey;
		this.digestAlgorithm = digestAlgorithm;
		this.dataType = dataType;
	}

	/**
	 * @return the service's reply, or null when the request could not be made or the service did not
	 *         answer with HTTP 200
	 */
	public String processor(String appId, String data) throws Exception {
		HttpURLConnection conn = null;
		try {
			String encrypted = IDSAPIEncryptUtil.encrypt(data, digestAlgorithm, secretKey);
			String body = "appId=" + URLEncoder.encode(appId, "UTF-8")
					+ "&type=" + URLEncoder.encode(dataType, "UTF-8")
					+ "&data=" + URLEncoder.encode(encrypted, "UTF-8");
			conn = (HttpURLConnection) new URL(serviceUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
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
