package com.drabeto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BusGpsServer;
import standin.CollectorServer;

/**
 * The app's start: with the stand-ins of stubs/ running, opens the manifest's launcher activity
 * under Robolectric, as the host does, prints what Main shows, then searches line 5 and opens the
 * second stop of its first line, printing each page, and Main's history again. Run by name
 * (README); surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Builds whatever activity the intent's component names, so both the launcher intent and the
	 * intents read from getNextStartedActivity can be opened. The intent must name a component
	 * class.
	 */
	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/**
	 * Prints a header, then one line per adapter row. A null title leaves only the page name.
	 */
	private static void print(String page, TextView title, AdapterView<?> list) throws InterruptedException {
		System.out.println("== " + page + (title == null ? "" : ": " + title.getText()));
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// 到站距离在子线程中查询，交回界面线程后才显示
			TextView distance = row.findViewById(R.id.txt_busDistance);
			// Waits up to 500 rounds of 20 ms (about 10 s), idling the main looper so that posted
			// results are applied. Rows without a distance view skip the wait.
			for (int k = 0; k < 500 && distance != null && distance.getText().length() == 0; k++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			StringBuilder text = new StringBuilder();
			collect(row, text);
			// The row's texts are joined with spaces, and any line breaks inside them become " /
			// ", which keeps each row on one printed line.
			System.out.println("  " + text.toString().trim().replace("\n", " / "));
		}
	}

	/**
	 * Walks the view tree depth-first and appends each TextView's text followed by a space, in
	 * layout order.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) text.append(((TextView) view).getText()).append(' ');
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), text);
		}
	}

	@Test
	public void start() throws Exception {
		// Integer.getInteger returns null when the property is unset, so both servers depend on
		// the test run setting http.proxyPort and https.proxyPort.
		BusGpsServer gps = BusGpsServer.start(Integer.getInteger("http.proxyPort"));
		CollectorServer collector = CollectorServer.start(Integer.getInteger("https.proxyPort"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER inside this package.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)
				.get(0).activityInfo.name;
		Activity main = open(launch.setClassName(RuntimeEnvironment.getApplication(), launcher));
		print("Main (history)", (TextView) main.findViewById(R.id.flayout_mainTitle).findViewById(R.id.txt_title_text),
				(ListView) main.findViewById(R.id.listview_log));

		((EditText) main.findViewById(R.id.etxt_line)).setText("5");
		main.findViewById(R.id.btn_submit).performClick();
		// Clicking submit with "5" starts an activity, and that started intent is replayed here to
		// open the line list.
		Activity lineList = open(shadowOf(main).getNextStartedActivity());
		ListView lines = lineList.findViewById(android.R.id.list);
		print("LineList", null, lines);

		// Position 0 is the first line; position 1 below is the second stop.
		lines.performItemClick(null, 0, 0);
		Activity line = open(shadowOf(lineList).getNextStartedActivity());
		ListView stops = line.findViewById(R.id.listview_line);
		print("Line " + ((TextView) line.findViewById(R.id.txt_lineName)).getText(), null, stops);

		stops.performItemClick(null, 1, 0);
		Activity stop = open(shadowOf(line).getNextStartedActivity());
		TextView empty = stop.findViewById(R.id.txt_nullInfo);
		// Waits while the empty view still shows the loading text and is visible, for at most
		// about 10 s.
		for (int i = 0; i < 500 && "加载中......".contentEquals(empty.getText()) && empty.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== Stop: " + ((TextView) stop.findViewById(R.id.txt_stopName)).getText()
				+ (empty.getVisibility() == View.VISIBLE ? " " + empty.getText() : ""));
		print("Stop (buses)", null, (ListView) stop.findViewById(R.id.listview_bus));

		// launch already carries the launcher class from the first open, so this builds a new Main
		// whose history now includes the stop just opened.
		main = open(launch);
		print("Main (history)", null, (ListView) main.findViewById(R.id.listview_log));

		// 统计数据的首次上传在后台线程中进行
		Thread.sleep(3000);
		collector.close();
		gps.close();
	}
}
