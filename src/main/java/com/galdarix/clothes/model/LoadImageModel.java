/*
 * Image entry with a url, a local path and two boolean marks.
 */
package com.galdarix.clothes.model;

public class LoadImageModel {
	public String name;
	public String url;
	public boolean flag = false;
	public String localPath;
	public boolean isChoose;
}
