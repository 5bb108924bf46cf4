/*
 * Holds the four fields of one push message and exposes each only through a plain getter and
 * setter pair, with no checks or derived values.
 */
package com.galdarix.clothes.service.model;

/**
 * A "fromappusersyn" push: user startusersny (named username) asks user touserid to share data.
 */
public class PushMode {
	private String flag;
	/**
	 * The ids are boxed Integers, so an unset id reads as null rather than 0, and unboxing it into
	 * an int would throw.
	 */
	private Integer touserid;
	private Integer startusersny;
	private String username;

	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public Integer getTouserid() {
		return touserid;
	}
	public void setTouserid(Integer touserid) {
		this.touserid = touserid;
	}
	public Integer getStartusersny() {
		return startusersny;
	}
	public void setStartusersny(Integer startusersny) {
		this.startusersny = startusersny;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
