/*
 * Shows live arrivals for one stop of one line and direction. onCreate copies the line and stop
 * details from the intent, records them with SearchLogDao, creates the Handler and calls
 * loadBuses. loadBuses checks connectivity and starts a BusFetchRunnable thread, which builds the
 * query and calls fetchBuses to download and parse the XML through CarListHandler. That thread
 * stores the list in busData and posts loadRunnable, and StopUpdateRunnable then shows either the
 * empty message or an ArrivalAdapter over busData. The refresh button repeats loadBuses, so each
 * press starts a new fetch thread.
 */
package com.drabeto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.telemetry.ActivityTracker;
import com.drabeto.CarListHandler;
import com.drabeto.R;
import com.drabeto.adapter.ArrivalAdapter;
import com.drabeto.database.SearchLogDao;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

//站点查询界面
public class Stop extends Activity {
	
	int lineId;	//线路ID
	String stopName;	//站点名称
	String lineName;	//线路名称
	String lineInfo;	//线路信息
	String type;	//线路方向标记 1表示上行，2表示下行
	String busDirection;	//线路方向
	String latitude;	//纬度	
	String longitude;	//经度
	ArrivalAdapter busAdapter;	//ArrivalAdapter对象
	
	//站点查询界面控件
	ListView busList;
	Button refreshButton;
	TextView stopTitleView;
	TextView stopNameView;
	TextView stopInfoView;
	TextView emptyView;	//ListView为空时显示的控件
	
	/**
	 * Created in onCreate on the UI thread, so runnables posted from the fetch thread run there,
	 * where views may be changed.
	 */
	Handler handler;	//用于在线程中构建UI
	/**
	 * Written by the fetch thread and read by StopUpdateRunnable after the post. It is null when
	 * the address, connection or parse fails.
	 */
	List busData = null;
	
	//为界面列表项构成开线程
	Runnable loadRunnable = new StopUpdateRunnable(this);
	//添加重新查询按钮监听事件
	private View.OnClickListener refreshListener = new RefreshClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.onActivityCreate(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stop);
		
		//初始化界面控件
		stopTitleView = (TextView)findViewById(R.id.flayout_stopTitle).findViewById(R.id.txt_title_text);		
		stopNameView = (TextView)findViewById(R.id.txt_stopName);
		stopInfoView = (TextView)findViewById(R.id.txt_stopInfo);
		busList = (ListView)findViewById(R.id.listview_bus);
		refreshButton = (Button)findViewById(R.id.btn_refresh);
		emptyView = (TextView)findViewById(R.id.txt_nullInfo);
		
		//接收意图
		Intent intent = getIntent();
		lineId = intent.getIntExtra("lineID", 0);
		stopName = intent.getStringExtra("stopName");
		lineName = intent.getStringExtra("lineName");
		lineInfo = intent.getStringExtra("lineInfo");
		type = intent.getStringExtra("type");
		busDirection = intent.getStringExtra("busDirection");
		latitude = intent.getStringExtra("latitude");	
		longitude = intent.getStringExtra("longitude");
		
		//显示界面内容
		stopTitleView.setText("站点查询");
		stopNameView.setText(String.format("%1$s(%2$s，%3$s)", stopName, lineName, busDirection));
		stopInfoView.setText(lineInfo);
		//绑定监听事件
		refreshButton.setOnClickListener(refreshListener);
		//向SearchLog表插入数据
		SearchLogDao logDao = new SearchLogDao(this);
		// Every creation of this screen adds a log row, including when it is opened from Main's
		// history. The row holds all the extras MainItemClickListener needs to reopen it.
		logDao.insertLog(lineId, lineName, lineInfo, busDirection, stopName, type, latitude, longitude);
		
		// Must exist before loadBuses runs, because the worker thread it starts posts to this
		// handler.
		handler = new Handler();
		loadBuses();
		
	}//end onCreate()
	
	//初始化车辆列表
	final void loadBuses() {
		// Shown first so that the loading or no-network text below is visible. StopUpdateRunnable
		// hides it only when buses were found.
		emptyView.setVisibility(View.VISIBLE);
		
		//检测当前网络是否可用
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] networks = cm.getAllNetworkInfo();
			if (networks != null) {
				// One network in CONNECTED state is enough. With no ConnectivityManager or no
				// network info, the screen shows the network-unavailable text.
				for (int i = 0; i< networks.length; i++) {
					if(networks[i].getState() == NetworkInfo.State.CONNECTED) {
						connected = true;
						break;
					}
				}
			}
		}
		//当网络可用时，打开线程加载bus列表，否则提示网络不可用
		if (connected) {
			emptyView.setText("加载中......");
			// The download runs off the UI thread. This method returns at once, and the result
			// arrives later through handler.
			new Thread(new BusFetchRunnable(this)).start();
		} else {
			emptyView.setText("网络不可用");
		}		
	}
	
	//在子线程中调用
	public final List fetchBuses(String uri) {
		URL url = null;
		try {
			// The host part comes from the string resource line_url, and the uri argument supplies
			// the query string built by BusFetchRunnable.
			url = new URL("http://www."+ getResources().getString(R.string.line_url) +".cn/Page/linegps" + uri);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// 地址无效时与解析失败一样返回null，StopUpdateRunnable显示暂无到站信息
			return null;
		}
		//拿到网页源代码， 送给分析工具
		InputStream is = null;
		try {
			is = url.openStream();
		} catch (IOException e) {
			e.printStackTrace();
			// 连接失败时同样返回null，不把空的输入流交给解析器
			return null;
		}
		List buses = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// CarListHandler reads localName, which only a namespace-aware parser fills
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader reader = sp.getXMLReader();
			//不解析外部实体
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Any DTD or external entity is read as empty text, so parsing goes on without
					// loading it.
					return new InputSource(new StringReader(""));
				}
			});
			CarListHandler handler = new CarListHandler();
			reader.setContentHandler(handler);
			InputSource source = new InputSource(is);
			reader.parse(source);
			// Reached only when parse completes. On any parser or read error, buses stays null,
			// which StopUpdateRunnable treats like an empty result.
			buses = handler.getCars();
		}  catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buses;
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
