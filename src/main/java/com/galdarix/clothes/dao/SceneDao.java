/*
 * Replaces and reads the local scene table, which pairs a server scene id with its name.
 */
package com.galdarix.clothes.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.clothes.database.DBOpenHelper;
import com.galdarix.clothes.service.model.SceneInfo;

import java.util.ArrayList;
import java.util.List;

public class SceneDao extends ContextWrapper {
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	private Context context = null;

	public SceneDao(Context base) {
		super(base);
		this.context = base;
		helper = new DBOpenHelper(context);
	}

	// 清除数据库原有数据，再重新插入数据库
	public boolean addScene(List<SceneInfo> list) {
		boolean result = true;
		// A null or empty list returns false without opening the database, so the scenes already
		// stored stay in place.
		if (list == null || list.size() == 0) {
			result = false;
		} else {
			db = helper.getWritableDatabase();
			db.execSQL("delete from scene");
			try {
				// The first failing insert stops the loop; scenes inserted before it remain and
				// the result is false.
				for (SceneInfo model : list) {
					db.execSQL(
							"insert into scene (server_id,name) values (?,?)",
							new Object[] { model.getSceneId(), model.getSceneName()  });
				}
				db.close();
			} catch (Exception e) {
				result = false;
				db.close();
			}
		}

		return result;
	}

	public List<SceneInfo> getSceneInfo() {
		List<SceneInfo> list = new ArrayList<SceneInfo>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from scene", null);
		while (cursor.moveToNext()) {
			SceneInfo model = new SceneInfo();
			// server_id is read as text and parsed, so a NULL value throws NumberFormatException
			// out of the method.
			model.setSceneId(Integer.valueOf(cursor.getString(cursor
					.getColumnIndex("server_id"))));
			model.setSceneName(cursor.getString(cursor.getColumnIndex("name")));
			list.add(model);
		}
		cursor.close();
		db.close();

		return list;
	}

}
