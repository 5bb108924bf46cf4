/*
 * Family member record with profile fields, sync state and two display flags.
 */
package com.galdarix.clothes.model;

public class FamilyMemberModel {

	public int id;
	public String pic;
	public String name;
	public int age;
	public int gender;
	public int height;
	public String userId;
	//0 未同步 1同步了
	public int isSubmit;
	//服务端Id
	public int serverId;
	/**
	 * Starts true, while picIsChange starts false.
	 */
	public boolean deleteIsVisibility = true;
	//主页面列表图片是否更新了
	public boolean picIsChange = false;
}
