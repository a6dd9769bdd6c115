package com.eltatix.cupwinner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the favorites database. Main sets sCreateTableCommand before it opens the database, and
 * onCreate runs it when the file is new.
 */
public class FavoriteDbHelper extends SQLiteOpenHelper {
	public String sCreateTableCommand;

	public FavoriteDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sCreateTableCommand);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
