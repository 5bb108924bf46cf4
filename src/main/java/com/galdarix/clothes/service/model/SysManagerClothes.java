package com.galdarix.clothes.service.model;

/**
 * 类SysManagerClothes.java的实现描述：衣物属性
 * 
 */
public class SysManagerClothes {

	/**
	 * Field sysManagerClothesId 衣物属性id
	 */
	private Integer sysManagerClothesId;

	/**
	 * Method Integer getSysManagerClothesId() 返回 衣物属性id
	 * 
	 * @return Integer sysManagerClothesId
	 */
	public Integer getSysManagerClothesId() {
		return sysManagerClothesId;
	}

	/**
	 * Method void setSysManagerClothesId(Integer sysManagerClothesId)
	 * 设置衣物属性id
	 * 
	 * @param sysManagerClothesId
	 */
	public void setSysManagerClothesId(Integer sysManagerClothesId) {
		// Accepts any Integer, including null.
		this.sysManagerClothesId = sysManagerClothesId;
	}

	/**
	 * Field sysManagerClothesType 衣物属性type
	 */
	private String sysManagerClothesType;

	/**
	 * Method String getSysManagerClothesType() 返回 衣物属性type
	 * 
	 * @return String sysManagerClothesType
	 */
	public String getSysManagerClothesType() {
		// The type is held as a String, unlike the Integer type fields elsewhere, so compare it as
		// text.
		return sysManagerClothesType;
	}

	/**
	 * Method void setSysManagerClothesType(String sysManagerClothesType)
	 * 设置衣物属性type
	 * 
	 * @param sysManagerClothesType
	 */
	public void setSysManagerClothesType(String sysManagerClothesType) {
		this.sysManagerClothesType = sysManagerClothesType;
	}

	/**
	 * Field sysManagerClothesDesc 衣物属性desc
	 */
	private String sysManagerClothesDesc;

	/**
	 * Method String getSysManagerClothesDesc() 返回 衣物属性desc
	 * 
	 * @return String sysManagerClothesDesc
	 */
	public String getSysManagerClothesDesc() {
		return sysManagerClothesDesc;
	}

	/**
	 * Method void setSysManagerClothesDesc(String sysManagerClothesDesc)
	 * 设置衣物属性desc
	 * 
	 * @param sysManagerClothesDesc
	 */
	public void setSysManagerClothesDesc(String sysManagerClothesDesc) {
		this.sysManagerClothesDesc = sysManagerClothesDesc;
	}

	/**
	 * Field sysManagerClothesStatus 衣物属性状态 1:有效 0：无效 
	 */
	private Integer sysManagerClothesStatus;

	/**
	 * Method Integer getSysManagerClothesStatus() 返回 衣物属性状态
	 * 
	 * @return Integer sysManagerClothesStatus
	 */
	public Integer getSysManagerClothesStatus() {
		// A nullable Integer, so besides 1 and 0 it may be null or any other value. Nothing here
		// rejects them.
		return sysManagerClothesStatus;
	}

	/**
	 * Method void setSysManagerClothesStatus(Integer sysManagerClothesStatus)
	 * 设置衣物属性状态
	 * 
	 * @param sysManagerClothesStatus
	 */
	public void setSysManagerClothesStatus(Integer sysManagerClothesStatus) {
		this.sysManagerClothesStatus = sysManagerClothesStatus;
	}

}
