/*
 * Keeps local SQLite copies of clothes properties, family members and wardrobes. Each add method
 * replaces a whole table, and each get method reads rows back into model objects. Every method
 * opens a database from the DBOpenHelper built in the constructor and closes it on the normal
 * path. Write methods keep that handle in the shared db field, while read methods use a local
 * variable. The add methods delete every row of their table and then insert the given list with no
 * transaction, so a failed insert leaves the table partly filled. getSysWardrobeAll also asks a
 * ClothManagerDao for each wardrobe's items to raise the current capacity it reports.
 */
package com.galdarix.clothes.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.service.model.FamilyMember;
import com.galdarix.clothes.service.model.SysClothesProperty;
import com.galdarix.clothes.service.model.SysWardrobe;

import java.util.ArrayList;
import java.util.List;

public class PropertyDao extends ContextWrapper {
	private DBOpenHelper helper;
	/**
	 * Reassigned by each write method when it opens the database; the read methods shadow it with
	 * their own local handle.
	 */
	private SQLiteDatabase db;
	private Context context = null;
	/**
	 * Built with this object as its Context; only getSysWardrobeAll uses it, to count a wardrobe's
	 * items.
	 */
	private ClothManagerDao cmd;
	public PropertyDao(Context base) {
		super(base);
		this.context = base;
		cmd = new ClothManagerDao(this);
		helper = new DBOpenHelper(context);
	}

	public boolean addProperty(List<SysClothesProperty> models) {
		boolean result = true;
		db = helper.getWritableDatabase();
		// The delete runs before the try, so if it throws, the exception reaches the caller and
		// the database stays open. A null models list instead fails at the loop and returns false
		// after the table was already emptied.
		db.execSQL("delete from property_table");
		try {
			// The first insert that throws ends the loop: rows already inserted stay, the rest are
			// not written, and the result is false.
			for (SysClothesProperty model : models) {
				db.execSQL(
						"insert into property_table (clothesPropertyId,clothesPropertyName,clothesPropertyDesc,clothesPropertyLevel,clothesPropertyType)"
								+ " values (?,?,?,?,?)",
						new Object[] { model.getClothesPropertyId(), 
								model.getClothesPropertyName(), model.getClothesPropertyDesc(),
								model.getClothesPropertyLevel(), model.getClothesPropertyType()  });
			}
			db.close();
		} catch (Exception e) {
			result = false;
			db.close();
		}

		return result;
	}
	/**
	 * Rows that fail to insert are skipped, and the result is then false: not every member was
	 * stored.
	 */
	public boolean addOwner(List<FamilyMember> models) {
		boolean result = true;
		db = helper.getWritableDatabase();
		// As in addProperty, the delete sits outside the try. Each insert has its own try, so one
		// bad member does not stop the others.
		db.execSQL("delete from owner_table");
		try {
			for (FamilyMember model : models) {
				try {
					// The user column gets getFamilyUserId, the same value as familyUserId;
					// getOwnerAll selects on this column.
					db.execSQL(
							"insert into owner_table (familyMemberId,familyMemberName,familyMemberAge,familyMemberSex,familyMemberHeight,familyGroupId,familyUserId,familyType,familyImageUrl,user)"
									+ " values (?,?,?,?,?,?,?,?,?,?)",
							new Object[] { model.getFamilyMemberId(), 
									model.getFamilyMemberName(), model.getFamilyMemberAge(),
									model.getFamilyMemberSex(), model.getFamilyMemberHeight(),
									model.getFamilyGroupId(), model.getFamilyUserId(), model.getFamilyType(), model.getFamilyImageUrl(), model.getFamilyUserId()  });
				} catch (Exception e) {
					e.printStackTrace();
					result = false;
				}

			}
			db.close();
		} catch (Exception e) {
			result = false;
			db.close();
		}

		return result;
	}
	public void deleteOwnerById(String id) {
		db = helper.getWritableDatabase();
		// Removes only the matching member; the other owner rows stay until the next addOwner
		// replaces the table.
		db.execSQL("delete from owner_table where familyMemberId=?", new Object[] { String.valueOf(id) });
		db.close();
	}
	public boolean addWardrobe(List<SysWardrobe> models,String user) {
		boolean result = true;
		db = helper.getWritableDatabase();
		// Empties the whole wardrobe_table, not only the rows of this user, before the new list is
		// written.
		db.execSQL("delete from wardrobe_table");
		try {
			for (SysWardrobe model : models) {
				// Calls setAppuserId on each model of the caller's list. This line is outside the
				// per-row try, so a user that Integer.parseInt rejects, such as null or "abc",
				// jumps to the outer catch. That stops the loop and returns false.
				model.setAppuserId(Integer.parseInt(user));
				try {
					db.execSQL(
							"insert into wardrobe_table (sysWardrobeId,sysWardrobeName,sysWardrobeCapacity,sysWardrobeCurrentCapacity,sysWardrobeStatus,sysWardrobeType,appuserId)"
									+ " values (?,?,?,?,?,?,?)",
							new Object[] { model.getSysWardrobeId(), 
									model.getSysWardrobeName(), model.getSysWardrobeCapacity(),
									model.getSysWardrobeCurrentCapacity(), model.getSysWardrobeStatus(),
									model.getSysWardrobeType(), model.getAppuserId()  });
				} catch (Exception e) {
					// A row that fails is skipped and the result is false, as in addOwner.
					e.printStackTrace();
					result = false;
				}

			}
			db.close();
		} catch (Exception e) {
			result = false;
			db.close();
		}

		return result;
	}
	
