/*
 * Shows one bus line's stops for one direction. It reads the line id, name and info from the
 * launching intent and loads the stops through StopDao into a SimpleCursorAdapter.
 * LineSwitchListener swaps in the other direction, and LineStopClickListener opens Stop for a
 * tapped stop. Both listeners read and change this activity's package-visible cursor, adapter,
 * lineDao and switchCount, so these fields are state shared by the three classes.
 */
package com.drabeto.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.a.a.a.telemetry.ActivityTracker;
import com.drabeto.R;
import com.drabeto.database.StopDao;

//线路信息页面
public class Line extends Activity {

	int lineId;	//线路ID
	String lineName;	//线路名称
	String lineInfo;	//线路信息
	private TextView titleView;	//标题控件
	private TextView nameView;	//线路名称控件
	private TextView infoView;	//线路信息控件

	private Button switchButton;	//切换上下行控件
	ListView stopList;	//站点列表控件
	Cursor cursor;	//Cursor对象
	SimpleCursorAdapter adapter;	//SimpleCursorAdapter对象
	StopDao lineDao;	//StopDao对象
	/**
	 * An even count means direction 1 (the initial query) is on screen and an odd count means
	 * direction 2. LineStopClickListener derives the type it sends from the same parity.
	 */
	int switchCount = 0;	//用来统计切换上下行的次数
	
	//添加切换方向按钮监听事件
	private View.OnClickListener switchListener = new LineSwitchListener(this);
	
	//添加站点列表展项监听事件
	private AdapterView.OnItemClickListener itemListener = new LineStopClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.onActivityCreate(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line);
		
		//初始化界面控件
		titleView = (TextView)findViewById(R.id.flayout_lineTitle).findViewById(R.id.txt_title_text);
		nameView = (TextView)findViewById(R.id.txt_lineName);
		infoView = (TextView)findViewById(R.id.txt_lineInfo);
		switchButton = (Button)findViewById(R.id.btn_swicth);	
		stopList = (ListView) findViewById(R.id.listview_line);
		
		//接收意图
		Intent intent = getIntent();
		lineId = intent.getIntExtra("lineID", 0);
		lineName = intent.getStringExtra("lineName");
		lineInfo = intent.getStringExtra("lineInfo");	
	
		//绑定事件、显示界面控件内容
		switchButton.setOnClickListener(switchListener);
		titleView.setText("线路查询");
		nameView.setText(lineName);
		infoView.setText(lineInfo);
		
		//获得Cursor对象，并将内容显示到listview列表
		lineDao = new StopDao(this);
		// The second argument selects the direction. The screen always opens on direction 1, which
		// matches switchCount 0.
		cursor = lineDao.queryStops(lineId, 1);
		
		// The cursor must supply StopNo and StopName, plus the _id column that CursorAdapter
		// needs.
		adapter = new SimpleCursorAdapter(this, R.layout.line_item, cursor, new String[] {"StopNo", "StopName"}, new int[] {R.id.txt_stopNo, R.id.txt_stopName});	
		stopList.setAdapter(adapter);
		//为站点名称添加展项监听事件，点击相应条目进入Stop页面
		stopList.setOnItemClickListener(itemListener);		
	}//end onCreate()
	
	//关闭游标资源
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// cursor may have been replaced by LineSwitchListener. changeCursor closes the replaced
		// one, so only the current cursor is closed here.
		if (!cursor.isClosed()){
			cursor.close();
		}	
	}

	//修改返回键操作
	@Override
	public void onBackPressed() {	
		// Back starts a new Main and finishes this screen instead of returning to the previous
		// activity.
		Intent intent = new Intent(getApplicationContext(), Main.class);
		startActivity(intent);
		finish();		
	}

	@Override
	protected void onPause() {		
		super.onPause();
		ActivityTracker.onActivityResume(this);
	}	
	
	@Override
	protected void onResume() {		
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}
	
}
