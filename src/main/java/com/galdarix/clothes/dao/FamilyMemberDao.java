/*
 * Reads and writes the family_members table through DBOpenHelper. Each method opens a writable
 * database, runs one statement and closes it, and the shared `db` field is overwritten on each
 * call. Rows with user_id '-1' are returned and deleted together with the given user's rows. Local
 * row ids are linked to server ids through updateServiceId and getServiceIdByid. getFamilyMember
 * reads owner_table instead and maps more columns.
 */
package com.galdarix.clothes.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.service.model.FamilyMember;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberDao extends ContextWrapper{
	private SQLiteDatabase db;
	private Context context=null;
	private DBOpenHelper helper;

	public FamilyMemberDao(Context base) {
		super(base);
		this.context=base;
		helper=new DBOpenHelper(context);
	}
	
	/**
	 * Returns false when the insert throws. The database is closed on both the success and the
	 * failure path.
	 */
	public boolean addMember(FamilyMember model){
		boolean isInsert=true;
		db=helper.getWritableDatabase();
		try {
			// The order of the placeholders must match the order of the argument array below.
			String sql = "insert into family_members (name,age,gender,height,head_path,user_id) values (?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{
									  model.getFamilyMemberName(),
									  model.getFamilyMemberAge(),
									  model.getFamilyMemberSex(),
									  model.getFamilyMemberHeight(),
									  model.getFamilyImageUrl(),
									  model.getLoginUserId()
									  });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			isInsert=false;
			db.close();
		}
		return isInsert;
	}
	
	public boolean updateInfo(FamilyMember model){
		db=helper.getWritableDatabase();
		boolean isUpdate=false;
		try{
			String sql = "";
			Object[] args;
			// head_path is written only when a non-empty image URL is given, so an edit without a
			// new picture keeps the stored path.
			if(model.getFamilyImageUrl()!=null&&!model.getFamilyImageUrl().equals("")){
				sql = "update family_members set name=?,age=?,gender=?,height=?,head_path=?,user_id=? where id=?";
				args = new Object[]{
						String.valueOf(model.getFamilyMemberName()),
						String.valueOf(model.getFamilyMemberAge()),
						String.valueOf(model.getFamilyMemberSex()),
						String.valueOf(model.getFamilyMemberHeight()),
						String.valueOf(model.getFamilyImageUrl()),
						String.valueOf(model.getLoginUserId()),
						String.valueOf(model.getFamilyMemberId())};
			}else{
				sql = "update family_members set name=?,age=?,gender=?,height=?,user_id=? where id=?";
				args = new Object[]{
						String.valueOf(model.getFamilyMemberName()),
						String.valueOf(model.getFamilyMemberAge()),
						String.valueOf(model.getFamilyMemberSex()),
						String.valueOf(model.getFamilyMemberHeight()),
						String.valueOf(model.getLoginUserId()),
						String.valueOf(model.getFamilyMemberId())};
			}
			db.execSQL(sql, args);
			db.close();
			isUpdate= true;
		}catch (Exception e){
			isUpdate= false;
			db.close();
		}
		return isUpdate;
	}
	
	/**
	 * Stores the server id for the local row `id` after upload. There is no catch here, so a SQL
	 * error reaches the caller.
	 */
	public void updateServiceId(String serviceId,int id){
		db=helper.getWritableDatabase();
		db.execSQL("update  family_members set server_id=? where id=?",
				new Object[]{String.valueOf(serviceId), String.valueOf(id)});
		db.close();
	}

	/**
	 * Removes the given user's members and also every row with user_id '-1'.
	 */
	public void deleteByUserId(String userId){
		db=helper.getWritableDatabase();
		db.execSQL("delete from family_members  where user_id=? or user_id='-1'",
				new Object[]{String.valueOf(userId)});
		db.close();
	}
	
	public void deleteByUserDBid(String id){
		db=helper.getWritableDatabase();
		db.execSQL("delete from family_members  where id=?", new Object[]{String.valueOf(id)});
		db.close();
	}
	
	/**
	 * Returns "" when no row has this id. Otherwise it returns server_id, which may be null if it
	 * was never set.
	 */
	public String getServiceIdByid(String id){
		SQLiteDatabase database=helper.getWritableDatabase();
		String serverId="";
		Cursor cursor = database.rawQuery("select server_id from family_members where id=? ",
				new String[]{String.valueOf(id)});
		if(cursor.moveToFirst()){
			serverId=cursor.getString(0);
		}
		cursor.close();
		database.close();
		return serverId;
	}

	/**
	 * Age and height are read as integers and returned as text, so a stored height of 170 becomes
	 * "170". isOnline 0, local true and familyType 0 mark each entry as a local member. If the
	 * query throws, the rows collected so far are returned.
	 */
	public List<FamilyMember> getAllMemberByUserId(String userId){
		Log.e("liub", "userId == "+userId);
		List<FamilyMember> dataModels = new ArrayList<FamilyMember>();
        SQLiteDatabase database=helper.getWritableDatabase();
		try {
			Cursor cursor = database.rawQuery("select name,age,gender,height,head_path,id from family_members" +
					" where user_id=? or user_id='-1'", new String[]{String.valueOf(userId)});
			FamilyMember date = null;
			while (cursor.moveToNext()) {
				date=new FamilyMember();
				date.setFamilyMemberName(cursor.getString(0));
				date.setFamilyMemberAge(cursor.getInt(1)+"");
				date.setFamilyMemberSex(cursor.getInt(2));
				date.setFamilyMemberHeight(cursor.getInt(3)+"");
				date.setFamilyImageUrl(cursor.getString(4));
				date.setFamilyMemberId(cursor.getInt(5));
				date.setIsOnline(0);
				date.setLocal(true);
				date.setFamilyType(0);
				dataModels.add(date);
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		database.close();
		return dataModels;
	}
	
	/**
	 * Returns null when no row matches. If several rows match, the loop keeps the last one.
	 */
	public FamilyMember getMemberById(String id){
		Log.e("liub", "id == "+id);
		SQLiteDatabase database=helper.getWritableDatabase();
		FamilyMember date = null;
		try {
			Cursor cursor = database.rawQuery("select name,age,gender,height,head_path,id from family_members" +
					" where id=?", new String[]{String.valueOf(id)});
			while (cursor.moveToNext()) {
				date=new FamilyMember();
				date.setFamilyMemberName(cursor.getString(0));
				date.setFamilyMemberAge(cursor.getInt(1)+"");
				date.setFamilyMemberSex(cursor.getInt(2));
				date.setFamilyMemberHeight(cursor.getInt(3)+"");
				date.setFamilyImageUrl(cursor.getString(4));
				date.setFamilyMemberId(cursor.getInt(5));
				date.setIsOnline(0);
				date.setLocal(true);
				date.setFamilyType(0);
			}
			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
		database.close();
		return date;
	}
	
	/**
	 * Columns are looked up by name in owner_table. Integer.valueOf throws if the id, sex or user
	 * id columns hold null or non-numeric text, and the database is then left open.
	 */
	public FamilyMember getFamilyMember(String id){
		SQLiteDatabase database = helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from owner_table where familyMemberId=?",
				new String[]{String.valueOf(id)});
		FamilyMember model = null;
		while (cursor.moveToNext()) {
			model = new FamilyMember();
			model.setFamilyMemberId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("familyMemberId"))));
			model.setFamilyMemberName(cursor.getString(cursor
					.getColumnIndex("familyMemberName")));
			model.setFamilyMemberAge(cursor.getString(cursor
					.getColumnIndex("familyMemberAge")));
			model.setFamilyMemberSex(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("familyMemberSex"))));
			model.setFamilyMemberHeight(cursor.getString(cursor
					.getColumnIndex("familyMemberHeight")));
			model.setFamilyGroupId(cursor.getString(cursor
					.getColumnIndex("familyGroupId")));
			model.setFamilyUserId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("familyUserId"))));
			model.setFamilyImageUrl(cursor.getString(cursor
					.getColumnIndex("familyImageUrl")));
		}
		cursor.close();
		database.close();
		return model;		
	}	
}
