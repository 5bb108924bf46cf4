/*
 * Holds one published message: title, author, body, abstract, picture and HTML paths, statuses and
 * four timestamps. Each Date setter for create, release, update and send time also formats that
 * Date as a yyyy-MM-dd string and stores it in the matching string field, so the two stay in step
 * when the Date setter is used. The string fields also have their own setters, which change only
 * the string and leave the Date as it was.
 */
package com.galdarix.clothes.service.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SysMessageInfo {
	private Integer messageInfoId;// 信息表编码
	private String messageInfoTitle;// 信息标题
	private String messageInfoAuthor;// 信息作者
	private String messageInfoContext;// 信息内容
	private String picturePath;// 图片路径
	private Integer releaseStatus;// 发布状态 0:未发布
	private Date createTime;
	private Date releaseTime;
	private Date updateTime;
	private Date sendTime;
	private String sendTimes;
	private String createTimes;
	private String updateTimes;
	private String messageInfoHtmlPath;
	public String getMessageInfoHtmlPath() {
		return messageInfoHtmlPath;
	}

	public void setMessageInfoHtmlPath(String messageInfoHtmlPath) {
		this.messageInfoHtmlPath = messageInfoHtmlPath;
	}

	public String getCreateTimes() {
		return createTimes;
	}
	public void setCreateTimes(String createTimes) {
		this.createTimes = createTimes;
	}
	public String getReleaseTimes() {
		return releaseTimes;
	}
	public void setReleaseTimes(String releaseTimes) {
		this.releaseTimes = releaseTimes;
	}
	/**
	 * Declared after its accessors; it pairs with releaseTime the same way the other three strings
	 * pair with their Date fields.
	 */
	private String releaseTimes;


	private Integer messageInfoStatus;// 信息状态： 0：无效  1：有效
	public String getMessageInfoAuthor() {
		return messageInfoAuthor;
	}

	public void setMessageInfoAuthor(String messageInfoAuthor) {
		this.messageInfoAuthor = messageInfoAuthor;
	}

	public Integer getMessageInfoStatus() {
		return messageInfoStatus;
	}

	public void setMessageInfoStatus(Integer messageInfoStatus) {
		this.messageInfoStatus = messageInfoStatus;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		// A new formatter is built on each call and uses the JVM default time zone, and the time
		// of day is dropped, so two Dates on the same local day give the same string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// A null updateTime makes format throw before either assignment, so updateTimes and
		// updateTime both keep their old values.
		String date  = sdf.format(updateTime);
		setUpdateTimes(date);
		this.updateTime = updateTime;
		
	}
	public Date getSendTime() {
		return sendTime;
	}
	
	public void setSendTime(Date sendTime) {
		// Same conversion as setUpdateTime, filling sendTimes before sendTime is assigned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date  = sdf.format(sendTime);
		setSendTimes(date);
		this.sendTime = sendTime;
	}
	public String getMessageInfoContext() {
		return messageInfoContext;
	}

	public void setMessageInfoContext(String messageInfoContext) {
		this.messageInfoContext = messageInfoContext;
	}

	public Integer getMessageInfoId() {
		return messageInfoId;
	}

	public void setMessageInfoId(Integer messageInfoId) {
		this.messageInfoId = messageInfoId;
	}

	public String getMessageInfoTitle() {
		return messageInfoTitle;
	}

	public void setMessageInfoTitle(String messageInfoTitle) {
		this.messageInfoTitle = messageInfoTitle;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		// Same conversion as setUpdateTime, filling createTimes before createTime is assigned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date  = sdf.format(createTime);
		setCreateTimes(date);
		this.createTime = createTime;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public Integer getReleaseStatus() {
		return releaseStatus;
	}

	public void setReleaseStatus(Integer releaseStatus) {
		this.releaseStatus = releaseStatus;
	}

	public Date getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(Date releaseTime) {
		// Same conversion as setUpdateTime, filling releaseTimes before releaseTime is assigned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date  = sdf.format(releaseTime);
		setReleaseTimes(date);
		this.releaseTime = releaseTime;
	}
	public String getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(String sendTimes) {
		this.sendTimes = sendTimes;
	}

	public String getUpdateTimes() {
		return updateTimes;
	}

	public void setUpdateTimes(String updateTimes) {
		this.updateTimes = updateTimes;
	}
	private String messageInfoAbstract;// 摘要
	private String releaseType;// 用户身份 1：管理员 2：终端用户
	private boolean flag;//状态

	public String getMessageInfoAbstract() {
		return messageInfoAbstract;
	}

	public String getReleaseType() {
		return releaseType;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public void setMessageInfoAbstract(String messageInfoAbstract) {
		this.messageInfoAbstract = messageInfoAbstract;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
