/*
 * Describes a saved outfit: its own id, a type string, the clothes it uses as one string, scene
 * and user ids, and the save time. Fields marked with the xUtils @Transient annotation are skipped
 * by that library's database mapping. So the image list, property names, property link, scene,
 * user and property objects live only in memory and come back null from a database load.
 */
package com.galdarix.clothes.service.model;

import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;
import java.util.List;

/**
 * 
 * @describe 搭配表
 */
public class CollocationInfo {

	/**
	 * This Integer holds the record's own id, reached through getCollocationInfo and
	 * setCollocationInfo.
	 */
	private Integer collocationInfo;
	private String collocationType;
	/**
	 * Unlike the other ids, clothesId is a String, so it is stored and compared as text.
	 */
	private String clothesId;
	private Integer sceneId;
	private Integer userId;
	/**
	 * saveTime is a mutable Date handed out as is, so changing the returned object changes the
	 * record.
	 */
	private Date saveTime;
	
	@Transient
	private List<String> imageList;
	/**
	 * 衣物属性
	 */
	@Transient
	private List<String> clothesProperty;
	@Transient
	private ClothesToClothesProperty ClothesToClothesProperty;
	@Transient
	private SceneInfo sceneInfo;
	@Transient
	private AppUser appUser;
	@Transient
	private List<SysClothesProperty> sysClothesProperty;
	
	
	public String getCollocationType() {
		return collocationType;
	}
	public void setCollocationType(String collocationType) {
		this.collocationType = collocationType;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public List<String> getImageList() {
		return imageList;
	}
	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}
	public List<String> getClothesProperty() {
		return clothesProperty;
	}
	public void setClothesProperty(List<String> clothesProperty) {
		this.clothesProperty = clothesProperty;
	}
	public AppUser getAppUser() {
		return appUser;
	}
	public void setAppUser(AppUser appUser) {
		this.appUser = appUser;
	}
	public SceneInfo getSceneInfo() {
		return sceneInfo;
	}
	public void setSceneInfo(SceneInfo sceneInfo) {
		this.sceneInfo = sceneInfo;
	}
	public ClothesToClothesProperty getClothesToClothesProperty() {
		return ClothesToClothesProperty;
	}
	public void setClothesToClothesProperty(
			ClothesToClothesProperty clothesToClothesProperty) {
		ClothesToClothesProperty = clothesToClothesProperty;
	}
	public List<SysClothesProperty> getSysClothesProperty() {
		return sysClothesProperty;
	}
	public void setSysClothesProperty(List<SysClothesProperty> sysClothesProperty) {
		this.sysClothesProperty = sysClothesProperty;
	}
	public Integer getCollocationInfo() {
		return collocationInfo;
	}
	public void setCollocationInfo(Integer collocationInfo) {
		this.collocationInfo = collocationInfo;
	}
	public String getClothesId() {
		return clothesId;
	}
	public void setClothesId(String clothesId) {
		this.clothesId = clothesId;
	}
	public Integer getSceneId() {
		return sceneId;
	}
	public void setSceneId(Integer sceneId) {
		this.sceneId = sceneId;
	}
	public Date getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}
	
	
	
}
