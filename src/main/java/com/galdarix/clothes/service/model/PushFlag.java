/*
 * Carries one push message: a string flag, a payload, the receiving and starting user ids and a
 * user name, each stored unchanged by its setter.
 */
package com.galdarix.clothes.service.model;

public class PushFlag {
	private String flag;
	/**
	 * Typed as Object, so any value can be stored here and a caller reading it must cast it to the
	 * type it expects.
	 */
	private Object jsonData;
	private Integer touserid;
	private Integer startuserid;
	private String  username;
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public Object getJsonData() {
		return jsonData;
	}
	public void setJsonData(Object jsonData) {
		this.jsonData = jsonData;
	}
	
	public Integer getTouserid() {
		return touserid;
	}
	public void setTouserid(Integer touserid) {
		this.touserid = touserid;
	}
	public Integer getStartuserid() {
		return startuserid;
	}
	public void setStartuserid(Integer startuserid) {
		this.startuserid = startuserid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
}
