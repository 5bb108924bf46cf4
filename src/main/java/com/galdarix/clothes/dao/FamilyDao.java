/*
 * Wraps a context and creates a DBOpenHelper over it, but defines no database operations of its
 * own.
 */
package com.galdarix.clothes.dao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.clothes.database.DBOpenHelper;

public class FamilyDao extends ContextWrapper{
	private SQLiteDatabase db;
	private Context context=null;
	private DBOpenHelper helper;

	public FamilyDao(Context base) {
		super(base);
		this.context=base;
		helper=new DBOpenHelper(context);
		
	}
}
