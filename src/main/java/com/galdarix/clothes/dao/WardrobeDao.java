/*
 * Writes and reads wardrobe_table as a whole, with no user filter. addWardrobe replaces the
 * table's content with the given list, and getSysWardrobeAll returns every stored row with all
 * seven columns. Unlike the wardrobe methods of PropertyDao, nothing here stamps a user id or adds
 * item counts to the current capacity. Each value is stored and returned as the model carries it.
 */
package com.galdarix.clothes.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.service.model.SysWardrobe;

import java.util.ArrayList;
import java.util.List;

public class WardrobeDao extends ContextWrapper {
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	private Context context = null;
	public WardrobeDao(Context base) {
		super(base);
		this.context = base;
		helper = new DBOpenHelper(context);
	}

	public boolean addWardrobe(List<SysWardrobe> models) {
		boolean result = true;
		db = helper.getWritableDatabase();
		// The delete runs before the try, and no transaction wraps the inserts. If an insert
		// throws, or models is null, the table ends up empty or partly filled and the result is
		// false.
		db.execSQL("delete from wardrobe_table");
		try {
			for (SysWardrobe model : models) {
				db.execSQL(
						"insert into wardrobe_table (sysWardrobeId,sysWardrobeName,sysWardrobeCapacity,sysWardrobeCurrentCapacity,sysWardrobeStatus,sysWardrobeType,appuserId)"
								+ " values (?,?,?,?,?,?,?)",
						new Object[] { model.getSysWardrobeId(), 
								model.getSysWardrobeName(), model.getSysWardrobeCapacity(),
								model.getSysWardrobeCurrentCapacity(), model.getSysWardrobeStatus(),
								model.getSysWardrobeType(), model.getAppuserId()  });
			}
			db.close();
		} catch (Exception e) {
			result = false;
			db.close();
		}

		return result;
	}

	public ArrayList<SysWardrobe> getSysWardrobeAll() {
		ArrayList<SysWardrobe> list = new ArrayList<SysWardrobe>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from wardrobe_table", null);
		while (cursor.moveToNext()) {
			SysWardrobe model = new SysWardrobe();
			// Every numeric column, appuserId included, is parsed from text with Integer.valueOf.
			// A NULL in any of them throws NumberFormatException and leaves the cursor and
			// database open.
			model.setSysWardrobeId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeId"))));
			model.setSysWardrobeName(cursor.getString(cursor
					.getColumnIndex("sysWardrobeName")));
			model.setSysWardrobeCapacity(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeCapacity"))));
			model.setSysWardrobeCurrentCapacity(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeCurrentCapacity"))));
			model.setSysWardrobeStatus(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeStatus"))));
			model.setSysWardrobeType((Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("sysWardrobeType")))));
			model.setAppuserId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("appuserId"))));
			list.add(model);

		}
		cursor.close();
		db.close();

		return list;
	}

}
