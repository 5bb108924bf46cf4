/*
 * Holds one back-office manager account: id, login name, password, status, real name, creation
 * time, role id and email. The no-argument constructor leaves every field null, while the
 * one-argument constructor fills in only the login name. No setter checks or converts its value.
 */
package com.galdarix.clothes.service.model;

import java.util.Date;

/**
 * 管理员管理信息表
 * 
 */
public class SysManager {

	private Integer sysManagerId;// 管理员编码
	private String sysManagerName;// 管理员账号（登录后台用）
	/**
	 * The password is held as the exact string given to the setter; this class neither hashes nor
	 * compares it.
	 */
	private String sysManagerPwd;// 管理员密码
	private Integer sysManagerStatus;// 管理员状态
	private String sysManagerRealname;// 真实姓名
	private Date sysManagerCreatetime;// 创建时间
	private Integer roleId;// 角色编码
	private String sysManagerEmail;// 邮箱 

	public SysManager() {
		super();
	}

	/**
	 * Sets only the login name and leaves id, password, status, role and the rest null; for
	 * example, a manager built with new SysManager(name) returns null from getRoleId.
	 */
	public SysManager(String userName) {
		this.sysManagerName = userName;
	}

	public Integer getSysManagerId() {
		return sysManagerId;
	}

	public void setSysManagerId(Integer sysManagerId) {
		this.sysManagerId = sysManagerId;
	}

	public String getSysManagerName() {
		return sysManagerName;
	}

	public void setSysManagerName(String sysManagerName) {
		this.sysManagerName = sysManagerName;
	}

	public String getSysManagerPwd() {
		return sysManagerPwd;
	}

	public void setSysManagerPwd(String sysManagerPwd) {
		this.sysManagerPwd = sysManagerPwd;
	}

	public Integer getSysManagerStatus() {
		return sysManagerStatus;
	}

	public void setSysManagerStatus(Integer sysManagerStatus) {
		this.sysManagerStatus = sysManagerStatus;
	}

	public String getSysManagerRealname() {
		return sysManagerRealname;
	}

	public void setSysManagerRealname(String sysManagerRealname) {
		this.sysManagerRealname = sysManagerRealname;
	}

	public Date getSysManagerCreatetime() {
		return sysManagerCreatetime;
	}

	public void setSysManagerCreatetime(Date sysManagerCreatetime) {
		this.sysManagerCreatetime = sysManagerCreatetime;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getSysManagerEmail() {
		return sysManagerEmail;
	}

	public void setSysManagerEmail(String sysManagerEmail) {
		this.sysManagerEmail = sysManagerEmail;
	}

}
