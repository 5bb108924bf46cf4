/*
 * Plain holder for a clothing item's id, name and status, with boxed Integer fields so that an
 * unset id or status stays null rather than zero.
 */
package com.galdarix.clothes.service.model;

public class ApiClothesInfo {
  private Integer clothesInfoId;
  private String clothesInfoName;
  private Integer clothesInfoStatus;
public Integer getClothesInfoId() {
	return clothesInfoId;
}
public void setClothesInfoId(Integer clothesInfoId) {
	this.clothesInfoId = clothesInfoId;
}
public String getClothesInfoName() {
	return clothesInfoName;
}
public void setClothesInfoName(String clothesInfoName) {
	this.clothesInfoName = clothesInfoName;
}
public Integer getClothesInfoStatus() {
	return clothesInfoStatus;
}
public void setClothesInfoStatus(Integer clothesInfoStatus) {
	this.clothesInfoStatus = clothesInfoStatus;
}
  
  
}
