/*
 * Plain field holder for a garment being added, with its ids, property list, image and sizes, two
 * thumbnails and maintenance fields.
 */
package com.galdarix.clothes.model;

public class ClothAddModel {

	public String id;
	/**
	 * 自定义衣橱ID
	 */
	public String wardrobeId;
	public String belongId;
	public String appUserId;
	/**
	 * Starts as an empty string rather than null, and both state fields start at 0.
	 */
	public String propertyList = "";
	public String clothesImage;
	public String clothesImageWidth;
	public String clothesImageHeight;
	public String clothesThumbnailOne;
	public String clothesThumbnailTwo;
	public String clothesMaintenanceCreatetime;
	public String maintenanceModeId;
	public int state = 0;
	public int stateWardrobe = 0;
}
