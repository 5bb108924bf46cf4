/*
 * Background download of an update apk over HttpURLConnection, streamed in 4096-byte chunks into
 * the external "download" folder. The thread reports success only: it posts DOWNLOAD_SU with the
 * absolute file path once the file is fully written and closed. A timeout, bad status or I/O error
 * ends it without any message, so the caller must not wait for one.
 */
package com.galdarix.clothes.thread;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an apk to the external storage (folder "download") and then sends the handler
 * what 10101 with the file's absolute path, for the installer. Nothing is sent when the download fails.
 */
public class AppUpdateAndInstallThread extends Thread {
	public static final int DOWNLOAD_SU = 10101;
	private String url;
	private Handler handler;

	public AppUpdateAndInstallThread(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		File apkFile = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			// Any non-200 status ends the thread before the folder or file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "download");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The name is the last URL path segment, e.g. ".../clothes.apk" gives "clothes.apk"; a
			// URL ending in "/" yields "" and falls back to update.apk.
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			if (fileName.equals("")) {
				fileName = "update.apk";
			}
			apkFile = new File(dir, fileName);
			bis = new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(apkFile));
			byte buffer[] = new byte[4096];
			int length = 0;
			while ((length = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
			// Closing and nulling before the message means the file is complete when the handler
			// reads the path, and finally does not close it again.
			bos.close();
			bos = null;
			Message msg = handler.obtainMessage(DOWNLOAD_SU, apkFile.getAbsolutePath());
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so no truncated apk stays under that name.
			if (apkFile != null) {
				apkFile.delete();
			}
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
