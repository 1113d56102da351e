/*
 * Opens the app's prebuilt SQLite file at version 1. onCreate and onUpgrade are empty because the
 * tables come from the file that DatabaseInitializer copies into place.
 */
package com.drabeto.startup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "hzbus1.jpg", null,
				1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
