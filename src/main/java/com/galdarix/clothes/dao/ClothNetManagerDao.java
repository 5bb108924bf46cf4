/*
 * Keeps a local SQLite copy of clothing records fetched from the server and reads it back, and
 * also works on a cloth_info table of locally entered clothes and a cloth_table read by wardrobe.
 * Server records enter through addCloth, which replaces the whole cloth_net_table. The
 * getClothInfoList readers rebuild ClothesInfo objects from those rows, parsing the wardrobe,
 * family member and property JSON that is stored as text. Each method opens a database from the
 * shared DBOpenHelper and closes it on its normal path, so no handle stays open between calls.
 */
package com.galdarix.clothes.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.model.ClothModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.value.StaticValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端服装数据的本地存取
 */
public class ClothNetManagerDao extends ContextWrapper {

	/**
	 * Handle used by the writing methods between opening and closing. The readers use their own
	 * local handle instead, so this field holds no open database between calls.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept so getClothInfoListSize can build a PropertyDao on the same Context this DAO was
	 * created with.
	 */
	private Context context = null;

	/**
	 * Built once in the constructor. Every method gets a new database from it rather than keeping
	 * one open.
	 */
	private DBOpenHelper helper;

	/**
	 * The Context is passed both to ContextWrapper and to DBOpenHelper, so the helper works on the
	 * same application database files.
	 */
	public ClothNetManagerDao(Context base) {
		super(base);
		this.context = base;
		helper = new DBOpenHelper(context);
	}

	/**
	 * 服务器拿到数据本地化一下
	 * 
	 * @param list
	 * @return
	 */
	public boolean addCloth(List<ClothesInfo> list ) {
		// Stays true unless an insert or the loop itself throws. An empty list therefore still
		// returns true, with the table left empty.
		boolean bol = true;
		db = helper.getWritableDatabase();
		// Clears every row for every user before inserting, so after a successful call the table
		// holds exactly the given list. The delete runs outside the try, so it has already
		// happened even if the inserts fail.
		db.execSQL("delete from cloth_net_table");
		// No transaction wraps the inserts, so on failure the rows inserted before the failing one
		// stay in the table. A null list throws inside the try and gives false after the table has
		// been emptied.
		try {
			for (ClothesInfo model : list) {
				Log.e("clothlog", "family === "+model.getFamilyJson() );
				// The sixteen placeholders follow the column list in order. The wardrobe, family
				// member and property values go in as JSON text, which the readers below parse
				// back with the same key names.
				db.execSQL(
						"insert into cloth_net_table (clothesInfoId,clothesInfoStatus,clothesInfoImageUrl,clothesInfoMaintenanceMode,clothesMaintenanceCreatetime,clothesInfoBelongId,clothesThumbnailOne,clothesThumbnailTwo,clothesInfoImageHeight,clothesInfoImageWidth,clothesGroupId,wardrobeId,sysWardrobe,familyMember,propertyList,user) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { model.getClothesInfoId(),
								model.getClothesInfoStatus(),
								model.getClothesInfoImageUrl(),
								model.getClothesInfoMaintenanceMode(),
								model.getClothesMaintenanceCreatetime(),
								model.getClothesInfoBelongId(),
								model.getClothesThumbnailOne(),
								model.getClothesThumbnailTwo(),
								model.getClothesInfoImageHeight(),
								model.getClothesInfoImageWidth(),
								model.getClothesGroupId(),
								model.getWardrobeId(), model.getWardrobeJson(),
								model.getFamilyJson(),
								model.getPropertyJson(), model.getUser()});
			}

			db.close();
		} catch (Exception e) {
			// The database is closed on this path too, so the helper can open it again on the next
			// call.
			e.printStackTrace();
			db.close();
			bol = false;
		}