	public void deleteByWardrobeId(String wardrobeId) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from wardrobe_table where sysWardrobeId=?", new Object[] { String.valueOf(wardrobeId) });
		db.close();
		
	}
	public ArrayList<SysClothesProperty> getPropertyAll() {
		ArrayList<SysClothesProperty> list = new ArrayList<SysClothesProperty>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from property_table", null);
		while (cursor.moveToNext()) {
			SysClothesProperty model = new SysClothesProperty();
			// Numeric columns are read as text and parsed with Integer.valueOf. A NULL or
			// non-numeric value throws NumberFormatException out of the method before the cursor
			// and database are closed.
			model.setClothesPropertyId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyId"))));
			model.setClothesPropertyName(cursor.getString(cursor
					.getColumnIndex("clothesPropertyName")));
			model.setClothesPropertyDesc(cursor.getString(cursor
					.getColumnIndex("clothesPropertyDesc")));
			model.setClothesPropertyLevel(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyLevel"))));
			model.setClothesPropertyType((Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyType")))));
			list.add(model);

		}
		cursor.close();
		db.close();

		return list;
	}
	public SysClothesProperty getPropertyModel(String clothesPropertyLeavel) {

		SysClothesProperty model = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches the argument against clothesPropertyId, the same query getPropertyModelId runs.
		Cursor cursor = db.rawQuery("select * from property_table where clothesPropertyId=?", new String[] { String.valueOf(clothesPropertyLeavel) });
		// Returns null when no row matches. If several rows match, each pass replaces model, so
		// the last row read is returned.
		while (cursor.moveToNext()) {
			model = new SysClothesProperty();
			model.setClothesPropertyId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyId"))));
			model.setClothesPropertyName(cursor.getString(cursor
					.getColumnIndex("clothesPropertyName")));
			model.setClothesPropertyDesc(cursor.getString(cursor
					.getColumnIndex("clothesPropertyDesc")));
			model.setClothesPropertyLevel(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyLevel"))));
			model.setClothesPropertyType((Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyType")))));
		}
		cursor.close();
		db.close();
		return model;
	}
	public SysClothesProperty getPropertyModelId(String clothesPropertyId) {

		SysClothesProperty model = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from property_table where clothesPropertyId=?", new String[] { String.valueOf(clothesPropertyId) });
		while (cursor.moveToNext()) {
			model = new SysClothesProperty();
			model.setClothesPropertyId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyId"))));
			model.setClothesPropertyName(cursor.getString(cursor
					.getColumnIndex("clothesPropertyName")));
			model.setClothesPropertyDesc(cursor.getString(cursor
					.getColumnIndex("clothesPropertyDesc")));
			model.setClothesPropertyLevel(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyLevel"))));
			model.setClothesPropertyType((Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyType")))));
		}
		cursor.close();
		db.close();
		return model;
	}
	public List<SysClothesProperty> getPropertyModels(String clothesPropertyLeavel) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<SysClothesProperty> list = new ArrayList<SysClothesProperty>();
		// Filters on clothesPropertyLevel; no match gives an empty list, never null.
		Cursor cursor = db.rawQuery("select * from property_table where clothesPropertyLevel=?", new String[] { String.valueOf(clothesPropertyLeavel) });
		while (cursor.moveToNext()) {
			SysClothesProperty model = new SysClothesProperty();
			model.setClothesPropertyId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyId"))));
			model.setClothesPropertyName(cursor.getString(cursor
					.getColumnIndex("clothesPropertyName")));
			model.setClothesPropertyDesc(cursor.getString(cursor
					.getColumnIndex("clothesPropertyDesc")));
			model.setClothesPropertyLevel(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyLevel"))));
			model.setClothesPropertyType((Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("clothesPropertyType")))));
			list.add(model);
		}
		cursor.close();
		db.close();
		return list;
	}
	public ArrayList<FamilyMember> getOwnerAll(String appuserId) {
		ArrayList<FamilyMember> list = new ArrayList<FamilyMember>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Matches the user column, which addOwner fills from getFamilyUserId.
		Cursor cursor = db.rawQuery("select * from owner_table where user=?", new String[] { String.valueOf(appuserId) });
		while (cursor.moveToNext()) {
			FamilyMember model = new FamilyMember();
			// Only id, name and familyType are read back; age, sex, height, group and image URL
			// are not set here.
			model.setFamilyMemberId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("familyMemberId"))));
			model.setFamilyMemberName(cursor.getString(cursor
					.getColumnIndex("familyMemberName")));
			model.setFamilyType(cursor.getInt(cursor
					.getColumnIndex("familyType")));
			model.setIsOnline(1);
			list.add(model);

		}
		cursor.close();
		db.close();

		return list;
	}
	public ArrayList<SysWardrobe> getSysWardrobeAll(String appuserId) {
		ArrayList<SysWardrobe> list = new ArrayList<SysWardrobe>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Filters on appuserId, the column addWardrobe stamps from its user argument.
		Cursor cursor = db.rawQuery("select * from wardrobe_table where appuserId=?", new String[] { String.valueOf(appuserId) });
		while (cursor.moveToNext()) {
			SysWardrobe model = new SysWardrobe();
			model.setSysWardrobeId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeId"))));
			model.setSysWardrobeName(cursor.getString(cursor
					.getColumnIndex("sysWardrobeName")));
			model.setSysWardrobeCapacity(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeCapacity"))));
			// The item count is the size of what cmd.getClothInfoListSize returns for the wardrobe
			// id passed as a string, e.g. id 7 is sent as "7".
			int i = cmd.getClothInfoListSize(model.getSysWardrobeId()+"").size();
			if(cmd.getClothInfoListSize(model.getSysWardrobeId()+"").size()<0){
				i = 0;
			}
			  Log.e("jdoe", "sysWardrobeCurrentCapacity == "+cursor.getString(cursor
					.getColumnIndex("sysWardrobeCurrentCapacity")));
			  Log.e("jdoe", "size == "+i);
			// The reported current capacity is the stored value plus that count: stored 3 with 5
			// items gives 8. Status and appuserId are not copied to the model.
			model.setSysWardrobeCurrentCapacity(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeCurrentCapacity"))) + i);
		
			model.setSysWardrobeType(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeType"))));
			 model.setState(1);
			list.add(model);

		}
		cursor.close();
		db.close();

		return list;

	}
}
