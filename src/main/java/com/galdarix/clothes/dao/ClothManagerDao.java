/*
 * Reads and writes clothing records in the SQLite tables cloth_table and cloth_info, opened
 * through DBOpenHelper. Every method opens the database, runs its statements or query, and closes
 * it again, keeping the handle in the shared field db, which the next call replaces. The
 * cloth_table readers turn each row into a ClothesInfo, split the comma-separated propertyList
 * into property ids and resolve each one through a fresh PropertyDao. Several readers also attach
 * the owning FamilyMember through FamilyMemberDao and the SysWardrobe through LocalWardrobeDao,
 * with the lookup chosen by the isBelongId and iswardrobeId flags. The write methods insert a row,
 * update chosen columns by id, or delete by id, user, member or wardrobe.
 */
package com.galdarix.clothes.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.model.ClothAddModel;
import com.galdarix.clothes.model.ClothModel;
import com.galdarix.clothes.service.model.ClothesInfo;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;
import com.galdarix.clothes.utl.PublicUtils;
import com.galdarix.clothes.value.StaticValue;

import java.util.ArrayList;
import java.util.List;

public class ClothManagerDao extends ContextWrapper {
	/**
	 * Opens the database at the start of every method; each method closes what it opened before
	 * returning normally.
	 */
	private DBOpenHelper helper;
	/**
	 * Reassigned by every method, so it holds only the handle of the call in progress.
	 */
	private SQLiteDatabase db;
	private Context context = null;
	/**
	 * Resolves the owner of a cloth_table row from clothesInfoBelongId when isBelongId is 0 or 1.
	 */
	private FamilyMemberDao fmd;
	/**
	 * Resolves the wardrobe of a cloth_table row from wardrobeId when iswardrobeId is 0 or 1.
	 */
	private LocalWardrobeDao lwd;
	/**
	 * The base context is also kept in context, because each query builds its own PropertyDao from
	 * it.
	 */
	public ClothManagerDao(Context base) {
		super(base);
		context = base;
		helper = new DBOpenHelper(context);
		fmd = new FamilyMemberDao(context);
		lwd = new LocalWardrobeDao(context);
	}

