/*
 * Lists every line matching the name that SearchClickListener passes when its search found more
 * than one line. Tapping a row opens Line for that line and closes this list. The query is run
 * again here from the name rather than handed over, and the cursor stays open for LineListAdapter
 * and onListItemClick until onDestroy.
 */
package com.drabeto.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.drabeto.RouteUtils;
import com.drabeto.adapter.LineListAdapter;
import com.drabeto.database.StopDao;

//线路列表页面
public class LineList extends ListActivity {

	private Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//接收意图，当有多条线路符合条件时在Main页面传值到该页面
		Intent intent = getIntent();
		String lineName = intent.getStringExtra("lineName");
		
		StopDao lineDao = new StopDao(this);
		cursor = lineDao.queryLines(lineName);
		
		//LineListAdapter对象初始化
		LineListAdapter adapter = new LineListAdapter(this, cursor);
		setListAdapter(adapter);
		
		
	}//end onCreate()
	
	//关闭游标资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!cursor.isClosed()){
			cursor.close();
		}
	}
	
	//为查询结果列表的每个条目添加监听事件
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position equals the cursor row, so the cursor is moved to the tapped row before
		// its columns are read and before formatRoute reads it.
		cursor.moveToPosition(position);
		int lineId = cursor.getInt(cursor.getColumnIndex("_id"));
		String lineName = cursor.getString(cursor.getColumnIndex("LineName"));
		//拼接线路站点信息
		String lineInfo = RouteUtils.formatRoute(cursor);
		
		//激活Line页面
		Intent intent = new Intent(getApplicationContext(),Line.class);			
		intent.putExtra("lineID", lineId);
		intent.putExtra("lineName", lineName);
		intent.putExtra("lineInfo", lineInfo);
		startActivity(intent);		
		// Finished so this list is not left behind Line.
		finish();
	}

}
