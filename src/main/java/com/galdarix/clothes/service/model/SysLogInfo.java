/*
 * Records one system log entry: which manager acted, from which IP address, when they logged in,
 * when the operation happened and a text description of it. Login and operation moments are kept
 * in two separate Date fields, so one entry can hold both. All values pass through getters and
 * setters unchanged and start out null.
 */
package com.galdarix.clothes.service.model;

import java.util.Date;

/**
 * 系统日志信息
 * 
 */
public class SysLogInfo {

	private Integer logInfoId;// 日志信息编码
	private Integer sysManagerId;// 管理员编码
	private String ipAddress;// IP地址
	private Date loginTime;// 登录时间
	private Date operationTime;// 操作时间
	private String operationInfo;// 操作记录

	public Integer getLogInfoId() {
		return logInfoId;
	}

	public void setLogInfoId(Integer logInfoId) {
		this.logInfoId = logInfoId;
	}

	public Integer getSysManagerId() {
		return sysManagerId;
	}

	public void setSysManagerId(Integer sysManagerId) {
		this.sysManagerId = sysManagerId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public Date getOperationTime() {
		return operationTime;
	}

	public void setOperationTime(Date operationTime) {
		this.operationTime = operationTime;
	}

	public String getOperationInfo() {
		return operationInfo;
	}

	public void setOperationInfo(String operationInfo) {
		this.operationInfo = operationInfo;
	}

}