	/**
	 * Inserts one cloth_table row with positional parameters, so the column list in the SQL and
	 * the order of the Object array must stay aligned. Returns false only when execSQL throws. The
	 * database is closed on both paths.
	 */
	public boolean addCloth(ClothAddModel model) {
		db = helper.getWritableDatabase();
		boolean flag = true;
		// State 2 replaces the caller's belongId with "-1" on the model itself, so the caller sees
		// the change. For example, state 2 with belongId "12" stores "-1" in clothesInfoBelongId
		// and 2 in isBelongId.
		switch (model.state) {
		case 2:
			model.belongId = "-1";
			break;

		default:
			break;
		}
		// The same rule applies to the wardrobe: stateWardrobe 2 stores wardrobeId "-1".
		switch (model.stateWardrobe) {
		case 2:
			model.wardrobeId = "-1";
			break;

		default:
			break;
		}
		try {
			db.execSQL(
					"insert into cloth_table (clothesInfoImageUrl,clothesInfoMaintenanceMode,clothesMaintenanceCreatetime,clothesInfoBelongId,isBelongId,clothesThumbnailOne,clothesThumbnailTwo,wardrobeId,iswardrobeId,clothesInfoImageHeight,clothesInfoImageWidth,propertyList,user) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { model.clothesImage,
							model.maintenanceModeId,
							model.clothesMaintenanceCreatetime, model.belongId,
							model.state, model.clothesThumbnailOne,
							model.clothesThumbnailTwo, model.wardrobeId,
							model.stateWardrobe, model.clothesImageHeight,
							model.clothesImageWidth, model.propertyList,
							model.appUserId });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			db.close();
		}
		return flag;
	}

	/**
	 * Also removes rows whose user is '-1'. These are the same rows that getClothInfoList(String)
	 * returns alongside the user's own rows. There is no return value, and an exception from
	 * execSQL reaches the caller.
	 */
	public void deleteByUserId(String userId){
		db = helper.getWritableDatabase();
		db.execSQL(
				"delete from cloth_table  where user=? or user='-1'", new Object[] { String.valueOf(userId) });
		db.close();
	}
	
	/**
	 * Only rows with isBelongId '0' match. The readers resolve the owners of those rows through
	 * getMemberById.
	 */
	public void deleteByLocalMemberId(String memberId){
		db = helper.getWritableDatabase();
		db.execSQL(
				"delete from cloth_table  where clothesInfoBelongId=? and isBelongId='0'", new Object[] { String.valueOf(memberId) });
		db.close();
	}
	
	/**
	 * Returns true when the delete runs without an exception. Deletes the clothes of the local
	 * wardrobe with this id: the filter uses the wardrobeId column together with iswardrobeId '0'.
	 */
	public boolean deleteByWardrobeId(String id){
		boolean flag=false;
		db = helper.getWritableDatabase();
		try {
			db.execSQL(
					"delete from cloth_table  where wardrobeId=? and iswardrobeId='0'", new Object[] { String.valueOf(id) });
			db.close();
			flag=true;
		} catch (Exception e) {
			
		}
		return flag;
	}
	
	/**
	 * Returns the user's rows plus every row whose user is '-1', each with its resolved
	 * properties. Owner, wardrobe, name and time are not set here. The cursor and the database are
	 * both closed before the list is returned.
	 */
	public ArrayList<ClothesInfo> getClothInfoList(String user) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();
		db = helper.getWritableDatabase();
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor = db.rawQuery(
				"select * from cloth_table where user=? or user='-1'", new String[] { String.valueOf(user) });
		while(cursor.moveToNext()){
			ClothesInfo model=new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor.getColumnIndex("clothesMaintenanceCreatetime")));
			String str=cursor.getString(cursor.getColumnIndex("propertyList"));
			model.setPropertyList(str);
			model.setState(cursor.getInt(cursor.getColumnIndex("isBelongId")));
			model.setStateWardrobe(cursor.getInt(cursor.getColumnIndex("iswardrobeId")));
			// A null or empty propertyList gives an empty array, so the property list stays empty.
			// String.split drops trailing empty strings, so a stored "3,5," yields the ids "3" and
			// "5".
			String[] data=(str==null||"".equals(str))?new String[0]:str.split(",");
			for (int i = 0; i < data.length; i++) {
				model.getSysClothesPropertieList().add(pDao.getPropertyModelId(data[i]));
			}
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * With an empty or null owner, this returns only the user's rows, without the '-1' rows.
	 * Otherwise it also requires clothesInfoBelongId to equal owner. Each row additionally gets a
	 * display name, a care time in days, its owner and its wardrobe.
	 */
	public ArrayList<ClothesInfo> getClothInfoList(String user,String owner) {
		Log.e("liub", "owner == "+owner);
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();
		db = helper.getWritableDatabase();
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor;
		if(owner==null||"".equals(owner)){
			cursor = db.rawQuery(
					"select * from cloth_table where user=?", new String[] { String.valueOf(user) });
		}else{
			cursor = db.rawQuery(
					"select * from cloth_table where clothesInfoBelongId=? and user=?", new String[] { owner, String.valueOf(user) });
		}
		while(cursor.moveToNext()){
			ClothesInfo model=new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor.getColumnIndex("clothesMaintenanceCreatetime")));
			String str=cursor.getString(cursor.getColumnIndex("propertyList"));
			model.setPropertyList(str);
			model.setState(cursor.getInt(cursor.getColumnIndex("isBelongId")));
			model.setStateWardrobe(cursor.getInt(cursor.getColumnIndex("iswardrobeId")));
			// Properties are read in list order. Level 1 and level 2 names are appended to name
			// unless they equal StaticValue.no_has. For example, a level-1 "A" followed by a
			// level-2 "B" gives "AB". When propertyList is empty, no name is set on the model at
			// all.
			if(str!=null&&!"".equals(str)){
				String name = "";
				
				String[] data=str.split(",");
				SysClothesProperty sys;
				for (int i = 0; i < data.length; i++) {
					sys = null;
					sys=pDao.getPropertyModelId(data[i]);
					// The raw level-8 name is stored first, so it stays as the time whenever the
					// conversion below produces an empty string.
					if(sys!=null&&sys.getClothesPropertyLevel()==8){
						model.setTime(sys.getClothesPropertyName());
					}
					if(sys!=null&&sys.getClothesPropertyLevel()==1){
						if(!StaticValue.no_has.equals(sys.getClothesPropertyName())){
							name+=sys.getClothesPropertyName();
						}
					}
					if(sys!=null&&sys.getClothesPropertyLevel()==2){
						if(!StaticValue.no_has.equals(sys.getClothesPropertyName())){
							name+=sys.getClothesPropertyName();
						}
					}
					// A null lookup result is still added, so the list has one entry per id in
					// propertyList.
					model.getSysClothesPropertieList().add(sys);
					// level 8 holds the care interval, converted to days
					if(sys!=null&&sys.getClothesPropertyLevel()==8){
						String temp=sys.getClothesPropertyName();
						// "天" is checked before "个月", so a name ending in days keeps its number as
						// is: "3天" becomes "3". "一年" counts as 365 days. Any other name keeps the
						// raw name set above.
						if(temp.contains("天")){
							temp=temp.substring(0,temp.length()-1);
						}else if("一年".equals(temp)){
							temp="365";
						}else{
							if(temp.contains("个月")){
								temp=temp.substring(0,temp.length()-2);
								// Strips the two-character month suffix and counts a month as 30
								// days, so "2个月" becomes "60". A prefix that is not an integer
								// counts as an empty remainder.
								if(temp!=null&&!"".equals(temp)){
									try {
										temp = ""+Integer.parseInt(temp)*30;
									} catch (NumberFormatException e) {
										temp = "";
									}
								}
							}
						}
						if(temp!=null&&!"".equals(temp)){
							model.setTime(temp);
						}
					}
				}
				// A row whose properties include no usable level-1 or level-2 name is named "未知".
				if(name==null||"".equals(name)){
					name = "未知";
				}
				model.setName(name);
			}
			FamilyMember fm = null;
			Log.e("liub", "model.getState() == "+model.getState());
			// isBelongId 0 looks the owner up with getMemberById and 1 with getFamilyMember. Any
			// other value takes the shared PublicUtils.familyMember. A null result leaves the
			// model's member unset.
			if(model.getState() == 0){
				fm = fmd.getMemberById(""+model.getClothesInfoBelongId());
			}else if(model.getState() == 1){
				fm = fmd.getFamilyMember(""+model.getClothesInfoBelongId());
			}else{
				fm = PublicUtils.familyMember;
			}
			if(fm!=null){
				model.setFamilyMember(fm);
			}
			
			SysWardrobe sys = null;
			// The wardrobe follows the same rule: iswardrobeId 0 uses getSysWardrobeById, 1 uses
			// getSysWardrobe, and any other value takes PublicUtils.sysWardrobe.
			if(model.getStateWardrobe() == 0){
				sys = lwd.getSysWardrobeById(""+model.getWardrobeId());
			}else if(model.getStateWardrobe() == 1){
				sys = lwd.getSysWardrobe(""+model.getWardrobeId());
			}else{
				sys = PublicUtils.sysWardrobe;
			}
			
			if(sys!=null){
				model.setSysWardrobe(sys);
			}
			// Every returned item starts with its flag cleared.
			model.setFlag(false);
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Filters on maintenance mode and user. A row is returned only if at least one of its
	 * properties has level 6, 7 or 8. For example, the properties "3,7" with levels 1 and 6
	 * qualify, while levels 1 and 2 alone do not.
	 */
	public ArrayList<ClothesInfo> getClothInfoListByCode(String user,String code) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();
		db = helper.getWritableDatabase();
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor = db.rawQuery(
				"select * from cloth_table where clothesInfoMaintenanceMode=? and user=?", new String[] { String.valueOf(code), String.valueOf(user) });
		while(cursor.moveToNext()){
			boolean flag = false;
			ClothesInfo model=new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor.getColumnIndex("clothesMaintenanceCreatetime")));
			String str=cursor.getString(cursor.getColumnIndex("propertyList"));
			model.setPropertyList(str);
			model.setState(cursor.getInt(cursor.getColumnIndex("isBelongId")));
			model.setStateWardrobe(cursor.getInt(cursor.getColumnIndex("iswardrobeId")));
			// An empty or null propertyList has no care property, so the cloth is not returned.
			String[] data=(str==null||"".equals(str))?new String[0]:str.split(",");
			for (int i = 0; i < data.length; i++) {
				SysClothesProperty m=pDao.getPropertyModelId(data[i]);
				// One care-level property anywhere in the list is enough to keep the row.
				if(m.getClothesPropertyLevel()==6||m.getClothesPropertyLevel()==7||m.getClothesPropertyLevel()==8){
					flag = true;
				}
				model.getSysClothesPropertieList().add(m);
			}
			FamilyMember fm = null;
			if(model.getState() == 0){
				fm = fmd.getMemberById(""+model.getClothesInfoBelongId());
			}else if(model.getState() == 1){
				fm = fmd.getFamilyMember(""+model.getClothesInfoBelongId());
			}
			// Unlike the other readers, this one falls back to PublicUtils.familyMember also when
			// the state 0 or 1 lookup finds nothing.
			if(fm==null){
				fm = PublicUtils.familyMember;
			}
			if(fm!=null){
				model.setFamilyMember(fm);
			}
			SysWardrobe sys = null;
			if(model.getStateWardrobe() == 0){
				sys = lwd.getSysWardrobeById(""+model.getWardrobeId());
			}else if(model.getStateWardrobe() == 1){
				sys = lwd.getSysWardrobe(""+model.getWardrobeId());
			}else{
				sys = PublicUtils.sysWardrobe;
			}
			if(sys!=null){
				model.setSysWardrobe(sys);
			}
			model.setFlag(false);
			// After the owner is resolved, state is reset to 0, so a returned model no longer
			// shows the stored isBelongId.
			model.setState(0);
			if(flag){
				list.add(model);
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * The filter uses wardrobeId and user but not iswardrobeId. Rows whose wardrobeId has the same
	 * number under different iswardrobeId values therefore all match.
	 */
	public ArrayList<ClothesInfo> getClothInfoListByWardrobe(String user,String wardrobeId) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();
		db = helper.getWritableDatabase();
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor = db.rawQuery(
				"select * from cloth_table where wardrobeId=? and user=?", new String[] { String.valueOf(wardrobeId), String.valueOf(user) });
		while(cursor.moveToNext()){
			ClothesInfo model=new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor.getColumnIndex("clothesMaintenanceCreatetime")));
			String str=cursor.getString(cursor.getColumnIndex("propertyList"));
			model.setPropertyList(str);
			model.setState(cursor.getInt(cursor.getColumnIndex("isBelongId")));
			model.setStateWardrobe(cursor.getInt(cursor.getColumnIndex("iswardrobeId")));
			// The properties are only resolved here. Unlike getClothInfoList(String, String), this
			// reader sets no name or time.
			if(str!=null&&!"".equals(str)){
				String[] data=str.split(",");
				for (int i = 0; i < data.length; i++) {
					model.getSysClothesPropertieList().add(pDao.getPropertyModelId(data[i]));
				}
			}
			FamilyMember fm = null;
			if(model.getState() == 0){
				fm = fmd.getMemberById(""+model.getClothesInfoBelongId());
			}else if(model.getState() == 1){
				fm = fmd.getFamilyMember(""+model.getClothesInfoBelongId());
			}else{
				// Same owner rule as getClothInfoList(String, String): flags other than 0 and 1
				// take the PublicUtils default.
				fm = PublicUtils.familyMember;
			}
			if(fm!=null){
				model.setFamilyMember(fm);
			}
			SysWardrobe sys = null;
			if(model.getStateWardrobe() == 0){
				sys = lwd.getSysWardrobeById(""+model.getWardrobeId());
			}else if(model.getStateWardrobe() == 1){
				sys = lwd.getSysWardrobe(""+model.getWardrobeId());
			}else{
				sys = PublicUtils.sysWardrobe;
			}
			
			if(sys!=null){
				model.setSysWardrobe(sys);
			}
			model.setFlag(false);
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Matches on wardrobeId alone, across every user. Only the stored columns and the resolved
	 * properties are filled. State, stateWardrobe, owner and wardrobe stay at the ClothesInfo
	 * defaults.
	 */
	public ArrayList<ClothesInfo> getClothInfoListSize(String id) {
		ArrayList<ClothesInfo> list = new ArrayList<ClothesInfo>();
		db = helper.getWritableDatabase();
		PropertyDao pDao = new PropertyDao(context);
		Cursor cursor = db.rawQuery(
				"select * from cloth_table where wardrobeId=?", new String[] { String.valueOf(id) });
		while(cursor.moveToNext()){
			ClothesInfo model=new ClothesInfo();
			model.setClothesInfoId(cursor.getInt(cursor.getColumnIndex("id")));
			model.setUser(cursor.getString(cursor.getColumnIndex("user")));
			model.setClothesInfoImageUrl(cursor.getString(cursor.getColumnIndex("clothesInfoImageUrl")));
			model.setClothesInfoImageHeight(cursor.getString(cursor.getColumnIndex("clothesInfoImageHeight")));
			model.setClothesInfoImageWidth(cursor.getString(cursor.getColumnIndex("clothesInfoImageWidth")));
			model.setClothesThumbnailOne(cursor.getString(cursor.getColumnIndex("clothesThumbnailOne")));
			model.setClothesThumbnailTwo(cursor.getString(cursor.getColumnIndex("clothesThumbnailTwo")));
			model.setWardrobeId(cursor.getInt(cursor.getColumnIndex("wardrobeId")));
			model.setClothesInfoBelongId(cursor.getInt(cursor.getColumnIndex("clothesInfoBelongId")));
			model.setClothesInfoMaintenanceMode(cursor.getInt(cursor.getColumnIndex("clothesInfoMaintenanceMode")));
			model.setClothesMaintenanceCreatetime(cursor.getString(cursor.getColumnIndex("clothesMaintenanceCreatetime")));
			String str=cursor.getString(cursor.getColumnIndex("propertyList"));
			model.setPropertyList(str);
			String[] data=(str==null||"".equals(str))?new String[0]:str.split(",");
			for (int i = 0; i < data.length; i++) {
				model.getSysClothesPropertieList().add(pDao.getPropertyModelId(data[i]));
			}
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Deletes by the row id taken from the model. Returns true when execSQL does not throw,
	 * whether or not a row matched.
	 */
	public boolean deleteCloth(ClothesInfo model) {
		boolean flag = false;
		db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from cloth_table where id=?", new Object[] { String.valueOf(model.getClothesInfoId()) });
			db.close();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Takes a comma-separated list of row ids. For each id, it sets clothesInfoMaintenanceMode to
	 * "0" and rewrites propertyList without its care properties. Returns true only if every id is
	 * processed without an exception. No transaction wraps the loop, so rows updated before a
	 * failure keep their changes.
	 */
	public boolean deleteClothByIds(String id) {
		boolean flag = false;
		db = helper.getWritableDatabase();
		PropertyDao pd = new PropertyDao(context);
		String[] ids = id.split(",");
		try {
			for (int i = 0; i < ids.length; i++) {
				String sql = "select propertyList from cloth_table where id=?";
				Cursor cursor = db.rawQuery(sql, new String[] { ids[i] });
				String property = "";
				String proTemp = "";
				// If the id matches no row, property stays "". The later update then changes only
				// the mode, and it touches no row at all.
				while(cursor.moveToNext()){
					property = cursor.getString(cursor.getColumnIndex("propertyList"));
				}
				
				// drop the care properties (levels 6, 7 and 8) and keep the rest
				if(property!=null&&!"".equals(property)){
					String[] propertyList = property.split(",");
					int k = 0;
					List<String> list = new ArrayList<String>();
					for (int j = 0; j < propertyList.length; j++) {
						// Each property level is turned into a string and compared with "6", "7"
						// and "8".
						String temp = pd.getPropertyModelId(propertyList[j]).getClothesPropertyLevel()+"";
						if(!temp.equals("6")&&!temp.equals("7")&&!temp.equals("8")){
							list.add(""+propertyList[j]);
						}
					}
					if(list!=null&&list.size()>0){
						for(k=0;k<list.size();k++){
							// The kept ids are joined with a trailing comma. For example, "3,7,9"
							// where 7 has level 6 becomes "3,9,". The trailing comma is harmless,
							// because the readers' split drops the final empty string.
							proTemp += list.get(k) + ",";
						}
					}
				}
				ContentValues cv = new ContentValues();
				cv.put("clothesInfoMaintenanceMode", "0");
				
				// When every property is a care property, proTemp stays empty. The stored
				// propertyList is then left unchanged and only the mode is reset.
				if(proTemp!=null&&!"".equals(proTemp)){
					cv.put("propertyList", proTemp+"");
				}
				String[] str = {ids[i]};
				db.update("cloth_table", cv, "id=?",str);
			}
			db.close();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Rewrites every column of the row whose id is model.id. Unlike addCloth, state 2 and
	 * stateWardrobe 2 do not turn the ids into "-1", so belongId and wardrobeId are stored as
	 * given. Returns false only when an exception is thrown. An id that matches no row still
	 * returns true.
	 */
	public boolean upDataCloth(ClothAddModel model) {
		boolean flag = true;
		db = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("clothesInfoId", model.id);
			cv.put("clothesInfoImageUrl", model.clothesImage);
			cv.put("clothesInfoMaintenanceMode", model.maintenanceModeId);
			cv.put("clothesMaintenanceCreatetime", model.clothesMaintenanceCreatetime);
			cv.put("clothesInfoBelongId", model.belongId);
			cv.put("isBelongId", model.state);
			cv.put("clothesThumbnailOne", model.clothesThumbnailOne);
			cv.put("clothesThumbnailTwo", model.clothesThumbnailTwo);
			cv.put("wardrobeId", model.wardrobeId);
			cv.put("iswardrobeId", model.stateWardrobe);
			cv.put("clothesInfoImageHeight", model.clothesImageHeight);
			cv.put("clothesInfoImageWidth", model.clothesImageWidth);
			cv.put("propertyList", model.propertyList);
			cv.put("user", model.appUserId);
			String[] str = { String.valueOf(model.id) };
			db.update("cloth_table", cv, "id=?",str);
			db.close();
		} catch (Exception e) {
			db.close();
			flag = false;
		}

		return flag;
	}
	
	/**
	 * Changes only clothesMaintenanceCreatetime (plus clothesInfoId) of the row whose id is
	 * model.id. Other columns are untouched, and the result follows the same rule as upDataCloth.
	 */
	public boolean upDataClothTime(ClothAddModel model) {
		boolean flag = true;
		db = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("clothesInfoId", model.id);
			cv.put("clothesMaintenanceCreatetime", model.clothesMaintenanceCreatetime);
			String[] str = { String.valueOf(model.id) };
			db.update("cloth_table", cv, "id=?",str);
			db.close();
		} catch (Exception e) {
			db.close();
			flag = false;
		}

		return flag;
	}
	
	/**
	 * Writes only clothesInfoMaintenanceMode, taken from the ClothesInfo, into the row with its
	 * id. This is the column that getClothInfoListByCode filters on.
	 */
	public boolean upDataClothCode(ClothesInfo model) {
		boolean flag = true;
		db = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("clothesInfoMaintenanceMode", model.getClothesInfoMaintenanceMode());
			String[] str = { String.valueOf(model.getClothesInfoId()) };
			db.update("cloth_table", cv, "id=?",str);
			db.close();
		} catch (Exception e) {
			db.close();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Reads the cloth_info table, not cloth_table, into ClothModel objects for one owner, with no
	 * property lookup.
	 */
	public ArrayList<ClothModel> getClothInfo(String owner) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from cloth_info where owner=?", new String[] { String.valueOf(owner) });
		while(cursor.moveToNext()){
			ClothModel model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			// The name is read by column position 3 rather than by column name, so it depends on
			// the column order of cloth_info.
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			model.keep_type = cursor.getString(cursor.getColumnIndex("keep_type"));
			model.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			model.keep_articles = cursor.getString(cursor.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Selects cloth_info rows by parent_id and maps them the same way as getClothInfo.
	 */
	public ArrayList<ClothModel> getClothInfoByWardrobe(int id) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from cloth_info where parent_id=?", new String[] { String.valueOf(id) });
		
		while(cursor.moveToNext()){
			ClothModel model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			model.keep_type = cursor.getString(cursor.getColumnIndex("keep_type"));
			model.parent_id = cursor.getInt(cursor.getColumnIndex("parent_id"));
			model.keep_articles = cursor.getString(cursor.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * All four filters must match exactly. String.valueOf turns a null argument into the text
	 * "null", which then matches only that literal value.
	 */
	public ArrayList<ClothModel> getClothSearch(String style,String material,String owner,String season) {
		ArrayList<ClothModel> list = new ArrayList<ClothModel>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from cloth_info where style=? and material=? and owner=? and season=?",
				new String[] { String.valueOf(style), String.valueOf(material), String.valueOf(owner), String.valueOf(season) });
		while(cursor.moveToNext()){
			ClothModel model = new ClothModel();
			model.id = cursor.getString(cursor.getColumnIndex("id"));
			model.name = cursor.getString(3);
			model.brand = cursor.getString(cursor.getColumnIndex("brand"));
			model.type = cursor.getString(cursor.getColumnIndex("type"));
			model.style = cursor.getString(cursor.getColumnIndex("style"));
			model.material = cursor.getString(cursor.getColumnIndex("material"));
			model.owner = cursor.getString(cursor.getColumnIndex("owner"));
			model.season = cursor.getString(cursor.getColumnIndex("season"));
			// Unlike the other two cloth_info readers, this one does not copy parent_id, so it
			// keeps the ClothModel default.
			model.keep_type = cursor.getString(cursor.getColumnIndex("keep_type"));
			model.keep_articles = cursor.getString(cursor.getColumnIndex("keep_articles"));
			model.keep_time = cursor.getString(cursor.getColumnIndex("keep_time"));
			model.keep_status = cursor.getString(cursor.getColumnIndex("keep_status"));
			model.cloth_image = cursor.getString(cursor.getColumnIndex("cloth_image"));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
}
