/*
 * Pairs an id and name with twoId and twoName, plus a SysClothesProperty list that starts empty.
 */
package com.galdarix.clothes.model;

import com.galdarix.clothes.service.model.SysClothesProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 衣服保养界面列表
 *
 */
public class PropertyListModel {
	
	public String id;
	public String name;
	public String twoId;
	public String twoName;
	public List<SysClothesProperty> list = new ArrayList<SysClothesProperty>();	
}
