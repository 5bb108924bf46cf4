/*
 * Creates and seeds the app's local SQLite database "clothes.db" at schema version 1. Callers
 * normally take the one shared helper from getInstance. On the first open of the file, onCreate
 * builds tables for users, wardrobes, clothes, outfits, scenes, family members, key/value settings
 * and clothing category properties. It then fills property_table from the JSON array held in
 * PublicUtils.jsonProperty. onUpgrade makes no changes, so raising VERSION leaves existing tables
 * and rows as they are.
 */
package com.galdarix.clothes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.utl.PublicUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onCreate the first time this file is opened, and onUpgrade when the
	 * stored version is lower than VERSION.
	 */
	private static final String DBNAME = "clothes.db";
	private static final int VERSION = 1;
	/**
	 * Single helper shared by every caller of getInstance, so they all open the database through
	 * one SQLiteOpenHelper.
	 */
	private static DBOpenHelper mInstance;
	private Context context;

	/**
	 * The constructor is public, so a caller can still build its own helper; it opens the same
	 * clothes.db file as the shared one.
	 */
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two helpers. The
	 * context of the first caller is the one kept, and context arguments from later calls are
	 * ignored.
	 */
	public static synchronized DBOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBOpenHelper(context);
		}
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper runs onCreate inside a transaction when the database is first created, so
	 * the tables and the seeded rows are committed together.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户信息
		db.execSQL("create table user (id integer primary key autoincrement,"
				+ "username varchar,password varchar,server_id integer,"
				+ "push_status integer,name varchar,age integer,gender integer,"
				+ "height integer,head_url varchar,is_submit integer,is_login integer)");
		// 衣柜信息
		db.execSQL("create table closet (id integer primary key autoincrement,"
				+ "server_id integer,name varchar,capacity integer,"
				+ "is_submit integer)");
		// 衣物信息
		db.execSQL("create table cloth_info (id integer primary key autoincrement,"
				+ "server_id integer,name varchar,is_submit integer,"
				+ "brand varchar,type varchar,style varchar,material varchar,"
				+ "owner integer,season varchar,keep_type varchar,keep_articles varchar,"
				+ "keep_time integer,keep_status integer,cloth_image varchar,"
				+ "parent_id integer)");
		// 搭配信息
		db.execSQL("create table recommend (id integer primary key autoincrement,"
				+ "server_id integer,name varchar,clothes_id varchar,type integer,"
				+ "flag integer,is_submit integer)");
		// 场景实体类
		db.execSQL("create table scene (id integer primary key autoincrement,"
				+ "server_id varchar,name varchar)");
		// 三方购物信息
		db.execSQL("create table third_cloth_info (id integer primary key autoincrement,"
				+ "server_id integer,name varchar,brand varchar,type varchar,"
				+ "style varchar,material varchar,season varchar,keep_type varchar,"
				+ "keep_articles varchar,keep_time integer,keep_status integer,"
				+ "cloth_image varchar,goods_id integer)");
		// 系统配置表
		db.execSQL("create table expansion_table (key text not null,value text not null)");
		// 品类属性表
		db.execSQL("create table property_table (id integer primary key autoincrement,"
				+ "clothesPropertyId varchar,clothesPropertyName varchar,"
				+ "clothesPropertyDesc varchar,clothesPropertyLevel varchar,"
				+ "clothesPropertyType varchar)");
		// 家庭成员表
		db.execSQL("create table owner_table (id integer primary key autoincrement,"
				+ "familyMemberId text not null,"
				+ "familyMemberName text not null,familyMemberAge varchar,"
				+ "familyMemberSex varchar,familyMemberHeight varchar,"
				+ "familyGroupId varchar,familyUserId varchar,familyType varchar,"
				+ "familyImageUrl varchar,user varchar)");
		// 衣柜表
		db.execSQL("create table wardrobe_table (id integer primary key autoincrement,"
				+ "sysWardrobeId varchar,sysWardrobeName varchar,"
				+ "sysWardrobeCapacity varchar,sysWardrobeCurrentCapacity varchar,"
				+ "sysWardrobeStatus varchar,sysWardrobeType varchar,appuserId varchar)");
		// 本地衣柜表
		db.execSQL("create table wardrobe_local (id integer primary key autoincrement,"
				+ "sysWardrobeId text not null,"
				+ "sysWardrobeName text not null,sysWardrobeCapacity text not null,"
				+ "user_id varchar)");

		db.execSQL("create table family_members (id integer primary key autoincrement,"
				+ "server_id varchar,name varchar,age varchar,"
				+ "gender varchar,height varchar,"
				+ "head_path varchar,user_id varchar)");

		// propertyList is declared without a type, so SQLite gives that column no affinity and
		// stores each value exactly as it is bound.
		db.execSQL("create table cloth_table (id integer primary key autoincrement,"
				+ "clothesInfoId varchar,clothesInfoStatus varchar,clothesInfoImageUrl varchar,"
				+ "clothesInfoMaintenanceMode varchar,clothesMaintenanceCreatetime varchar,"
				+ "clothesInfoBelongId varchar,isBelongId varchar,"
				+ "clothesThumbnailOne varchar,clothesThumbnailTwo varchar,"
				+ "clothesGroupId varchar,wardrobeId varchar,iswardrobeId varchar,"
				+ "sysWardrobe varchar,familyMember varchar,clothesInfoImageHeight varchar,"
				+ "clothesInfoImageWidth varchar,propertyList,"
				+ "picLocalPath varchar,user varchar)");
		// 网络衣物
		db.execSQL("create table cloth_net_table (id integer primary key autoincrement,"
				+ "clothesInfoId varchar,clothesInfoStatus varchar,clothesInfoImageUrl varchar,"
				+ "clothesInfoMaintenanceMode varchar,clothesMaintenanceCreatetime varchar,"
				+ "clothesInfoBelongId varchar,clothesThumbnailOne varchar,clothesThumbnailTwo varchar,"
				+ "clothesInfoImageHeight varchar,clothesInfoImageWidth varchar,clothesGroupId varchar,"
				+ "wardrobeId varchar,sysWardrobe varchar,familyMember varchar,"
				+ "propertyList varchar,user varchar)");
		// Seeds property_table. Each array element becomes a SysClothesProperty and is inserted
		// with bind arguments, so text containing quotes needs no escaping. Id, level and type are
		// read as ints, but their columns are varchar, so SQLite stores them as text.
		JSONArray json = null;
		try {
			json = new JSONArray(PublicUtils.jsonProperty);
			for (int i = 0; i < json.length(); i++) {
				SysClothesProperty model = new SysClothesProperty();
				// Each element is read as a string and parsed again as an object. An element that
				// is not an object, or that lacks one of the five keys, throws JSONException.
				JSONObject jso = new JSONObject(json.getString(i));
				model.setClothesPropertyId(jso.getInt("clothesPropertyId"));
				model.setClothesPropertyName(jso.getString("clothesPropertyName"));
				model.setClothesPropertyDesc(jso.getString("clothesPropertyDesc"));
				model.setClothesPropertyLevel(jso.getInt("clothesPropertyLevel"));
				model.setClothesPropertyType(jso.getInt("clothesPropertyType"));
				// A failing insert is logged and skipped, so the remaining properties are still
				// inserted.
				try {
					db.execSQL(
						"insert into property_table (clothesPropertyId," +
						"clothesPropertyName,clothesPropertyDesc,clothesPropertyLevel," +
						"clothesPropertyType) values (?,?,?,?,?)",
						new Object[] { model.getClothesPropertyId(),model.getClothesPropertyName(),
							model.getClothesPropertyDesc(),model.getClothesPropertyLevel(),
							model.getClothesPropertyType() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the loop: rows inserted before the bad element stay, later
			// elements are not added, and onCreate still returns normally, so all tables exist.
			e.printStackTrace();
		}
	}

	/**
	 * With this body empty, raising VERSION runs no schema change, and onCreate is not run again
	 * on an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
