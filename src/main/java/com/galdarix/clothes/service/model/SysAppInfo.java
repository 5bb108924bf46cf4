package com.galdarix.clothes.service.model;

/**
 * The newest app version on the server: versionCode and the apk path relative to the server base.
 */
public class SysAppInfo {

	private int versionCode;
	private String appPath;

	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getAppPath() {
		return appPath;
	}
	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}
}
