/*
 * Queries the Stop and Line tables of the prebuilt database. queryStops returns one line's stops
 * for one direction type, ordered by StopNo. queryLines finds lines whose name matches the given
 * number under any of seven naming patterns. Both methods alias LineID as _id and hand the open
 * cursor to the caller.
 */
package com.drabeto.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeto.startup.DatabaseHelper;

public final class StopDao {

	private DatabaseHelper helper;
	public StopDao(Context context){
		helper=new DatabaseHelper(context);
	}
	public Cursor queryStops(int lineId,int type){
		Cursor cursor;
		SQLiteDatabase db=helper.getReadableDatabase();
		// Both values are bound as text to the two ? placeholders, so they need no quoting.
		String[] parms= new String[2];
		parms[0]=String.valueOf(lineId);
		parms[1]=String.valueOf(type);
		Log.v("type", String.valueOf(type));
		cursor=db.rawQuery("select LineID as _id, StopNo,StopName,Latitude,Longitude from Stop " +
				" where LineID =? and Type=? order by StopNo", parms);
		return cursor;
	}
	public Cursor queryLines(String lineNo) {
		Cursor cursor;
		SQLiteDatabase db=helper.getReadableDatabase();
		String lineNames;
		// Quotes are doubled so the line number stays inside the SQL string literals
		String safeLineNo=lineNo==null?null:lineNo.replace("'", "''");
		// Every %1$s receives the same escaped number, so "12" yields seven quoted names such as
		// '12路', 'K12路' and '12/K12路'. A null lineNo is formatted as the text null.
		lineNames=String.format("'%1$s路','K%1$s路','%1$s/K%1$s路','Y%1$s线','J%1$s线','B%1$s线','B支%1$s线'",safeLineNo);
		cursor=db.rawQuery("select LineID as _id, LineName,UpStartingStops,UpBeginningTime,UpEndingTime," +
				"DownStartingStops,DownBeginningTime,DownEndingTime,Price,AirPrice,AirSeasonPrice,EnableCard from Line " +
				" where LineName in ("+lineNames+") order by LineName", null);
		return cursor;
	}
}
