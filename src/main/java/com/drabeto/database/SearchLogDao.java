/*
 * Writes and reads the SearchLog table of the database opened through DatabaseHelper. insertLog
 * stores one search with its line, direction, stop, type and coordinates. queryLogs returns a
 * short list of distinct recent entries for display.
 */
package com.drabeto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeto.startup.DatabaseHelper;

public final class SearchLogDao {

	private DatabaseHelper helper;
	public SearchLogDao(Context context){
		helper=new DatabaseHelper(context);
	}
	public long insertLog(int lineId,String lineName,String lineInfo,String busDirection,
			String stopName,String type,String latitude,String longitude){
		long result;
		SQLiteDatabase db=helper.getReadableDatabase();
		ContentValues values=new ContentValues();
		values.put("LineID", lineId);
		values.put("LineName", lineName);
		values.put("LineInfo", lineInfo);
		values.put("BusDirection", busDirection);
		values.put("StopName", stopName);
		values.put("Type", type);
		values.put("Latitude", latitude);
		values.put("Longitude", longitude);
		// insert returns the new row id, or -1 when the row could not be inserted.
		result=db.insert("SearchLog", null, values);
		return result;
	}
	public Cursor queryLogs() {
		Cursor cursor;
		SQLiteDatabase db=helper.getReadableDatabase();
		// LineID is aliased as _id for cursor-based adapters. Grouping by LineID, StopName and
		// Type collapses repeated searches to one row each, and "limit 0,4" returns at most four
		// rows, ordered by CreateDate descending.
		cursor=db.rawQuery("select LineID as _id, LineName,LineInfo,BusDirection," +
				"StopName,Type,Latitude,Longitude from SearchLog " +
				" group by LineID,StopName,Type order by CreateDate desc limit 0,4 ", null);
		return cursor;
	}
}
