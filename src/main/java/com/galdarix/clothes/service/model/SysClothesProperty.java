package com.galdarix.clothes.service.model;

import java.io.Serializable;

/**
 * 类SysClothesProperty.java的实现描述：衣物属性
 * 
 */
public class SysClothesProperty implements Serializable {

	/**
	 * Fixed serialVersionUID keeps serialized instances readable while fields change compatibly.
	 * Changing it breaks deserializing older copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Field clothesPropertyId 衣物属性id
	 */
	private Integer clothesPropertyId;

	/**
	 * Method Integer getClothesPropertyId() 返回 衣物属性id
	 * 
	 * @return Integer clothesPropertyId
	 */
	public Integer getClothesPropertyId() {
		return clothesPropertyId;
	}

	public SysClothesProperty() {
	}

	/**
	 * Sets only id and status; name, desc, level, type and propertyId stay null. Both arguments
	 * are Integer, id first and status second, so swapping them still compiles.
	 */
	public SysClothesProperty(Integer propertyId, Integer statusId) {
		clothesPropertyId = propertyId;
		clothesPropertyStatus = statusId;
	}

	/**
	 * Method void setClothesPropertyId(Integer clothesPropertyId)
	 * 设置衣物属性id
	 * 
	 * @param clothesPropertyId
	 */
	public void setClothesPropertyId(Integer clothesPropertyId) {
		this.clothesPropertyId = clothesPropertyId;
	}

	/**
	 * Field clothesPropertyName 衣物属性name
	 */
	private String clothesPropertyName;

	/**
	 * Method String getClothesPropertyName() 返回 衣物属性name
	 * 
	 * @return String clothesPropertyName
	 */
	public String getClothesPropertyName() {
		return clothesPropertyName;
	}

	/**
	 * Method void setClothesPropertyName(String clothesPropertyName)
	 * 设置衣物属性name
	 * 
	 * @param clothesPropertyName
	 */
	public void setClothesPropertyName(String clothesPropertyName) {
		this.clothesPropertyName = clothesPropertyName;
	}

	/**
	 * Field clothesPropertyDesc 衣物属性desc
	 */
	private String clothesPropertyDesc;

	/**
	 * Method String getClothesPropertyDesc() 返回 衣物属性desc
	 * 
	 * @return String clothesPropertyDesc
	 */
	public String getClothesPropertyDesc() {
		return clothesPropertyDesc;
	}

	/**
	 * Method void setClothesPropertyDesc(String clothesPropertyDesc)
	 * 设置衣物属性desc
	 * 
	 * @param clothesPropertyDesc
	 */
	public void setClothesPropertyDesc(String clothesPropertyDesc) {
		this.clothesPropertyDesc = clothesPropertyDesc;
	}

	/**
	 * Field clothesPropertyLevel 衣物属性level
	 */
	private Integer clothesPropertyLevel;

	/**
	 * Method Integer getClothesPropertyLevel() 返回 衣物属性level
	 * 
	 * @return Integer clothesPropertyLevel
	 */
	public Integer getClothesPropertyLevel() {
		// Level is a nullable Integer with no range check.
		return clothesPropertyLevel;
	}

	/**
	 * Method void setClothesPropertyLevel(Integer clothesPropertyLevel)
	 * 设置衣物属性level
	 * 
	 * @param clothesPropertyLevel
	 */
	public void setClothesPropertyLevel(Integer clothesPropertyLevel) {
		this.clothesPropertyLevel = clothesPropertyLevel;
	}

	/**
	 * Field clothesPropertyStatus 衣物属性status
	 */
	private Integer clothesPropertyStatus;

	/**
	 * Method Integer getClothesPropertyStatus() 返回 衣物属性status
	 * 
	 * @return Integer clothesPropertyStatus
	 */
	public Integer getClothesPropertyStatus() {
		return clothesPropertyStatus;
	}

	/**
	 * Method void setClothesPropertyStatus(Integer clothesPropertyStatus)
	 * 设置衣物属性status
	 * 
	 * @param clothesPropertyStatus
	 */
	public void setClothesPropertyStatus(Integer clothesPropertyStatus) {
		this.clothesPropertyStatus = clothesPropertyStatus;
	}

	/**
	 * Field clothesPropertyType 衣物所属属性类型
	 */
	private Integer clothesPropertyType;

	/**
	 * Method Integer getClothesPropertyType() 返回 衣物所属属性类型
	 * 
	 * @return Integer clothesPropertyType
	 */
	public Integer getClothesPropertyType() {
		return clothesPropertyType;
	}

	/**
	 * Method void setClothesPropertyType(Integer clothesPropertyType) 设置衣物所属属性类型
	 * 
	 * @param clothesPropertyType
	 */
	public void setClothesPropertyType(Integer clothesPropertyType) {
		this.clothesPropertyType = clothesPropertyType;
	}

	/**
	 * A String kept apart from the Integer clothesPropertyId; neither pair of accessors reads or
	 * writes the other.
	 */
	private String propertyId;

	/**
	 * @return the propertyId
	 */
	public String getPropertyId() {
		return propertyId;
	}

	/**
	 * @param propertyId
	 *            the propertyId to set
	 */
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

}
