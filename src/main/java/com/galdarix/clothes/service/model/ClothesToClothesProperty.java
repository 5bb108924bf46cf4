/*
 * Joins one clothing item to one property by ids, and can also carry the loaded SysClothesProperty
 * and ClothesInfo objects. Ids and objects are set separately, so nothing makes clothesId match
 * clothesInfo or clothesPropertyId match sysClothesProperty.
 */
package com.galdarix.clothes.service.model;

public class ClothesToClothesProperty {
	/**
	 * All three ids are boxed Integers and start null.
	 */
	private Integer correspondId;
	private Integer clothesId;
	private Integer clothesPropertyId;
	private SysClothesProperty sysClothesProperty;
	private ClothesInfo clothesInfo;
	
	
	public Integer getCorrespondId() {
		return correspondId;
	}
	public void setCorrespondId(Integer correspondId) {
		this.correspondId = correspondId;
	}
	public Integer getClothesId() {
		return clothesId;
	}
	public void setClothesId(Integer clothesId) {
		this.clothesId = clothesId;
	}
	public Integer getClothesPropertyId() {
		return clothesPropertyId;
	}
	public void setClothesPropertyId(Integer clothesPropertyId) {
		this.clothesPropertyId = clothesPropertyId;
	}
	public SysClothesProperty getSysClothesProperty() {
		return sysClothesProperty;
	}
	public void setSysClothesProperty(SysClothesProperty sysClothesProperty) {
		this.sysClothesProperty = sysClothesProperty;
	}
	public ClothesInfo getClothesInfo() {
		return clothesInfo;
	}
	public void setClothesInfo(ClothesInfo clothesInfo) {
		this.clothesInfo = clothesInfo;
	}
	
	
}
