/*
 * Holds one user's profile fields as sent by the server, all strings except the Integer id.
 * Because it is Serializable, it can travel whole in an Intent extra or a Bundle.
 */
package com.galdarix.clothes.service.model;

import java.io.Serializable;

/**
 * A user as the server sends it (findphoandname / finduserinfo). userAge is the birth year;
 * userSex "0" 男, "1" 女.
 */
public class AppUser implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after class changes that keep the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An Integer, so a missing id stays null rather than becoming 0.
	 */
	private Integer userID;
	private String userName;
	private String userPhone;
	private String userSex;
	private String userAge;
	private String userEmail;
	/**
	 * Height is kept as text, with no unit or numeric check here.
	 */
	private String userHeight;
	private String userHeadImageUrl;

	public Integer getUserID() {
		return userID;
	}
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserSex() {
		return userSex;
	}
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	public String getUserAge() {
		return userAge;
	}
	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserHeight() {
		return userHeight;
	}
	public void setUserHeight(String userHeight) {
		this.userHeight = userHeight;
	}
	public String getUserHeadImageUrl() {
		return userHeadImageUrl;
	}
	public void setUserHeadImageUrl(String userHeadImageUrl) {
		this.userHeadImageUrl = userHeadImageUrl;
	}
}
