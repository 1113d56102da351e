/*
 * Start screen. It shows the search history from SearchLogDao, hands the typed line name to
 * SearchClickListener, and opens Stop for a tapped history row through MainItemClickListener,
 * which reads logCursor. It also handles the back key with two static flags shared with
 * ExitResetTask: the first press shows a toast and schedules the task, and a press after the task
 * has run ends the process.
 */
package com.drabeto.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.telemetry.ActivityTracker;
import com.drabeto.R;
import com.drabeto.adapter.SearchLogAdapter;
import com.drabeto.database.SearchLogDao;
import com.drabeto.startup.DatabaseInitializer;

import java.util.Timer;
import java.util.TimerTask;

//主界面
public class Main extends Activity{
	/**
	 * Static so that ExitResetTask can clear it from the Timer thread. While it is true, back
	 * presses do nothing.
	 */
	static Boolean backKeyHandled = false;	//防止重复执行退出程序代码控件
	/**
	 * Set to true only by ExitResetTask. Once it is true, the next handled back press exits.
	 */
	static Boolean exitConfirmed = false;   //记录是否已经确认提示再按一次是否退出
	private Timer exitTimer = new Timer();  //结束时间任务
	/**
	 * One task instance is created with the activity and scheduled on exitTimer by the first back
	 * press.
	 */
	TimerTask exitTask = new ExitResetTask(this);	//时间任务执行的内容
	
	private Button submitButton;	//查询按钮控件
	
	//Main界面的search_log列表
	ListView logList;
	Cursor logCursor;
	Cursor searchCursor;
	
	//为查询按钮控件添加监听事件
	private View.OnClickListener submitListener = new SearchClickListener(this);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ActivityTracker.onActivityCreate(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		//初始化数据库
		DatabaseInitializer initializer = new DatabaseInitializer(this);
		
		TextView titleView = (TextView)findViewById(R.id.flayout_mainTitle).findViewById(R.id.txt_title_text);					
		submitButton = (Button)findViewById(R.id.btn_submit);
		
		//将SearchLog数据加载到listview
		logList = (ListView)findViewById(R.id.listview_log);
		
		//绑定事件
		titleView.setText("公交到站查询");
		submitButton.setOnClickListener(submitListener);
		
		//初始化列表数据
		SearchLogDao searchlogDao = new SearchLogDao(this);
		// logCursor stays open for the adapter and MainItemClickListener until onDestroy closes
		// it.
		logCursor  = searchlogDao.queryLogs();
		
		//初始化Adapter
		SearchLogAdapter adapter = new SearchLogAdapter(this, logCursor);
		// logItemListener is declared below onCreate, but field initializers run at construction,
		// so it is already set when onCreate attaches it.
		logList.setAdapter(adapter);
		
		//为历史纪录列表添加展项触发事件，跳转到Stop页面
		logList.setOnItemClickListener(logItemListener);
		
	}//end onCreate()
	
	//关闭历史纪录的游标
	@Override
	protected void onDestroy() {
		super.onDestroy();
		logCursor.close();
	}
	
	//为主界面列表添加展项触发事件的监听器
	private AdapterView.OnItemClickListener logItemListener = new MainItemClickListener(this);
	
	//添加双击返回键退出代码
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Trace: the first press sets backKeyHandled, shows the toast and schedules ExitResetTask
		// for 500 ms. The task then clears backKeyHandled and sets exitConfirmed, so the next
		// press takes the exit branch. Presses within those 500 ms skip every step here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!backKeyHandled){ //没人处理过返回键
				backKeyHandled = true; //设置已处理返回键
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				if(!exitConfirmed){ //没有人确认过要退出程序
					exitTimer.schedule(exitTask, 500); //开启计时器
 				}else{ //已经确认过，直接退出程序
					// Finishes this screen and then ends the whole process.
					finish();  
					android.os.Process.killProcess(android.os.Process.myPid());   
					System.exit(0);  
				}
			}
		}
		// false is returned for every key, whether it was handled or not.
		return false;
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
