/*
 * Replacement for xUtils 2's RequestParams (xUtils is not served by any registry): the POST
 * body parameters, in the order they were added. Without a File (or when every File added is
 * missing) the body is a UTF-8 urlencoded form; with a File that exists it is multipart/form-data.
 * A File that does not exist is sent as the empty string, which is what the callers send
 * themselves for "no new file" (MyDataActivity, ClothEditView, SyncUserDataThread).
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private static final String CRLF = "\r\n";

	/** name, value (String or File) */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private final String boundary = "----xutils-stand-in-" + Long.toHexString(System.nanoTime());

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	private boolean isMultipart() {
		for (Object[] p : bodyParams) {
			if (p[1] instanceof File && ((File) p[1]).isFile()) {
				return true;
			}
		}
		return false;
	}

	/** Content-Type of the body that getBody() builds. */
	public String getContentType() {
		if (isMultipart()) {
			return "multipart/form-data; boundary=" + boundary;
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The encoded request body. */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (isMultipart()) {
			for (Object[] p : bodyParams) {
				String name = (String) p[0];
				out.write(("--" + boundary + CRLF).getBytes("UTF-8"));
				if (p[1] instanceof File && ((File) p[1]).isFile()) {
					File file = (File) p[1];
					out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
							+ file.getName() + "\"" + CRLF
							+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
							+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
					out.write(textOf(p[1]).getBytes("UTF-8"));
				}
				out.write(CRLF.getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(textOf(p[1]), "UTF-8"));
			}
			out.write(sb.toString().getBytes("UTF-8"));
		}
		return out.toByteArray();
	}

	/** A text value as it is; a File (here always a missing one) as "". */
	private static String textOf(Object value) {
		return value instanceof File ? "" : (String) value;
	}
}
