/*
 * Describes one menu entry with an id, name, level, status, URL, permission owner type, icon and a
 * selected flag. The three constructors fill different subsets: id and name, only the level, or
 * nothing. The only setter with logic is setIsSelect, which turns null into false.
 */
package com.galdarix.clothes.service.model;

/**
 * 菜单表
 * 
 */
public class SysMenu {

	private Integer sysMenuId;// 菜单编码
	private String sysMenuName;// 菜单名称
	private Integer sysMenuLevel;// 菜单级别
	private Integer sysMenuStatus;// 菜单状态
	private String sysMenuUrl;// 菜单URL
	private String sysMenuType;// 权限归属 （1:管理员 2:终端用户）
	private Boolean isSelect;// 判断是否选择 
	private String sysMenuIcon;// 菜单图标

	public SysMenu(Integer sysMenuId, String sysMenuName) {
		super();
		this.sysMenuId = sysMenuId;
		this.sysMenuName = sysMenuName;
	}

	/**
	 * Sets only the level, so id, name and every other field stay null until their setters are
	 * called.
	 */
	public SysMenu(Integer levelId) {
		super();
		this.sysMenuLevel = levelId;
	}

	public SysMenu() {
		super();
	}

	public Integer getSysMenuId() {
		return sysMenuId;
	}

	public void setSysMenuId(Integer sysMenuId) {
		this.sysMenuId = sysMenuId;
	}

	public String getSysMenuName() {
		return sysMenuName;
	}

	public void setSysMenuName(String sysMenuName) {
		this.sysMenuName = sysMenuName;
	}

	public Integer getSysMenuLevel() {
		return sysMenuLevel;
	}

	public void setSysMenuLevel(Integer sysMenuLevel) {
		this.sysMenuLevel = sysMenuLevel;
	}

	public Integer getSysMenuStatus() {
		return sysMenuStatus;
	}

	public void setSysMenuStatus(Integer sysMenuStatus) {
		this.sysMenuStatus = sysMenuStatus;
	}

	public String getSysMenuUrl() {
		return sysMenuUrl;
	}

	public void setSysMenuUrl(String sysMenuUrl) {
		this.sysMenuUrl = sysMenuUrl;
	}

	public String getSysMenuType() {
		return sysMenuType;
	}

	public void setSysMenuType(String sysMenuType) {
		this.sysMenuType = sysMenuType;
	}

	public String getSysMenuIcon() {
		return sysMenuIcon;
	}

	public void setSysMenuIcon(String sysMenuIcon) {
		this.sysMenuIcon = sysMenuIcon;
	}

	/**
	 * Returns null when setIsSelect has never been called, since the field has no initial value;
	 * only the setter maps null to false.
	 */
	public Boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(Boolean isSelect) {
		this.isSelect = isSelect==null?false:isSelect;
	}

}
