package com.galdarix.clothes.service.model;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so older serialized copies stay readable after
 * compatible field changes. Changing the UID makes those copies fail to deserialize.
 */
public class FamilyMember implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public FamilyMember(){}
	
	/**
	 * Sets every field except id, isSubmit, familyUserId, familyGroupId and deleteIsVisibility.
	 * Those keep their defaults: null, 0, null, null and true.
	 */
	public FamilyMember(Integer familyMemberId, String familyMemberName, 
			String familyMemberAge,Integer familyMemberSex, String familyMemberHeight, String familyImageUrl, 
			String loginUserId, int isOnline, Integer familyType, boolean isLocal){
		
		this.familyMemberId =familyMemberId;
		this.familyMemberName = familyMemberName;
		this.familyMemberAge = familyMemberAge;
		this.familyMemberSex = familyMemberSex;
		this.familyMemberHeight = familyMemberHeight;
		this.familyImageUrl = familyImageUrl;
		this.loginUserId = loginUserId;
		this.isOnline = isOnline;
		this.familyType = familyType;
		this.isLocal = isLocal;
	}
	/**
	 * Field boolean isLocal  是否同步，默认 false
	 */
	private boolean isLocal;
	
	/**
	 * Method boolean isLocal 
	 * 是否同步
	 * @return  boolean
	 */
	public boolean isLocal() {
		// Because the field is named isLocal, the bean property these accessors expose is "local",
		// not "isLocal".
		return isLocal;
	}
	
	/**
	 * Method void setLocal 是否同步
	 * @param isLocal
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	/**
	 * Field int isOnline  0：  成员(默认)    1 ：组群    
	 */
	private int isOnline=0;
	
	/**
	 * Method int isOnline  0：  成员(默认)    1 ：组群    
	 * @return  int
	 */
	public int getIsOnline() {
		// Starts at 0 here and in the no-arg constructor. The full constructor overwrites it with
		// whatever int is passed, with no range check.
		return isOnline;
	}
	
	/**
	 * Method void setIsOnline  0：  成员(默认)    1 ：组群 
	 * @param isOnline
	 */
	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}
	
	/**
	 * Field String id  服务器端返回的id
	 */
	private String id;
	
	/**
	 * Method String id  服务器端返回的id
	 * @return  String
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Method void setId   服务器端返回的id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Field int isSubmit  是否提交到服务器端
	 */
	private int isSubmit;
	
	/**
	 * Method int isSubmit  是否提交到服务器端
	 * @return  int
	 */
	public int getIsSubmit() {
		// Held as an int, not a boolean, and 0 until set; neither constructor touches it.
		return isSubmit;
	}
	
	/**
	 * Method void setIsSubmit  是否提交到服务器端
	 * @param isSubmit
	 */
	public void setIsSubmit(int isSubmit) {
		this.isSubmit = isSubmit;
	}
	private String loginUserId;
	/**
	 * @return the loginUserId
	 */
	public String getLoginUserId() {
		return loginUserId;
	}
	/**
	 * @param loginUserId the loginUserId to set
	 */
	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}
	
	/**
	 * Starts true for every instance, including ones built by either constructor.
	 */
	private boolean deleteIsVisibility=true;

	public boolean isDeleteIsVisibility() {
		return deleteIsVisibility;
	}

	public void setDeleteIsVisibility(boolean deleteIsVisibility) {
		this.deleteIsVisibility = deleteIsVisibility;
	}
	private Integer familyMemberId; 
	private String familyMemberName; 
	private String familyMemberAge;
	private Integer familyMemberSex;
	private String familyMemberHeight;
	/**
	 * familyUserId (Integer) and familyGroupId (String) are not constructor parameters; they stay
	 * null until their setters run.
	 */
	private Integer familyUserId; 
	private String familyGroupId;
	private String familyImageUrl; 
	private Integer familyType;
	/**
	 * @return the familyMemberId
	 */
	public Integer getFamilyMemberId() {
		return familyMemberId;
	}
	/**
	 * @param familyMemberId
	 *            the familyMemberId to set
	 */
	public void setFamilyMemberId(Integer familyMemberId) {
		this.familyMemberId = familyMemberId;
	}
	/**
	 * @return the familyMemberName
	 */
	public String getFamilyMemberName() {
		return familyMemberName;
	}
	/**
	 * @param familyMemberName
	 *            the familyMemberName to set
	 */
	public void setFamilyMemberName(String familyMemberName) {
		this.familyMemberName = familyMemberName;
	}
	/**
	 * @return the familyMemberAge
	 */
	public String getFamilyMemberAge() {
		return familyMemberAge;
	}
	/**
	 * @param familyMemberAge
	 *            the familyMemberAge to set
	 */
	public void setFamilyMemberAge(String familyMemberAge) {
		this.familyMemberAge = familyMemberAge;
	}
	/**
	 * @return the familyMemberSex
	 */
	public Integer getFamilyMemberSex() {
		return familyMemberSex;
	}
	/**
	 * @param familyMemberSex
	 *            the familyMemberSex to set
	 */
	public void setFamilyMemberSex(Integer familyMemberSex) {
		this.familyMemberSex = familyMemberSex;
	}
	/**
	 * @return the familyMemberHeight
	 */
	public String getFamilyMemberHeight() {
		return familyMemberHeight;
	}
	/**
	 * @param familyMemberHeight
	 *            the familyMemberHeight to set
	 */
	public void setFamilyMemberHeight(String familyMemberHeight) {
		this.familyMemberHeight = familyMemberHeight;
	}
	/**
	 * @return the familyUserId
	 */
	public Integer getFamilyUserId() {
		return familyUserId;
	}
	/**
	 * @param familyUserId
	 *            the familyUserId to set
	 */
	public void setFamilyUserId(Integer familyUserId) {
		this.familyUserId = familyUserId;
	}
	/**
	 * @return the familyGroupId
	 */
	public String getFamilyGroupId() {
		return familyGroupId;
	}
	/**
	 * @param familyGroupId
	 *            the familyGroupId to set
	 */
	public void setFamilyGroupId(String familyGroupId) {
		this.familyGroupId = familyGroupId;
	}
	/**
	 * @return the familyImageUrl
	 */
	public String getFamilyImageUrl() {
		return familyImageUrl;
	}
	/**
	 * @param familyImageUrl
	 *            the familyImageUrl to set
	 */
	public void setFamilyImageUrl(String familyImageUrl) {
		this.familyImageUrl = familyImageUrl;
	}
	/**
	 * @return the familyType
	 */
	public Integer getFamilyType() {
		return familyType;
	}
	/**
	 * @param familyType
	 *            the familyType to set
	 */
	public void setFamilyType(Integer familyType) {
		this.familyType = familyType;
	}
	
}
