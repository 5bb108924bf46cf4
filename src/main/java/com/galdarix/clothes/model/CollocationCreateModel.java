/*
 * Serializable holder for a collocation being created. It carries its ids, type, image path, name,
 * a list of CollocationModel goods and a list of ClothesInfo entries. The getters return the
 * stored lists themselves, so a caller that changes a returned list changes this model.
 */
package com.galdarix.clothes.model;

import com.galdarix.clothes.service.model.ClothesInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollocationCreateModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private String collocationId;
	private String clothId;
	/**
	 * Starts null until setGoodsList is called, unlike clothesInfos.
	 */
	private ArrayList<CollocationModel> goodsList;
	private String collocationType;
	private String imagePath;
	private String name;
	/**
	 * Initialised to an empty list, so getClothesInfos returns non-null unless setClothesInfos is
	 * given null.
	 */
	private List<ClothesInfo> clothesInfos = new ArrayList<ClothesInfo>();
	public String getCollocationId() {
		return collocationId;
	}
	public void setCollocationId(String collocationId) {
		this.collocationId = collocationId;
	}
	public ArrayList<CollocationModel> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(ArrayList<CollocationModel> goodsList) {
		this.goodsList = goodsList;
	}
	public String getCollocationType() {
		return collocationType;
	}
	public void setCollocationType(String collocationType) {
		this.collocationType = collocationType;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getClothId() {
		return clothId;
	}
	public void setClothId(String clothId) {
		this.clothId = clothId;
	}
	public List<ClothesInfo> getClothesInfos() {
		return clothesInfos;
	}
	public void setClothesInfos(List<ClothesInfo> clothesInfos) {
		this.clothesInfos = clothesInfos;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
