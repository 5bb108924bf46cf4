/*
 * Reads and writes the wardrobe_local table. In this table the sysWardrobeId column holds the
 * server id, while the read methods put the local row id into the model's sysWardrobeId field. The
 * current capacity of each wardrobe is counted from ClothManagerDao, not stored. getSysWardrobe
 * reads wardrobe_table by server id and takes every value from stored columns.
 */
package com.galdarix.clothes.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.service.model.SysWardrobe;

import java.util.ArrayList;
import java.util.List;

public class LocalWardrobeDao extends ContextWrapper{
	private SQLiteDatabase db;
	private Context context=null;
	private DBOpenHelper helper;
	public LocalWardrobeDao(Context base) {
		super(base);
		this.context=base;
		helper=new DBOpenHelper(context);
		
	}
	
	/**
	 * Returns false when the insert throws. The database is closed on both paths.
	 */
	public boolean addWardrobe(SysWardrobe model){
		boolean isInsert=true;
		db=helper.getWritableDatabase();
		try {
			String sql = "insert into wardrobe_local (sysWardrobeId,sysWardrobeName,sysWardrobeCapacity,user_id) values (?,?,?,?)";
			db.execSQL(sql, new Object[]{
									  model.getSysWardrobeId(),
									  model.getSysWardrobeName(),
									  model.getSysWardrobeCapacity(),
									  model.getAppuserId()
									  });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			isInsert=false;
		}
		return isInsert;
	}
	
	/**
	 * Writes the server id into the sysWardrobeId column of the row whose local id is `id`.
	 */
	public void updateServiceId(String serviceId,int id){
		db=helper.getWritableDatabase();
		db.execSQL("update  wardrobe_local set sysWardrobeId=? where id=?",
				new Object[]{String.valueOf(serviceId), String.valueOf(id)});
		db.close();
	}

	/**
	 * Uses the model's sysWardrobeId as the local row id in the where clause, which matches how
	 * the read methods fill that field. The number of rows updated is not checked, so the method
	 * returns true even when no row has that id.
	 */
	public boolean updateInfo(SysWardrobe model){
	 	boolean isUpdate=true;
		db=helper.getWritableDatabase();
		try{
			ContentValues values=new ContentValues();
			values.put("sysWardrobeName",model.getSysWardrobeName());
			values.put("sysWardrobeCapacity",model.getSysWardrobeCapacity());
			values.put("user_id",model.getAppuserId());
			db.update("wardrobe_local", values, "id = ?", 
					new String[]{model.getSysWardrobeId()+""});
			db.close();
		}catch (Exception e){
			e.printStackTrace();
			isUpdate= false;
		}
		return isUpdate;
	}

	/**
	 * Removes the given user's wardrobes and also every row with user_id '-1'.
	 */
	public void deleteByUserId(String userId){
		db=helper.getWritableDatabase();
		db.execSQL("delete from wardrobe_local where user_id=? or user_id='-1'",
				new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	/**
	 * Returns true only when the delete statement ran without throwing.
	 */
	public boolean deleteById(String id){
		db=helper.getWritableDatabase();
		boolean isDelete=false;
		try {
			db.execSQL("delete from wardrobe_local where id=?", new Object[]{String.valueOf(id)});
			db.close();
			isDelete=true;
		} catch (Exception e) {
		}
		return isDelete;
	}
	
	/**
	 * Returns "" when no row has this id, and otherwise the stored server id.
	 */
	public String getServiceIdByid(String id){
		SQLiteDatabase database=helper.getWritableDatabase();
		String serverId="";
		Cursor cursor = database.rawQuery("select sysWardrobeId from wardrobe_local where id=?",
				new String[]{String.valueOf(id)});
		if(cursor.moveToFirst()){
			serverId=cursor.getString(0);
		}
		cursor.close();
		database.close();
		return serverId;
	}

	public List<SysWardrobe> getSysWardrobeAllByUserId(String userId){
		List<SysWardrobe> list = new ArrayList<SysWardrobe>();
		SQLiteDatabase database=helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from wardrobe_local where user_id=? or user_id='-1'",
									new String[]{String.valueOf(userId)});
		// Used to count the clothes held by each wardrobe, keyed by its local id.
		ClothManagerDao cmd = new ClothManagerDao(context);
		while (cursor.moveToNext()) {
			SysWardrobe model=new SysWardrobe();
			// The model id is set from the local id column, not from the server id column.
			model.setSysWardrobeId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
			model.setSysWardrobeName(cursor.getString(cursor.getColumnIndex("sysWardrobeName")));
			model.setSysWardrobeCapacity(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeCapacity"))));
			model.setAppuserId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("user_id"))));
			
			// The current capacity is the number of items returned for this wardrobe's local id,
			// so a wardrobe with 3 clothes gets 3. The list is fetched twice for each row.
			if(cmd.getClothInfoListSize(""+model.getSysWardrobeId()).size()<0){
				model.setSysWardrobeCurrentCapacity(0);
			}else{
				model.setSysWardrobeCurrentCapacity(cmd.getClothInfoListSize(""+model.getSysWardrobeId()).size());
			}
			model.setState(0);
			list.add(model);
		}
		cursor.close();
		database.close();
		return list;
	}
	
	/**
	 * Looks up one wardrobe by local id and returns null when none matches. Its capacity is
	 * counted the same way as in the list method.
	 */
	public SysWardrobe getSysWardrobeById(String id){
		SQLiteDatabase database=helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from wardrobe_local where id=?", new String[]{String.valueOf(id)});
		SysWardrobe model=null;
		ClothManagerDao cmd = new ClothManagerDao(context);
		while (cursor.moveToNext()) {
			model=new SysWardrobe();
			model.setSysWardrobeId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
			model.setSysWardrobeName(cursor.getString(cursor.getColumnIndex("sysWardrobeName")));
			model.setSysWardrobeCapacity(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeCapacity"))));
			model.setAppuserId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("user_id"))));
			
			if(cmd.getClothInfoListSize(""+model.getSysWardrobeId()).size()<0){
				model.setSysWardrobeCurrentCapacity(0);
			}else{
				model.setSysWardrobeCurrentCapacity(cmd.getClothInfoListSize(""+model.getSysWardrobeId()).size());
			}
			model.setState(0);
		}
		cursor.close();
		database.close();
		return model;
	}
	
	/**
	 * Queries wardrobe_table by server id. The current capacity and type come from stored columns
	 * rather than from counting clothes. Returns null when no row matches.
	 */
	public SysWardrobe getSysWardrobe(String wardrobeId){
		SQLiteDatabase database=helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from wardrobe_table where sysWardrobeId=?",
				new String[]{String.valueOf(wardrobeId)});
		SysWardrobe model=null;
		while (cursor.moveToNext()) {
			model=new SysWardrobe();
			model.setSysWardrobeId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeId"))));
			model.setSysWardrobeName(cursor.getString(cursor.getColumnIndex("sysWardrobeName")));
			model.setSysWardrobeCapacity(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeCapacity"))));
			model.setSysWardrobeCurrentCapacity(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeCurrentCapacity"))));
			model.setSysWardrobeType(Integer.valueOf(cursor.getString(cursor.getColumnIndex("sysWardrobeType"))));
		}
		cursor.close();
		database.close();
		return model;
		
	}
}
