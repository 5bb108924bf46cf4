/*
 * Carries one clothing item. It mixes server fields such as ids, image URL, thumbnails, image
 * size, wardrobe, group, family member and owner with client-side fields such as a local picture
 * path, selection flags, a name, a time and raw JSON strings. It implements Serializable, so
 * writing an instance also writes its SysWardrobe, FamilyMember, AppUser and property objects, and
 * each of those types must be Serializable or the write fails with NotSerializableException. Every
 * member is a plain field with a getter and setter, and nothing keeps related fields such as
 * wardrobeId and sysWardrobe in step.
 */
package com.galdarix.clothes.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClothesInfo implements Serializable {
	/**
	 * Fixed version id; changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * The boxed Integer ids and status start null, so unset values can be told apart from zero,
     * and callers that unbox them must check for null first.
     */
    private Integer clothesInfoId;
    private String clothesThumbnailOne;
    private String clothesThumbnailTwo;
    private Integer clothesInfoStatus;
    private String clothesInfoImageUrl;
    private Integer clothesInfoMaintenanceMode;
    private Integer clothesInfoBelongId;
    private Integer wardrobeId;
    private SysWardrobe sysWardrobe;
    private String clothesGroupId;
    /**
     * Unlike the boxed fields, state and stateWardrobe are primitives that start at 0 and can
     * never be null.
     */
    private int state=0;
    private int stateWardrobe=0;
    // 衣物的属性
 	private List<SysClothesProperty> sysClothesPropertieList=new ArrayList<SysClothesProperty>();
	 
    /**
     * Height and width are kept as strings, so any numeric use needs parsing.
     */
    private String clothesInfoImageHeight;
    private String clothesInfoImageWidth;
    
    private FamilyMember familyMember;
    private AppUser appUser;
    
	private String picLocalPath;//图片本地路径
	private String name;
	private String time;
 	private String propertyJson;
 	/**
 	 * These JSON strings are stored as text only; this class never parses them or syncs them with
 	 * the typed fields.
 	 */
 	private String familyJson;
 	private String wardrobeJson;
 	private String propertyList;
 	/**
 	 * The field is named isChoose while its accessors are isChoose and setChoose, so tools that
 	 * map by field name and tools that map by bean property see different names.
 	 */
 	private boolean isChoose;
 	private String user;
 	private String clothesMaintenanceCreatetime;//时间
 	private boolean flag;
 	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPicLocalPath() {
		return picLocalPath;
	}
	public void setPicLocalPath(String picLocalPath) {
		this.picLocalPath = picLocalPath;
	}
	public String getPropertyJson() {
		return propertyJson;
	}
	public void setPropertyJson(String propertyJson) {
		this.propertyJson = propertyJson;
	}
	
	public String getFamilyJson() {
		return familyJson;
	}
	public void setFamilyJson(String familyJson) {
		this.familyJson = familyJson;
	}
	public String getWardrobeJson() {
		return wardrobeJson;
	}
	public void setWardrobeJson(String wardrobeJson) {
		this.wardrobeJson = wardrobeJson;
	}
	public String getPropertyList() {
		return propertyList;
	}
	public void setPropertyList(String propertyList) {
		this.propertyList = propertyList;
	}
	public boolean isChoose() {
		return isChoose;
	}
	public void setChoose(boolean isChoose) {
		this.isChoose = isChoose;
	}
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public boolean isFlag() {
		return flag;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getStateWardrobe() {
		return stateWardrobe;
	}
	public void setStateWardrobe(int stateWardrobe) {
		this.stateWardrobe = stateWardrobe;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public String getClothesInfoImageHeight() {
		return clothesInfoImageHeight;
	}
	public void setClothesInfoImageHeight(String clothesInfoImageHeight) {
		this.clothesInfoImageHeight = clothesInfoImageHeight;
	}
	public String getClothesInfoImageWidth() {
		return clothesInfoImageWidth;
	}
	public void setClothesInfoImageWidth(String clothesInfoImageWidth) {
		this.clothesInfoImageWidth = clothesInfoImageWidth;
	}
	public Integer getClothesInfoId() {
		return clothesInfoId;
	}
	public void setClothesInfoId(Integer clothesInfoId) {
		this.clothesInfoId = clothesInfoId;
	}
	public Integer getClothesInfoStatus() {
		return clothesInfoStatus;
	}
	public void setClothesInfoStatus(Integer clothesInfoStatus) {
		this.clothesInfoStatus = clothesInfoStatus;
	}
	public String getClothesInfoImageUrl() {
		return clothesInfoImageUrl;
	}
	public void setClothesInfoImageUrl(String clothesInfoImageUrl) {
		this.clothesInfoImageUrl = clothesInfoImageUrl;
	}
	public Integer getClothesInfoMaintenanceMode() {
		return clothesInfoMaintenanceMode;
	}
	public void setClothesInfoMaintenanceMode(Integer clothesInfoMaintenanceMode) {
		this.clothesInfoMaintenanceMode = clothesInfoMaintenanceMode;
	}
	public Integer getClothesInfoBelongId() {
		return clothesInfoBelongId;
	}
	public void setClothesInfoBelongId(Integer clothesInfoBelongId) {
		this.clothesInfoBelongId = clothesInfoBelongId;
	}
	public Integer getWardrobeId() {
		return wardrobeId;
	}
	public void setWardrobeId(Integer wardrobeId) {
		this.wardrobeId = wardrobeId;
	}
	public SysWardrobe getSysWardrobe() {
		return sysWardrobe;
	}
	public void setSysWardrobe(SysWardrobe sysWardrobe) {
		this.sysWardrobe = sysWardrobe;
	}
	/**
	 * Returns the stored list itself, so edits made through it change this object.
	 */
	public List<SysClothesProperty> getSysClothesPropertieList() {
		return sysClothesPropertieList;
	}
	public void setSysClothesPropertieList(
			List<SysClothesProperty> sysClothesPropertieList) {
		this.sysClothesPropertieList = sysClothesPropertieList;
	}
	public String getClothesThumbnailOne() {
		return clothesThumbnailOne;
	}
	public void setClothesThumbnailOne(String clothesThumbnailOne) {
		this.clothesThumbnailOne = clothesThumbnailOne;
	}
	public String getClothesThumbnailTwo() {
		return clothesThumbnailTwo;
	}
	public void setClothesThumbnailTwo(String clothesThumbnailTwo) {
		this.clothesThumbnailTwo = clothesThumbnailTwo;
	}
	public String getClothesGroupId() {
		return clothesGroupId;
	}
	public void setClothesGroupId(String clothesGroupId) {
		this.clothesGroupId = clothesGroupId;
	}
	public FamilyMember getFamilyMember() {
		return familyMember;
	}
	public void setFamilyMember(FamilyMember familyMember) {
		this.familyMember = familyMember;
	}
	public AppUser getAppUser() {
		return appUser;
	}
	public void setAppUser(AppUser appUser) {
		this.appUser = appUser;
	}
	public String getClothesMaintenanceCreatetime() {
		return clothesMaintenanceCreatetime;
	}
	public void setClothesMaintenanceCreatetime(String clothesMaintenanceCreatetime) {
		this.clothesMaintenanceCreatetime = clothesMaintenanceCreatetime;
	}
 	
 	
}
