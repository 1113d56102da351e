/*
 * Reopens Stop from a row of Main's search history. It passes the same extra keys as
 * LineStopClickListener, all read from the stored log row rather than from the stop tables.
 */
package com.drabeto.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

//主界面，为历史纪录列表添加展项监听事件
final class MainItemClickListener implements AdapterView.OnItemClickListener {

	final Main main;

	MainItemClickListener(Main main) {
		this.main = main;
	}

	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		int lineId;	//线路ID
		String lineName;	//线路名称		
		String lineInfo;	//线路信息	
		String type;	//线路方向标记 1表示上行，2表示下行
		String busDirection;	//线路方向
		Intent intent;
		
		// The list position maps straight to the log cursor row. The row's _id value is what goes
		// into the lineID extra.
		main.logCursor.moveToPosition(position);
		lineId = main.logCursor.getInt(main.logCursor.getColumnIndex("_id"));
		lineName = main.logCursor.getString(main.logCursor.getColumnIndex("LineName"));
		lineInfo = main.logCursor.getString(main.logCursor.getColumnIndex("LineInfo"));
		// Type and BusDirection are the values Stop.onCreate saved, so the direction is restored
		// as it was logged.
		type = main.logCursor.getString(main.logCursor.getColumnIndex("Type"));
		busDirection = main.logCursor.getString(main.logCursor.getColumnIndex("BusDirection"));
		//激活Stop页面
		intent = new Intent(main.getApplicationContext(),Stop.class);
		intent.putExtra("lineID", lineId);
		intent.putExtra("lineName", lineName);
		intent.putExtra("lineInfo", lineInfo);
		intent.putExtra("type", type);
		intent.putExtra("busDirection",busDirection);
		intent.putExtra("stopName", main.logCursor.getString(main.logCursor.getColumnIndex("StopName")));
		intent.putExtra("latitude", main.logCursor.getString(main.logCursor.getColumnIndex("Latitude")));
		intent.putExtra("longitude", main.logCursor.getString(main.logCursor.getColumnIndex("Longitude")));
		// Stop.onCreate calls insertLog again, so each reopen from history logs this stop once
		// more.
		main.startActivity(intent);
		
	}

}
