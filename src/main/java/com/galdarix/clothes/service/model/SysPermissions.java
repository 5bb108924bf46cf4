package com.galdarix.clothes.service.model;

/**
 * 类SysPermissions.java的实现描述：权限
 * 
 */
public class SysPermissions {

	/**
	 * Field sysPermissionsId 权限id
	 */
	private Integer sysPermissionsId;

	/**
	 * Method Integer getSysPermissionsId() 返回 权限id
	 * 
	 * @return Integer sysPermissionsId
	 */
	public Integer getSysPermissionsId() {
		// Every field is a nullable wrapper or String and starts null.
		return sysPermissionsId;
	}

	/**
	 * Method void setSysPermissionsId(Integer sysPermissionsId)
	 * 设置权限id
	 * 
	 * @param sysPermissionsId
	 */
	public void setSysPermissionsId(Integer sysPermissionsId) {
		this.sysPermissionsId = sysPermissionsId;
	}

	/**
	 * Field sysPermissionsName 权限属性name
	 */
	private String sysPermissionsName;

	/**
	 * Method String getSysPermissionsName() 返回 权限属性name
	 * 
	 * @return String sysPermissionsName
	 */
	public String getSysPermissionsName() {
		return sysPermissionsName;
	}

	/**
	 * Method void setSysPermissionsName(String sysPermissionsName)
	 * 设置权限属性name
	 * 
	 * @param sysPermissionsName
	 */
	public void setSysPermissionsName(String sysPermissionsName) {
		// Free text with no length or empty-string check.
		this.sysPermissionsName = sysPermissionsName;
	}

	/**
	 * Field sysPermissionsDesc 权限属性desc
	 */
	private String sysPermissionsDesc;

	/**
	 * Method String getSysPermissionsDesc() 返回 权限属性desc
	 * 
	 * @return String sysPermissionsDesc
	 */
	public String getSysPermissionsDesc() {
		return sysPermissionsDesc;
	}

	/**
	 * Method void setSysPermissionsDesc(String sysPermissionsDesc)
	 * 设置权限属性desc
	 * 
	 * @param sysPermissionsDesc
	 */
	public void setSysPermissionsDesc(String sysPermissionsDesc) {
		this.sysPermissionsDesc = sysPermissionsDesc;
	}

	/**
	 * Field sysPermissionsStatus 权限属性status
	 */
	private Integer sysPermissionsStatus;

	/**
	 * Method Integer getSysPermissionsStatus() 返回 权限属性status
	 * 
	 * @return Integer sysPermissionsStatus
	 */
	public Integer getSysPermissionsStatus() {
		return sysPermissionsStatus;
	}

	/**
	 * Method void setSysPermissionsStatus(Integer sysPermissionsStatus)
	 * 设置权限属性status
	 * 
	 * @param sysPermissionsStatus
	 */
	public void setSysPermissionsStatus(Integer sysPermissionsStatus) {
		// Accepts any Integer, including null; nothing here limits the status values.
		this.sysPermissionsStatus = sysPermissionsStatus;
	}
}
