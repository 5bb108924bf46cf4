/*
 * Holds one product's display data as eight strings, all given to the constructor and each with a
 * getter and setter. The price is kept as text rather than as a number. ClothDetailView reads the
 * brand, title, price and res_pic fields to fill one row.
 */
package com.evbelia.productname;

public class ClothDetailBean {
	private String brand_name;
	private String title;
	private String pic_1;
	private String res_pic;
	private String url;
	private String item_url;
	private String goods_id;
	private String price;
	/**
	 * The arguments follow the field declaration order, with price last. The pic_1, url and
	 * item_url values are stored but are not read by ClothDetailView.
	 */
	public ClothDetailBean(String brand_name,String title,String pic_1,String res_pic,String url,String item_url,String goods_id,String price){
		this.brand_name = brand_name;
		this.title = title;
		this.pic_1 = pic_1;
		this.res_pic = res_pic;
		this.url =url;
		this.item_url = item_url;
		this.goods_id = goods_id;
		this.price = price;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic_1() {
		return pic_1;
	}
	public void setPic_1(String pic_1) {
		this.pic_1 = pic_1;
	}
	public String getRes_pic() {
		return res_pic;
	}
	public void setRes_pic(String res_pic) {
		this.res_pic = res_pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getItem_url() {
		return item_url;
	}
	public void setItem_url(String item_url) {
		this.item_url = item_url;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	
	

}
