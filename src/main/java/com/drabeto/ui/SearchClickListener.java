/*
 * Handles Main's search button. It hides the keyboard, reads the typed line name and looks it up
 * through StopDao. Zero matches show a toast. One match opens Line directly with its id, name and
 * formatted route. Several matches open LineList, which runs the same query again from the name.
 */
package com.drabeto.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drabeto.R;
import com.drabeto.RouteUtils;
import com.drabeto.database.StopDao;

//主界面中，为查询按钮添加监听事件
final class SearchClickListener implements View.OnClickListener {
	final Main main;

	SearchClickListener(Main main) {
		this.main = main;
	}

	public final void onClick(View v) {
		InputMethodManager manager = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		String lineName = ((EditText)main.findViewById(R.id.etxt_line)).getText().toString();	
		
		// Only an exactly empty string is rejected. Spaces or any other text go on to the query.
		if("".equals(lineName)) {
			RouteUtils.showToast(main.getApplicationContext(), "请输入正确的线路");
		} else {
			//根据输入条件，查询数据库获得返回值		
			StopDao lineDao = new StopDao(main.getApplicationContext());
			// The cursor is stored on Main and closed here once the search has used it.
			main.searchCursor = lineDao.queryLines(lineName);
			
			// The three branches cover every count: 0, exactly 1, and more than 1.
			if (main.searchCursor.getCount() == 0) {
				RouteUtils.showToast(main.getApplicationContext(), "没有符合条件的线路");
				
			} else if (main.searchCursor.getCount() == 1) {	
				//如果只存在1条记录时转到Line页面
				int lineId;	//线路ID
				String matchedLineName;	//线路名称
				String lineInfo;	//线路信息	
				Intent intent;
				
				// Moves to the single row so that its columns and formatRoute read that row.
				main.searchCursor.moveToFirst();
				lineId = main.searchCursor.getInt(main.searchCursor.getColumnIndex("_id"));
				matchedLineName = main.searchCursor.getString(main.searchCursor.getColumnIndex("LineName"));
				//拼接公交线路信息
				lineInfo = RouteUtils.formatRoute(main.searchCursor);
				//激活Line页面
				intent = new Intent(main.getApplicationContext(),Line.class);
				intent.putExtra("lineID", lineId);
				intent.putExtra("lineName", matchedLineName);
				intent.putExtra("lineInfo", lineInfo);
				main.startActivity(intent);
				
			} else if (main.searchCursor.getCount() > 1) {	

						//查询多条记录时转到linelist界面
					Intent intent = new Intent(main.getApplicationContext(),LineList.class);
					// The typed name is passed, not a line id, because LineList repeats the query
					// itself.
					intent.putExtra("lineName", lineName);
					main.startActivity(intent);
			}
			//关闭本次查询的游标
			main.searchCursor.close();
		}
	}
}
