/*
 * Drives Main: the first start copies the bundled database, and the history list shows the last
 * four distinct searched stops. It also covers the search outcomes for empty input, unknown input,
 * one match and several matches, reopening a stop from a history row, and the two-step exit on
 * back. Each start() builds a new Main, which is how the test sees rows inserted through
 * SearchLogDao.
 */
package com.drabeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.R;
import com.drabeto.database.SearchLogDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 6 and 7: the start, the line search, the history and the exit, on Main. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static String rowText(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_log)).getText().toString();
	}

	@Test
	public void startCopiesDatabaseAndListsLastFourDistinctSearches() {
		Main main = start();
		// The bundled database is copied into the app's database directory under this file name.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("hzbus1.jpg").exists());
		assertEquals("公交到站查询", ((TextView) main.findViewById(R.id.flayout_mainTitle).findViewById(R.id.txt_title_text)).getText());
		assertEquals(0, main.logList.getCount());

		SearchLogDao dao = new SearchLogDao(main);
		// 凤起路 is inserted twice, so five inserts give four distinct stops and the list must show
		// four rows.
		String[] stops = {"武林广场", "凤起路", "龙翔桥", "城站", "凤起路"};
		for (String stop : stops) {
			dao.insertLog(1, "5路", "info", "武林广场 开往 城站", stop, "1", "30.1", "120.1");
		}
		main = start();
		assertEquals(4, main.logList.getCount());
		java.util.Set<String> rows = new java.util.HashSet<String>();
		// The rows are compared as a set because the test does not fix their order.
		for (int i = 0; i < 4; i++) rows.add(rowText(main.logList, i));
		for (int i = 0; i < 4; i++) assertTrue(rows.contains(stops[i] + "(5路,武林广场 开往 城站)"));
	}

	/**
	 * Returns null when the click started no activity, as happens for empty or unknown input.
	 */
	private static Intent search(Main main, String text) {
		((EditText) main.findViewById(R.id.etxt_line)).setText(text);
		main.findViewById(R.id.btn_submit).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void searchHandlesEmptyUnknownSingleAndSeveralMatches() {
		Main main = start();
		// Empty input and a line with no match each show a toast and start nothing.
		assertEquals(null, search(main, ""));
		assertEquals("请输入正确的线路", ShadowToast.getTextOfLatestToast());
		assertEquals(null, search(main, "99"));
		assertEquals("没有符合条件的线路", ShadowToast.getTextOfLatestToast());

		// A single match skips LineList and opens Line directly with that line's id, name and
		// route text.
		Intent line = search(main, "8");
		assertEquals(Line.class.getName(), line.getComponent().getClassName());
		assertEquals(4, line.getIntExtra("lineID", 0));
		assertEquals("8路", line.getStringExtra("lineName"));
		assertTrue(line.getStringExtra("lineInfo").startsWith("火车东站→西湖文化广场 5:30-22:00\n"));

		// Several matches open LineList with only the raw search text.
		Intent list = search(main, "5");
		assertEquals(LineList.class.getName(), list.getComponent().getClassName());
		assertEquals("5", list.getStringExtra("lineName"));
	}

	@Test
	public void historyTapOpensSavedStop() {
		Main main = start();
		// Every field of the saved row comes back as an extra of the Stop intent.
		new SearchLogDao(main).insertLog(2, "K5路", "route", "武林广场 开往 城站", "庆春路", "1", "30.2598", "120.1660");
		main = start();
		main.logList.performItemClick(null, 0, 0);
		Intent stop = shadowOf(main).getNextStartedActivity();
		assertEquals(Stop.class.getName(), stop.getComponent().getClassName());
		assertEquals(2, stop.getIntExtra("lineID", 0));
		assertEquals("K5路", stop.getStringExtra("lineName"));
		assertEquals("route", stop.getStringExtra("lineInfo"));
		assertEquals("1", stop.getStringExtra("type"));
		assertEquals("武林广场 开往 城站", stop.getStringExtra("busDirection"));
		assertEquals("庆春路", stop.getStringExtra("stopName"));
		assertEquals("30.2598", stop.getStringExtra("latitude"));
		assertEquals("120.1660", stop.getStringExtra("longitude"));
	}

	@Test
	public void firstBackPressWarnsAndArmsExit() throws InterruptedException {
		Main main = start();
		// The first back press only warns and sets backKeyHandled.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(Main.backKeyHandled);
		// Within 800 ms the exit must have been confirmed and backKeyHandled cleared, so the timer
		// behind them has to fire in less time than this sleep.
		Thread.sleep(800);
		assertTrue(Main.exitConfirmed);
		assertTrue(!Main.backKeyHandled);
	}
}