		return bol;

	}
	
	/**
	 * 删除本地缓存的表
	 * @param userId
	 */
	public void deleteByUserId(String userId) {

		
		db = helper.getWritableDatabase();
		// Also removes every row whose user is the text '-1', whichever userId is given.
		// String.valueOf turns a null userId into the text "null", which then only matches rows
		// stored with that value.
		db.execSQL("delete from cloth_net_table "
				+ " where user=? or user='-1'", new Object[] { String.valueOf(userId) });
		db.close();

	}
	
	/**
	 * 用户删除了单个成员所引起的操作
	 * @param memberId
	 */
	public void deleteByLocalMemberId(String memberId) {

		
		db = helper.getWritableDatabase();
		// Only rows with isBelongId equal to '0' are removed, so records of the same member with
		// any other isBelongId value stay cached.
		db.execSQL("delete from cloth_net_table "
				+ " where clothesInfoBelongId=? and isBelongId='0'", new Object[] { String.valueOf(memberId) });
		db.close();

	}
	
	/**
	 * 按id删除缓存的记录
	 * @param id
	 */
	public boolean deleteByWardrobeId(String id) {
		// Set to true only after the delete and close succeed. Any exception is swallowed and
		// leaves false, without closing the database.
		boolean flag = false;
		
		db = helper.getWritableDatabase();
		try {
			// Matches the row's id column, not wardrobeId, and only when iswardrobeId is '0'.
			db.execSQL("delete from cloth_net_table "
					+ " where id=? and iswardrobeId='0'", new Object[] { String.valueOf(id) });
			db.close();
			flag = true;
		} catch (Exception e) {
		}
	
		return flag;

	}
	
	
	/**
	 * 
	 * 把本地储存的服装列表返回出来
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public ArrayList<ClothesInfo> getClothInfoList(String user,String owner) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();

		ClothesInfo model = null;
		SysWardrobe sysModel=null;
		FamilyMember fm = null;
		// The local handle shadows the db field, so this reader does not touch the handle used by
		// the writing methods.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		// A null or empty owner returns every cached row of the user. Any other owner also filters
		// on clothesInfoBelongId, compared as text.
		if(owner==null||"".equals(owner)) {
			cursor = db.rawQuery("select * from cloth_net_table  where user=?",
					new String[] { String.valueOf(user) });
		}else {
			cursor = db.rawQuery("select * from cloth_net_table  where user=?"
					+ " and clothesInfoBelongId=?", new String[] { String.valueOf(user), String.valueOf(owner) });
		}
		
		// One ClothesInfo is built per row, and it is added even when its JSON columns fail to
		// parse.
		while (cursor.moveToNext()) {
			model = new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoId")));
			model.setClothesInfoStatus(cursor.getInt(cursor
					.getColumnIndex("clothesInfoStatus")));
			model.setClothesInfoImageUrl(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor
					.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor
					.getColumnIndex("clothesMaintenanceCreatetime")));
			model.setClothesInfoBelongId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoBelongId")));
			model.setClothesThumbnailOne(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailTwo")));
			model.setClothesInfoImageHeight(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesGroupId(cursor.getString(cursor
					.getColumnIndex("clothesGroupId")));
			model.setWardrobeId(cursor.getInt(cursor
					.getColumnIndex("wardrobeId")));
			// Any JSONException stops the parsing of this row at that point. Fields after the
			// failing step stay unset, including name, time, the property list and user, but the
			// model is still added below.
			try {
				JSONObject json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("sysWardrobe")));
				sysModel =new SysWardrobe();
				// getInt and getString throw JSONException when a key is missing, so every key
				// listed here must be present in the stored JSON.
				sysModel.setSysWardrobeId(json.getInt("sysWardrobeId"));
				sysModel.setSysWardrobeName(json.getString("sysWardrobeName"));
				sysModel.setSysWardrobeCapacity(json.getInt("sysWardrobeCapacity"));
				sysModel.setSysWardrobeStatus(json.getInt("sysWardrobeStatus"));
				sysModel.setAppuserId(json.getInt("appuserId"));
				model.setSysWardrobe(sysModel);
				 json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("familyMember")));
				 fm = new FamilyMember();
				fm.setFamilyMemberId(json.getInt("familyMemberId"));
				fm.setFamilyMemberName(json.getString("familyMemberName"));
				fm.setFamilyUserId(json.getInt("familyUserId"));
				model.setFamilyMember(fm);
				JSONArray jsonProperty = new JSONArray (cursor.getString(cursor
						.getColumnIndex("propertyList")));
				  // Holds the parsed properties in the order of the stored array. name is built up
				  // from the level 1 and level 2 names.
				  List<SysClothesProperty> listP = new ArrayList<SysClothesProperty>();
				  String name = "";
				  for (int i = 0; i < jsonProperty.length(); i++) {
					  // Each element is read as a string and parsed again as an object.
					  json = new JSONObject(jsonProperty.getString(i));
					  SysClothesProperty m=new SysClothesProperty();
					  m.setClothesPropertyId(json.getInt("clothesPropertyId"));
					  m.setClothesPropertyName(json.getString("clothesPropertyName"));
					  m.setClothesPropertyLevel(json.getInt("clothesPropertyLevel"));
					  m.setClothesPropertyStatus(json.getInt("clothesPropertyStatus"));
					  m.setClothesPropertyType(json.getInt("clothesPropertyType"));
					  // A level 8 property's name is turned into a day count. "7天" drops the last
					  // character and gives "7". "3个月" drops the last two characters and gives
					  // 3*30 = "90". "一年" gives 365 days. Any other name is used unchanged.
					  if(m.getClothesPropertyLevel() == 8) {
						  String time = m.getClothesPropertyName();
						  if(time.contains("天")) {
							  time = time.substring(0, time.length()-1);
						  }else if("一年".equals(time)) {
							  time = "365";
						  }else if(time.contains("个月")) {
							  time = time.substring(0, time.length()-2);
							  if(time!=null&&!"".equals(time)) {
								  // A non-numeric prefix gives no day count, as an empty one does.
								  try {
									  time = new StringBuilder().append(Integer.parseInt(time)*30).toString();
								  } catch (NumberFormatException e) {
									  time = "";
								  }
							  }
						  }
						  // An empty result, such as a name that is only "天" or a "个月" name with
						  // no number, leaves the model's time unset.
						  if(time!=null&&!"".equals(time)) {
							  model.setTime(time);
						  }
						 
					  }
					  // Level 1 and level 2 names are joined in array order, with no separator.
					  // For example "红色" at level 1 then "衬衫" at level 2 gives "红色衬衫". Names equal
					  // to StaticValue.no_has are skipped.
					  if(m.getClothesPropertyLevel() == 1&&!StaticValue.no_has.equals(m.getClothesPropertyName())) {
						  name = name + m.getClothesPropertyName();
					  }
					  if(m.getClothesPropertyLevel() == 2&&!StaticValue.no_has.equals(m.getClothesPropertyName())) {
						  name = name + m.getClothesPropertyName();
					  }
					  listP.add(m);
				  }
				  // When no level 1 or level 2 name is used, for example when every such name
				  // equals StaticValue.no_has, the name falls back to "未知".
				  if(name == null||"".equals(name)) {
					  name = "未知";
				  }
				model.setName(name);
				model.setSysClothesPropertieList(listP);
				model.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every row returned from this table is marked with flag true.
			model.setFlag(true);
			list.add(model);
		}
		// The cursor is closed before the database so the query resources are released first.
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 
	 * 把本地储存的服装列表返回出来
	 * 
	 * @return
	 */
	public ArrayList<ClothesInfo> getClothInfoListSize(String id) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();

		ClothesInfo model = null;

		// Reads cloth_table, not cloth_net_table, matching wardrobeId as text.
		SQLiteDatabase db = helper.getWritableDatabase();
		// Each property id in a row is looked up through this PropertyDao, which gets the same
		// Context.
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor = db.rawQuery("select * from cloth_table where wardrobeId=?",
				new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			model = new ClothesInfo();
			// The row's id column is stored as clothesInfoId, because this table has no
			// clothesInfoId column.
			model.setClothesInfoId(cursor.getInt(cursor
					.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor
					.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor
					.getColumnIndex("clothesInfoMaintenanceMode")));
			String propertyList = cursor.getString(cursor
					.getColumnIndex("propertyList"));
			// The raw comma-separated text is kept on the model as well as being resolved into
			// property objects below.
			model.setPropertyList(propertyList);

			// A null or empty propertyList leaves the property list of the model empty.
			String[] data = (propertyList == null || "".equals(propertyList)) ? new String[0] : propertyList.split(",");
			// Each id becomes one lookup, in order. For example "3,5" calls
			// getPropertyModelId("3") and then getPropertyModelId("5") and appends both results.
			for (int i = 0; i < data.length; i++) {
				model.getSysClothesPropertieList().add(
						pDao.getPropertyModelId(data[i]));
			}

			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 删除某某一件衣服
	 */
	public boolean deleteCloth(ClothModel model) {
		// Starts as true, so the result is true even when no row matches the id. Only an exception
		// gives false.
		boolean flag=true;
		db=helper.getWritableDatabase();
		try {
				String where = "id=?";
	            String[] whereValue ={String.valueOf(model.id)};		            
	            // Deletes from cloth_info by the model's id. cloth_net_table is not changed.
	            db.delete("cloth_info", where, whereValue);			
	            db.close();
		}catch(Exception ex) {
			flag=false;
			db.close();
		}
		return flag;	
	}
	
	/**
	 * 修改一条数据
	 */
	public boolean upDataCloth(ClothModel model){  
		boolean flag=true;
		db=helper.getWritableDatabase();
		try {	
			// Every listed column is overwritten with the model's current value, so fields left
			// unset on the model also replace the stored ones. id is used only to pick the row.
			ContentValues cv = new ContentValues(); 
			cv.put("server_id", model.server_id);
			cv.put("name", model.name);
			cv.put("is_submit", model.is_submit);
			cv.put("brand",model.brand);
			cv.put("type",model.type);
			cv.put("style",model.style);
			cv.put("material", model.material);
			cv.put("owner", model.owner);
			cv.put("season", model.season);
			cv.put("keep_type", model.keep_type);
			cv.put("keep_articles", model.keep_articles);
			cv.put("keep_time", model.keep_time);
			cv.put("keep_status", model.keep_status);
			cv.put("cloth_image", model.cloth_image);
			cv.put("parent_id", model.parent_id);
			String where = "id=?";
			String[] whereValue = { String.valueOf(model.id) };
			// Like deleteCloth, this returns true even if no row had that id, because the row
			// count from update is not checked.
			db.update("cloth_info", cv, where, whereValue);
			db.close();
		} catch (Exception e) {
			db.close();
			flag=false;
		}		
		return flag;
	}
	
	/**
	 * Sets only clothesMaintenanceCreatetime on every cached server row whose clothesInfoId
	 * matches. Both values are bound as text.
	 */
	public boolean upDataClothInfo(ClothesInfo info) {
		boolean flag = false;
		db=helper.getWritableDatabase();
		Log.e("clothlog", "info.getClothesInfoId() == "+info.getClothesInfoId());
		try {
			String sql = "update cloth_net_table  set clothesMaintenanceCreatetime=?"
					 + " where clothesInfoId=?" ; 
			// execSQL does not report how many rows changed, so the result is true whenever the
			// statement runs, even if no row matched.
			db.execSQL(sql, new Object[] { String.valueOf(info.getClothesMaintenanceCreatetime()),
					String.valueOf(info.getClothesInfoId()) });
			db.close();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
		}		
		return flag;
	}
	
	/**
	 * 获取衣柜中的服装
	 * 
	 * @return
	 */
	public ArrayList<ClothModel> getClothInfo(String owner) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// String.valueOf turns a null owner into the text "null", so only rows stored with that
		// value match.
		Cursor cursor = db.rawQuery(
				"select * from cloth_info where owner=?", new String[] { String.valueOf(owner) });
		ClothModel model = null;
		while (cursor.moveToNext()) {
			model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			// The name is read by position, column 3, not by column name, so it depends on the
			// column order of cloth_info. The other fields are read by name.
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			Log.e("clothlog", "owner == " + model.owner);
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			model.keep_type = cursor.getString(cursor
					.getColumnIndex("keep_type"));
			model.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			model.keep_articles = cursor.getString(cursor
					.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor
					.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor
					.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor
					.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获取衣柜中的服装(衣柜)
	 * 
	 * @return
	 */
	public ArrayList<ClothModel> getClothInfoByWardrobe(int id) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The int id is written straight into the SQL text as a quoted literal and compared with
		// parent_id.
		Cursor cursor = db.rawQuery(
				"select * from cloth_info where parent_id='" + id + "'",
				null);
		ClothModel model = null;
		while (cursor.moveToNext()) {
			model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			Log.e("clothlog", "owner == " + model.owner);
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			model.keep_type = cursor.getString(cursor
					.getColumnIndex("keep_type"));
			model.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			model.keep_articles = cursor.getString(cursor
					.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor
					.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor
					.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor
					.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获取特定款式服装
	 * 
	 * @return
	 */
	public ArrayList<ClothModel> getClothSearch(String style, String material,
			String owner, String season) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		ClothModel model = null;

		SQLiteDatabase db = helper.getWritableDatabase();
		// All four values must match exactly. There is no wildcard, and a null argument becomes
		// the text "null" through String.valueOf.
		Cursor cursor = db.rawQuery("select * from cloth_info where style=?"
				+ " and material=? and owner=? and season=?",
				new String[] { String.valueOf(style), String.valueOf(material),
						String.valueOf(owner), String.valueOf(season) });

		while (cursor.moveToNext()) {
			model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			// Unlike the two readers above, this one does not read parent_id, so it keeps the
			// ClothModel default.
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			Log.e("clothlog", "owner == " + model.owner);
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			model.keep_type = cursor.getString(cursor
					.getColumnIndex("keep_type"));
			model.keep_articles = cursor.getString(cursor
					.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor
					.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor
					.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor
					.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 获取网端查出的衣柜中服装
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public ArrayList<ClothesInfo> getClothInfoListByWardrobe(String user,String id) {
		// Parses the same JSON columns as getClothInfoList but builds no name or time, and never
		// reads clothesMaintenanceCreatetime, so those fields stay unset on the returned models.
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();

		ClothesInfo model = null;
		SysWardrobe sysModel=null;
		FamilyMember fm = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		// Both user and wardrobeId are bound as text and must both match.
		cursor = db.rawQuery("select * from cloth_net_table  where user=?"
					+ " and wardrobeId=?", new String[] { String.valueOf(user), String.valueOf(id) });
			
		
		while (cursor.moveToNext()) {
			model = new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoId")));
			model.setClothesInfoStatus(cursor.getInt(cursor
					.getColumnIndex("clothesInfoStatus")));
			model.setClothesInfoImageUrl(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor
					.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesInfoBelongId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoBelongId")));
			model.setClothesThumbnailOne(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailTwo")));
			model.setClothesInfoImageHeight(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesGroupId(cursor.getString(cursor
					.getColumnIndex("clothesGroupId")));
			model.setWardrobeId(cursor.getInt(cursor
					.getColumnIndex("wardrobeId")));
			// A JSONException leaves the rest of this row's fields unset, including user, but the
			// model is still added.
			try {
				JSONObject json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("sysWardrobe")));
				sysModel =new SysWardrobe();
				sysModel.setSysWardrobeId(json.getInt("sysWardrobeId"));
				sysModel.setSysWardrobeName(json.getString("sysWardrobeName"));
				sysModel.setSysWardrobeCapacity(json.getInt("sysWardrobeCapacity"));
				sysModel.setSysWardrobeStatus(json.getInt("sysWardrobeStatus"));
				sysModel.setAppuserId(json.getInt("appuserId"));
				model.setSysWardrobe(sysModel);
				 json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("familyMember")));
				 fm = new FamilyMember();
				fm.setFamilyMemberId(json.getInt("familyMemberId"));
				fm.setFamilyMemberName(json.getString("familyMemberName"));
				fm.setFamilyUserId(json.getInt("familyUserId"));
				model.setFamilyMember(fm);
				JSONArray jsonProperty = new JSONArray (cursor.getString(cursor
						.getColumnIndex("propertyList")));
				  List<SysClothesProperty> listP = new ArrayList<SysClothesProperty>();
				  for (int i = 0; i < jsonProperty.length(); i++) {
					  json = new JSONObject(jsonProperty.getString(i));
					  SysClothesProperty m=new SysClothesProperty();
					  m.setClothesPropertyId(json.getInt("clothesPropertyId"));
					  m.setClothesPropertyName(json.getString("clothesPropertyName"));
					  m.setClothesPropertyLevel(json.getInt("clothesPropertyLevel"));
					  m.setClothesPropertyStatus(json.getInt("clothesPropertyStatus"));
					  m.setClothesPropertyType(json.getInt("clothesPropertyType"));
					  listP.add(m);
				  }
				model.setSysClothesPropertieList(listP);
				
				
				
				model.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			model.setFlag(true);
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * 按保养方式获取网端服装，只保留带有6、7、8级属性的
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	public ArrayList<ClothesInfo> getClothInfoListByCode(String user,String code) {
		// Keeps only cached rows of the user with the given maintenance mode that carry at least
		// one property of level 6, 7 or 8.
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();

		ClothesInfo model = null;
		SysWardrobe sysModel=null;
		FamilyMember fm = null;
		// Reset for each row, so a row is kept only because of its own properties.
		boolean flag = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		cursor = db.rawQuery("select * from cloth_net_table  where user=?"
					+ " and clothesInfoMaintenanceMode=?", new String[] { String.valueOf(user), String.valueOf(code) });
			
		
		while (cursor.moveToNext()) {
			flag = false;
			model = new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoId")));
			model.setClothesInfoStatus(cursor.getInt(cursor
					.getColumnIndex("clothesInfoStatus")));
			model.setClothesInfoImageUrl(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor
					.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesInfoBelongId(cursor.getInt(cursor
					.getColumnIndex("clothesInfoBelongId")));
			model.setClothesThumbnailOne(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor
					.getColumnIndex("clothesThumbnailTwo")));
			model.setClothesInfoImageHeight(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor
					.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesGroupId(cursor.getString(cursor
					.getColumnIndex("clothesGroupId")));
			model.setWardrobeId(cursor.getInt(cursor
					.getColumnIndex("wardrobeId")));
			try {
				JSONObject json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("sysWardrobe")));
				sysModel =new SysWardrobe();
				sysModel.setSysWardrobeId(json.getInt("sysWardrobeId"));
				sysModel.setSysWardrobeName(json.getString("sysWardrobeName"));
				sysModel.setSysWardrobeCapacity(json.getInt("sysWardrobeCapacity"));
				sysModel.setSysWardrobeStatus(json.getInt("sysWardrobeStatus"));
				sysModel.setAppuserId(json.getInt("appuserId"));
				model.setSysWardrobe(sysModel);
				 json = new JSONObject(cursor.getString(cursor
						.getColumnIndex("familyMember")));
				 fm = new FamilyMember();
				fm.setFamilyMemberId(json.getInt("familyMemberId"));
				fm.setFamilyMemberName(json.getString("familyMemberName"));
				fm.setFamilyUserId(json.getInt("familyUserId"));
				model.setFamilyMember(fm);
				JSONArray jsonProperty = new JSONArray (cursor.getString(cursor
						.getColumnIndex("propertyList")));
				  List<SysClothesProperty> listP = new ArrayList<SysClothesProperty>();
				  for (int i = 0; i < jsonProperty.length(); i++) {
					  json = new JSONObject(jsonProperty.getString(i));
					  SysClothesProperty m=new SysClothesProperty();
					  m.setClothesPropertyId(json.getInt("clothesPropertyId"));
					  m.setClothesPropertyName(json.getString("clothesPropertyName"));
					  m.setClothesPropertyLevel(json.getInt("clothesPropertyLevel"));
					  m.setClothesPropertyStatus(json.getInt("clothesPropertyStatus"));
					  m.setClothesPropertyType(json.getInt("clothesPropertyType"));
					  Log.e("clothlog", "Level === "+m.getClothesPropertyLevel());
					  // For example, a row whose properties have levels 1, 2 and 7 is kept, while
					  // one with levels 1 and 2 only is dropped.
					  if(m.getClothesPropertyLevel() == 6 ||m.getClothesPropertyLevel() == 7
							  || m.getClothesPropertyLevel() == 8) {
						  flag = true;
					  }
					  listP.add(m);
				  }
				model.setSysClothesPropertieList(listP);
				model.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
			} catch (JSONException e) {
				// If parsing fails before any qualifying property is read, flag stays false and
				// the row is dropped. If it fails after one was read, the row is kept with the
				// fields parsed up to that point.
				e.printStackTrace();
			}
			model.setFlag(true);
			// Every model that passes this filter gets state 1, which the other readers never set.
			model.setState(1);
			if(flag) {
				list.add(model);
			}
			
		}
		cursor.close();
		db.close();
		return list;
	}
}
