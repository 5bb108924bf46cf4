package com.galdarix.clothes.service.model;

/**
 * The logged-in user's id from a login reply (own account or a third-party one).
 */
public class UserAndThirdPartVO {

	private int userID;

	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
}
