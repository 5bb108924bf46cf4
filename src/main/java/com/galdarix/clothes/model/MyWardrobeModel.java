/*
 * Row data for a wardrobe list, with count and index kept as strings.
 */
package com.galdarix.clothes.model;

/**
 * 我的衣橱
 *
 */
public class MyWardrobeModel {
	
	public String name;
	public String count;
	public String index;
}
