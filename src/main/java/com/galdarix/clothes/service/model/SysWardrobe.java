/*
 * Mutable wardrobe record holding the id, name, total and current capacity, status, type and
 * owning user, plus a client-side state flag. Being Serializable lets it travel inside serialized
 * objects such as intent extras. The add-cloth screen uses it in three ways: it compares the two
 * capacity fields to refuse a full wardrobe, matches the id as a string against an extra, and
 * copies the id and state into its upload model.
 */
package com.galdarix.clothes.service.model;

import java.io.Serializable;

/**
 * A wardrobe. The ids and counts are primitive ints, so getSysWardrobeId() values compare with ==.
 */
public class SysWardrobe implements Serializable {

	/**
	 * A fixed id stops Java serialization from computing one from the class shape, which would
	 * change with any edit to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int sysWardrobeId;
	private String sysWardrobeName;
	/**
	 * Upper limit of clothes; ClothAddByScanActivity refuses a new cloth once the current count
	 * reaches it, for example 20 of 20.
	 */
	private int sysWardrobeCapacity;
	/** clothes in the wardrobe now */
	private int sysWardrobeCurrentCapacity;
	private int sysWardrobeStatus;
	private int sysWardrobeType;
	private int appuserId;
	/** client only: 0 local, 1 from the server, 2 the default wardrobe */
	private int state;

	/**
	 * Leaves every int at 0 and the name null until the setters run.
	 */
	public SysWardrobe() {}

	/**
	 * Arguments are assigned to the fields in declaration order, with the client-side state last.
	 */
	public SysWardrobe(int sysWardrobeId, String sysWardrobeName, int sysWardrobeCapacity,
			int sysWardrobeCurrentCapacity, int sysWardrobeStatus, int sysWardrobeType, int appuserId, int state) {
		this.sysWardrobeId = sysWardrobeId;
		this.sysWardrobeName = sysWardrobeName;
		this.sysWardrobeCapacity = sysWardrobeCapacity;
		this.sysWardrobeCurrentCapacity = sysWardrobeCurrentCapacity;
		this.sysWardrobeStatus = sysWardrobeStatus;
		this.sysWardrobeType = sysWardrobeType;
		this.appuserId = appuserId;
		this.state = state;
	}

	public int getSysWardrobeId() {
		return sysWardrobeId;
	}
	public void setSysWardrobeId(int sysWardrobeId) {
		this.sysWardrobeId = sysWardrobeId;
	}
	public String getSysWardrobeName() {
		return sysWardrobeName;
	}
	public void setSysWardrobeName(String sysWardrobeName) {
		this.sysWardrobeName = sysWardrobeName;
	}
	public int getSysWardrobeCapacity() {
		return sysWardrobeCapacity;
	}
	public void setSysWardrobeCapacity(int sysWardrobeCapacity) {
		this.sysWardrobeCapacity = sysWardrobeCapacity;
	}
	public int getSysWardrobeCurrentCapacity() {
		return sysWardrobeCurrentCapacity;
	}
	public void setSysWardrobeCurrentCapacity(int sysWardrobeCurrentCapacity) {
		this.sysWardrobeCurrentCapacity = sysWardrobeCurrentCapacity;
	}
	public int getSysWardrobeStatus() {
		return sysWardrobeStatus;
	}
	public void setSysWardrobeStatus(int sysWardrobeStatus) {
		this.sysWardrobeStatus = sysWardrobeStatus;
	}
	public int getSysWardrobeType() {
		return sysWardrobeType;
	}
	public void setSysWardrobeType(int sysWardrobeType) {
		this.sysWardrobeType = sysWardrobeType;
	}
	public int getAppuserId() {
		return appuserId;
	}
	public void setAppuserId(int appuserId) {
		this.appuserId = appuserId;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
