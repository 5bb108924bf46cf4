/*
 * Holds one favourite record as a plain bean: the record's own id, a clothes id kept as a String
 * rather than an Integer, the owning user id, the Date it was saved and a scene id. No accessor
 * checks or converts anything, so each getter returns exactly what its setter last stored, or null
 * if it was never set.
 */
package com.galdarix.clothes.service.model;

import java.util.Date;

public class FavoriteInfo {
	private Integer favoriteInfoId;
	private String threeClothesId;
	private Integer userId;
	private Date saveTime;
	
	/**
	 * Field Integer sceneId  情景模式ID
	 */
    private Integer sceneId;
    
	/**
	 * Method Integer getSceneId()
	 * 
	 * 返回情景模式ID
	 * 
	 * @return Integer sceneId
	 */
	public Integer getSceneId() {
		return sceneId;
	}
	
	/**
	 * Method void setSceneId(Integer sceneId) 设置情景模式ID
	 * 
	 * @param sceneId
	 */
	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}
	
	public Integer getFavoriteInfoId() {
		return favoriteInfoId;
	}
	public void setFavoriteInfoId(Integer favoriteInfoId) {
		this.favoriteInfoId = favoriteInfoId;
	}
	public String getThreeClothesId() {
		return threeClothesId;
	}
	public void setThreeClothesId(String threeClothesId) {
		this.threeClothesId = threeClothesId;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Date getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}
	
}
