/*
 * Holds one feedback entry: an Integer id, the submitter's user name and telephone as strings, a
 * creation Date and the feedback text. Accessors store and return values unchanged, with no
 * formatting or checks, and every field is null until its setter is called.
 */
package com.galdarix.clothes.service.model;

import java.util.Date;

public class SysFeedInfo {

	private Integer feedId;
	private String feedUsername;
	private String feedTelephone;
	private Date feedCreateTime;
	private String feedContext;
	public Integer getFeedId() {
		return feedId;
	}
	public void setFeedId(Integer feedId) {
		this.feedId = feedId;
	}
	public String getFeedUsername() {
		return feedUsername;
	}
	public void setFeedUsername(String feedUsername) {
		this.feedUsername = feedUsername;
	}
	public String getFeedTelephone() {
		return feedTelephone;
	}
	public void setFeedTelephone(String feedTelephone) {
		this.feedTelephone = feedTelephone;
	}
	public Date getFeedCreateTime() {
		return feedCreateTime;
	}
	public void setFeedCreateTime(Date feedCreateTime) {
		this.feedCreateTime = feedCreateTime;
	}
	public String getFeedContext() {
		return feedContext;
	}
	public void setFeedContext(String feedContext) {
		this.feedContext = feedContext;
	}
	
}
