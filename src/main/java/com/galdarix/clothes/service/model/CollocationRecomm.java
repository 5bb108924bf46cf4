/*
 * Holds one outfit recommendation: its id, creation time, status, the scene it belongs to and five
 * property-list strings. The five lists are separate fixed fields rather than a collection, and
 * each is kept as raw text that this class never parses. All fields are plain, with getters and
 * setters that make no checks.
 */
package com.galdarix.clothes.service.model;

import java.util.Date;

/**
 * 
 * @describe 搭配推荐表
 */
public class CollocationRecomm {
    private Integer collocationRecommId;
    
    /**
     * The Date is stored and returned as the same object, so a caller that changes it changes this
     * record.
     */
    private Date createTime;
    
    /**
     * Boxed, so an unset status is null rather than 0, and unboxing it without a check throws
     * NullPointerException.
     */
    private Integer collocationRecommStatus;
    /**
     * Adding a sixth list needs a new field with its own getter and setter, since there is no
     * array or list to grow.
     */
    private String clothesPropertyListOne;
    private String clothesPropertyListTwo;
    private String clothesPropertyListThree;
    private String clothesPropertyListFour;
    private String clothesPropertyListFive;
    
    private Integer sceneInfoId;

	public Integer getSceneInfoId() {
		return sceneInfoId;
	}


	public String getClothesPropertyListOne() {
		return clothesPropertyListOne;
	}


	public void setClothesPropertyListOne(String clothesPropertyListOne) {
		this.clothesPropertyListOne = clothesPropertyListOne;
	}


	public String getClothesPropertyListTwo() {
		return clothesPropertyListTwo;
	}


	public void setClothesPropertyListTwo(String clothesPropertyListTwo) {
		this.clothesPropertyListTwo = clothesPropertyListTwo;
	}


	public String getClothesPropertyListThree() {
		return clothesPropertyListThree;
	}


	public void setClothesPropertyListThree(String clothesPropertyListThree) {
		this.clothesPropertyListThree = clothesPropertyListThree;
	}


	public String getClothesPropertyListFour() {
		return clothesPropertyListFour;
	}


	public void setClothesPropertyListFour(String clothesPropertyListFour) {
		this.clothesPropertyListFour = clothesPropertyListFour;
	}


	public String getClothesPropertyListFive() {
		return clothesPropertyListFive;
	}


	public void setClothesPropertyListFive(String clothesPropertyListFive) {
		this.clothesPropertyListFive = clothesPropertyListFive;
	}


	public void setSceneInfoId(Integer sceneInfoId) {
		this.sceneInfoId = sceneInfoId;
	}


	public Integer getCollocationRecommId() {
        return collocationRecommId;
    }

    public void setCollocationRecommId(Integer collocationRecommId) {
        this.collocationRecommId = collocationRecommId;
    }

    
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getCollocationRecommStatus() {
        return collocationRecommStatus;
    }

    public void setCollocationRecommStatus(Integer collocationRecommStatus) {
        this.collocationRecommStatus = collocationRecommStatus;
    }
}
