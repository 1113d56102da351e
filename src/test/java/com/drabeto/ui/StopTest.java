/*
 * Opens the Stop page against BusGpsServer, which listens on the HTTP proxy port for the whole
 * class. It checks the bus rows and their distances, the history row that opening a stop writes,
 * the empty and no-network messages, refresh, and a distance reply cut off partway. The page
 * fetches in other threads and posts results to the main looper, so each check first idles that
 * looper until the text it needs has changed.
 */
package com.drabeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drabeto.R;
import com.drabeto.database.SearchLogDao;
import com.drabeto.startup.DatabaseInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BusGpsServer;

/** Job 5: the Stop page lists the buses of the bus GPS stand-in with their distances. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {
	/**
	 * Started once for the whole class and shared by every test in it.
	 */
	private static BusGpsServer gps;

	@BeforeClass
	public static void startStandIn() throws Exception {
		gps = BusGpsServer.start(Integer.getInteger("http.proxyPort"));
	}

	@AfterClass
	public static void stopStandIn() throws Exception {
		gps.close();
	}

	@Before
	public void bundledDatabase() {
		new DatabaseInitializer(RuntimeEnvironment.getApplication());
	}

	/**
	 * Builds Stop with every extra the page reads, then waits for the first fetch to finish.
	 */
	private static Stop open(int lineId, String lineName, String type, String stopName, String latitude, String longitude) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Stop.class).putExtra("lineID", lineId)
				.putExtra("lineName", lineName).putExtra("lineInfo", "route").putExtra("type", type)
				.putExtra("busDirection", "direction").putExtra("stopName", stopName)
				.putExtra("latitude", latitude).putExtra("longitude", longitude);
		return awaitFetch(Robolectric.buildActivity(Stop.class, intent).setup().get());
	}

	/** Gives the fetch threads 20 ms, then runs what they posted to the main looper. */
	private static void settle() {
		try {
			// An interrupt is rethrown as an AssertionError, so the test fails instead of carrying
			// on.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the fetch thread has handed its result to the page. */
	private static Stop awaitFetch(Stop stop) {
		// Waits while the empty view still shows the loading text and is not GONE, for at most 500
		// rounds of at least 20 ms (about 10 s).
		for (int i = 0; i < 500 && "加载中......".contentEquals(stop.emptyView.getText())
				&& stop.emptyView.getVisibility() != View.GONE; i++) {
			settle();
		}
		return stop;
	}

	/** Shows one row and waits until its distance, fetched in another thread, has been shown. */
	private static String row(Stop stop, int position, int id) {
		// Each getView call starts the row's own distance lookup, and the distance view stays
		// empty until that result is posted.
		View row = stop.busList.getAdapter().getView(position, null, stop.busList);
		TextView distance = row.findViewById(R.id.txt_busDistance);
		for (int i = 0; i < 500 && distance.getText().length() == 0; i++) {
			settle();
		}
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsBusesWithDistancesAndWritesHistory() {
		Stop stop = open(1, "5路", "1", "凤起路", "30.2631", "120.1640");
		assertEquals(View.GONE, stop.emptyView.getVisibility());
		assertEquals(2, stop.busList.getCount());
		assertEquals("第1辆:", row(stop, 0, R.id.txt_busNo));
		assertEquals("还有0.7公里", row(stop, 0, R.id.txt_busDistance));
		assertEquals("车号:A10501,车速:32.0km/h,有空调", row(stop, 0, R.id.txt_busInfo));
		assertEquals("还有0.2公里", row(stop, 1, R.id.txt_busDistance));
		assertEquals("车号:A10502,车速:18.5km/h,无空调", row(stop, 1, R.id.txt_busInfo));

		// Opening the stop alone writes one history row with its name and type.
		Cursor logs = new SearchLogDao(stop).queryLogs();
		logs.moveToFirst();
		assertEquals(1, logs.getCount());
		assertEquals("凤起路", logs.getString(logs.getColumnIndex("StopName")));
		assertEquals("1", logs.getString(logs.getColumnIndex("Type")));
	}

	@Test
	public void noDistanceNoBusRefreshAndNoNetwork() {
		// At 城站 in direction 2, the first bus has no distance, and the row shows the no-distance
		// text.
		assertEquals("暂无距离信息", row(open(1, "5路", "2", "城站", "30.2448", "120.1766"), 0, R.id.txt_busDistance));

		Stop stop = open(4, "8路", "1", "艮山门", "30.2860", "120.1840");
		assertEquals("暂无到站信息", stop.emptyView.getText().toString());

		stop = open(2, "K5路", "1", "庆春路", "30.2598", "120.1660");
		Object first = stop.busAdapter;
		stop.refreshButton.performClick();
		// Refresh replaces the adapter with a new one instead of reusing it.
		assertNotSame(first, awaitFetch(stop).busAdapter);
		assertEquals(1, stop.busList.getCount());

		ConnectivityManager cm = (ConnectivityManager) stop.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marking every network disconnected makes the refresh fail at once, with no fetch to wait
		// for.
		for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		stop.refreshButton.performClick();
		assertEquals("网络不可用", stop.emptyView.getText().toString());
		assertEquals(View.VISIBLE, stop.emptyView.getVisibility());
	}

	@Test
	public void distanceReadFailingMidwayShowsNoDistance() throws Exception {
		Stop stop = open(1, "5路", "1", "凤起路", "30.2631", "120.1640");
		// 距离服务的应答在正文中途断开
		final ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (!cut.isClosed()) {
				try (Socket socket = cut.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					// Reads request header lines until the blank line that ends them.
					while (!in.readLine().isEmpty()) {
						// 跳过请求头
					}
					// The chunk header announces 0x40 = 64 bytes, but only a few bytes follow
					// before try-with-resources closes the socket, so the body read breaks
					// partway.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n距离：".getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// 关闭后 accept 结束
				}
			}
		}).start();
		String proxyPort = System.getProperty("http.proxyPort");
		// The row's distance request starts in getView, after the page has opened, so it reaches
		// this socket while the bus list already came from BusGpsServer.
		System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
		try {
			assertEquals("暂无距离信息", row(stop, 0, R.id.txt_busDistance));
		} finally {
			// The previous port is restored, so the other tests keep reaching BusGpsServer.
			System.setProperty("http.proxyPort", proxyPort);
			cut.close();
		}
	}
}
