/*
 * Turns one route record from a cursor into a multi-line display string, and shows short toasts
 * near the middle of the screen.
 */
package com.drabeto;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 路线查询相关的辅助方法
 */
public final class RouteUtils {
	
	/**
	 * 将路线记录格式化,然后返回
	 * @param cursor 路线记录
	 * @return 格式化后的文本
	 */
	public static  String formatRoute(Cursor cursor) {
		// The cursor must already sit on a row, and each named column must exist in it.
		StringBuilder result=new StringBuilder();
		result.append(cursor.getString(cursor.getColumnIndex("UpStartingStops")));
		// The dash is attached to the begin time, so each direction reads as stops, start time,
		// dash, end time with no separator before the start time.
		result.append(cursor.getString(cursor.getColumnIndex("UpBeginningTime"))+"-");
		result.append(cursor.getString(cursor.getColumnIndex("UpEndingTime")));
		result.append("\n");
		
		result.append(cursor.getString(cursor.getColumnIndex("DownStartingStops")));
		result.append(cursor.getString(cursor.getColumnIndex("DownBeginningTime"))+"-");
		result.append(cursor.getString(cursor.getColumnIndex("DownEndingTime")));
		result.append("\n");
		
		int price=cursor.getInt(cursor.getColumnIndex("Price"));
		// A Price of 0 leaves out the regular-fare line entirely; the air-conditioned fare line is
		// always written.
		if (price!=0 ) {
			result.append("普通车"+price+"元");
			result.append("\n");
		}
		
		result.append("空调车"+cursor.getString(cursor.getColumnIndex("AirPrice"))+"元");
		result.append(",每年3、4、10、11月降为"+cursor.getString(cursor.getColumnIndex("AirSeasonPrice"))+"元");
		result.append("\n");
		result.append(cursor.getString(cursor.getColumnIndex("EnableCard")));
		
		return result.toString();
	}
	
	/**
	 * 显示提示信息
	 * @param tip
	 */
	public static void showToast(Context context,String tip){
		Toast toast=Toast.makeText(context, tip, Toast.LENGTH_SHORT);
		// Centred vertically, then shifted 100 pixels below the centre.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.show();
	}
}
