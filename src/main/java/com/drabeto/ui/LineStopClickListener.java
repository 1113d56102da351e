/*
 * Opens Stop for the stop tapped on a Line screen. It passes the line details, the direction flag
 * and text, and the stop's name and coordinates. All values come from Line's current cursor, which
 * LineSwitchListener may have replaced, so they match the direction on screen.
 */
package com.drabeto.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

//Line页面中，为线路条目添加展项监听事件
final class LineStopClickListener implements AdapterView.OnItemClickListener {
	final Line line;

	LineStopClickListener(Line line) {
		this.line = line;
	}

	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		//拼接线路方向信息
		line.cursor.moveToPosition(0);
		String firstStopName = line.cursor.getString(line.cursor.getColumnIndex("StopName"));
		line.cursor.moveToPosition(line.stopList.getCount()-1);
		String lastStopName = line.cursor.getString(line.cursor.getColumnIndex("StopName"));
		String busDirection = String.format("%1$s 开往 %2$s", firstStopName, lastStopName);
		//上下行标记
		String typeStr = line.switchCount % 2 == 0 ? "1" : "2";
		//跳转到Stop页面
		line.cursor.moveToPosition(position);
		Intent intent = new Intent(line.getApplicationContext(),Stop.class);
		intent.putExtra("lineID", line.lineId);
		intent.putExtra("lineName", line.lineName);
		intent.putExtra("lineInfo", line.lineInfo);
		intent.putExtra("type", typeStr);
		intent.putExtra("busDirection", busDirection);
		intent.putExtra("stopName", line.cursor.getString(line.cursor.getColumnIndex("StopName")));
		intent.putExtra("latitude", line.cursor.getString(line.cursor.getColumnIndex("Latitude")));
		intent.putExtra("longitude", line.cursor.getString(line.cursor.getColumnIndex("Longitude")));
		
		line.startActivity(intent);
	}
}
