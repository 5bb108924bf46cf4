/*
 * Serializable flat garment record with public string fields. Only flag (false) and parent_id (an
 * int) are not strings.
 */
package com.galdarix.clothes.model;

import java.io.Serializable;

public class ClothModel implements Serializable{
	public String id;
	public boolean flag = false;
	public String cloth_image;
	public String name,brand,material,style;
	public String type;
	public String season;
	public String keep_time;// '保存时间'
	public String keep_type;// '类型
	public String keep_articles;//'保养建议'
	public String keep_status;//'保养状态'
	public String server_id;
	public String owner;//'拥有者'
	public String is_submit;
	public int parent_id;
}
