/*
 * Holds one template record as eleven string fields, set through the constructor and read or
 * changed through a getter and setter for each. getClothByType packs six of those fields into JSON
 * text. The other five (mod_pic, terminal, status, create_time, gt_id) stay out of that output.
 */
package com.evbelia.productname;

import org.json.JSONObject;

public class ClothBean {

	private String mod_pic;
	private String terminal;
	private String status;
	private String mod_url;
	private String goods_id;
	private String create_time;
	private String gt_id;
	private String type;
	private String ui_url;
	private String mod_id;
	private String type_name;
	
	
	
	public String getType_name() {
		return type_name;
	}


	public void setType_name(String type_name) {
		this.type_name = type_name;
	}


	public String getMod_id() {
		return mod_id;
	}


	public void setMod_id(String mod_id) {
		this.mod_id = mod_id;
	}


	/**
	 * The argument order differs from the field declaration order: mod_id and type_name come last,
	 * after ui_url, so callers must pass them in that position.
	 */
	public ClothBean(String mod_pic, String terminal, String status,
			String mod_url, String goods_id, String create_time, String gt_id,
			String type, String ui_url, String mod_id, String type_name) {
		this.mod_pic = mod_pic;
		this.terminal = terminal;
		this.status = status;
		this.mod_url = mod_url;
		this.goods_id = goods_id;
		this.create_time = create_time;
		this.gt_id = gt_id;
		this.type = type;
		this.ui_url = ui_url;
		this.mod_id = mod_id;
		this.type_name = type_name;
	}


	public void setMod_pic(String mod_pic){
		this. mod_pic= mod_pic;
	}
	public String getMod_pic(){
		return this.mod_pic;
	}
	public void setTerminal(String terminal){
		this.terminal= terminal;
	}
	public String getTerminal(){
		return this.terminal;
	}
	public void setStatus(String status){
		this.status= status;
	}
	public String getStatus(){
		return this.status;
	}
	public void setMod_url(String mod_url){
		this.mod_url= mod_url;
	}
	public String getMod_url(){
		return this.mod_url;
	}
	public void setGoods_id(String goods_id){
		this.goods_id= goods_id;
	}
	public String getGoods_id(){
		return this.goods_id;
	}
	public void setCreate_time(String create_time){
		this.create_time= create_time;
	}
	public String getCreate_time(){
		return this.create_time;
	}
	public void setGt_id(String gt_id){
		this.gt_id= gt_id;
	}
	public String getGt_id(){
		return this.gt_id;
	}
	public void setType(String type){
		this.type= type;
	}
	public String getType(){
		return this.type;
	}
	public void setUi_url(String ui_url){
		this.ui_url= ui_url;
	}
	public String getUi_url(){
		return this.ui_url;
	}
	
	/**
	 * Builds a new JSONObject on every call and returns its string form, for example
	 * {"goods_id":"7","type":"2",...} with the six keys below.
	 */
	public String getClothByType() {

		try{
		JSONObject json=new JSONObject();
		// A field that is null is left out of the output, because JSONObject.put with a null value
		// removes the key instead of storing it.
		json.put("goods_id", goods_id);
		json.put("type_name", type_name);
		json.put("type", type);
		json.put("mod_id", mod_id);
		json.put("mod_url", mod_url);
		json.put("ui_url", ui_url);
		return json.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

	}

}
