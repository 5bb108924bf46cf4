/*
 * Serializable flat record whose fields cover a post, its goods and its comments. goodsList and
 * commentList nest the same type. Counts, prices and status values are all held as strings.
 */
package com.galdarix.clothes.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CollocationModel implements Serializable{

	private static final long serialVersionUID = 1L;
	public String title;
	public String res_pic;
	public String pic_1;
	public String pic_2;
	public String pic_3;
	public String pic_4;
	public String description;
	public String type;
	public String price;
	public String recommend;
	public String hot;
	public String u_id;
	public String goods;
	public String uuid;
	public String source;
	public String is_online;
	public String comment;
	public String u_name;
	public String u_pic;
	public String create_date;
	public String url;
	public String c_id;
	public String fans_count;
	public String likestatus;
	public String favstatus;
	public String comment_id;
	public String content;
	public String browse_count;
	public String like_count;
	public String fav_count;
	public String share_count;
	public String comment_count;
	public String goods_id;
	public String goods_title;
	public String brand_name;//品牌名
	public String goods_c_id;
	public String goods_type;
	public String goods_res_pic;
	public String style;
	public String item_id;
	public String localPicPath;
	public String is3DCloth;
	/**
	 * Defaults to false, as every boolean field does.
	 */
	public boolean isCheck;
	/**
	 * Both lists start empty rather than null, but as public fields they can be reassigned. Every
	 * nested item must also be serializable, and CollocationModel itself is.
	 */
	public ArrayList<CollocationModel> goodsList = new ArrayList<CollocationModel>();
	public ArrayList<CollocationModel> commentList = new ArrayList<CollocationModel>();
}
