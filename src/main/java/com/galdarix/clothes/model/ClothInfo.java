/*
 * Serializable holder for three garment strings, material, colour and style, read and written
 * through getters and setters.
 */
package com.galdarix.clothes.model;

import java.io.Serializable;

public class ClothInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 5468468395937127123L;

	public String getClothMaterial() {
		return clothMaterial;
	}
	public void setClothMaterial(String clothMaterial) {
		this.clothMaterial = clothMaterial;
	}
	public String getClothColor() {
		return clothColor;
	}
	public void setClothColor(String clothColor) {
		this.clothColor = clothColor;
	}
	public String getClothStyle() {
		return clothStyle;
	}
	public void setClothStyle(String clothStyle) {
		this.clothStyle = clothStyle;
	}

	/**衣服材质*/
	private String clothMaterial;
	/**衣服颜色*/
	private String clothColor;
	private String clothStyle;
}
