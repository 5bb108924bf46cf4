/*
 * Holds two strings, clothesInfolist and clothesToClothesProperties, both given at construction
 * and changeable through setters. No no-argument constructor is declared, so each new instance
 * needs both values, and null is accepted for either.
 */
package com.galdarix.clothes.service.model;

public class ClothesToProperty {
	private String clothesInfolist;
	private String clothesToClothesProperties;
	

	public ClothesToProperty(String clothesInfolist,
			String clothesToClothesProperties) {
		super();
		this.clothesInfolist = clothesInfolist;
		this.clothesToClothesProperties = clothesToClothesProperties;
	}

	public String getClothesInfolist() {
		return clothesInfolist;
	}

	public void setClothesInfolist(String clothesInfolist) {
		this.clothesInfolist = clothesInfolist;
	}

	public String getClothesToClothesProperties() {
		return clothesToClothesProperties;
	}

	public void setClothesToClothesProperties(String clothesToClothesProperties) {
		this.clothesToClothesProperties = clothesToClothesProperties;
	}

}
