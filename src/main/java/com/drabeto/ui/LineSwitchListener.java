/*
 * Toggles the Line screen between its two directions by querying the stops again and swapping the
 * adapter's cursor. switchCount's parity records which direction is now shown.
 */
package com.drabeto.ui;

import android.view.View;

//在Line页面，为切换上下行控件添加监听事件
final class LineSwitchListener implements View.OnClickListener {
	final Line line;

	LineSwitchListener(Line line) {
		this.line = line;
	}

	public final void onClick(View v) {
		//在Line页面切换上下行
		if (line.switchCount % 2 == 0) {
			line.cursor = line.lineDao.queryStops(line.lineId, 2);
		} else {
			line.cursor = line.lineDao.queryStops(line.lineId, 1);
		}	
		//更换listview显示的范围
		line.adapter.changeCursor(line.cursor);
		++line.switchCount;
	}
}
