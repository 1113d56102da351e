/*
 * Opens LineList and Line with hand-built intents over the bundled database. It checks what each
 * page lists and the extras of the intent each tap starts. LineList gets only the search text and
 * finds the matches itself. Line gets the line's id, name and route text, lists the stops of one
 * direction, and the switch button changes that direction and the type passed on to Stop.
 */
package com.drabeto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeto.R;
import com.drabeto.startup.DatabaseInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 and 4: the LineList page and the Line page. */
@RunWith(RobolectricTestRunner.class)
public class LineTest {

	@Before
	public void bundledDatabase() {
		new DatabaseInitializer(RuntimeEnvironment.getApplication());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lineListShowsMatchesAndOpensTappedLine() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineList.class).putExtra("lineName", "5");
		// Searching "5" lists the same three lines as StopDao.queryLines, so position 1 is K5路.
		LineList page = Robolectric.buildActivity(LineList.class, intent).setup().get();
		ListView list = page.getListView();
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("K5路", text(row, R.id.txt_lineName));
		assertTrue(text(row, R.id.txt_lineInfo).startsWith("武林广场→城站 6:30-20:30\n城站→武林广场 6:50-20:50\n空调车2元"));

		list.performItemClick(row, 1, 0);
		Intent line = shadowOf(page).getNextStartedActivity();
		assertEquals(Line.class.getName(), line.getComponent().getClassName());
		// The line id and the route text are passed on unchanged, and lineInfo equals exactly what
		// the row showed.
		assertEquals(2, line.getIntExtra("lineID", 0));
		assertEquals("K5路", line.getStringExtra("lineName"));
		assertEquals(text(row, R.id.txt_lineInfo), line.getStringExtra("lineInfo"));
	}

	private static String stopName(Line page, int position) {
		// stopList is read directly from the page; each call inflates a fresh row for the given
		// position.
		return text(page.stopList.getAdapter().getView(position, null, page.stopList), R.id.txt_stopName);
	}

	@Test
	public void linePageSwitchesDirectionOpensStopAndGoesBackToMain() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Line.class)
				.putExtra("lineID", 1).putExtra("lineName", "5路").putExtra("lineInfo", "route");
		Line page = Robolectric.buildActivity(Line.class, intent).setup().get();
		assertEquals("5路", ((TextView) page.findViewById(R.id.txt_lineName)).getText().toString());
		assertEquals("route", ((TextView) page.findViewById(R.id.txt_lineInfo)).getText().toString());
		assertEquals(4, page.stopList.getCount());
		assertEquals("武林广场", stopName(page, 0));

		// After the switch the list runs the other way, so position 0 is 城站 and position 1 is 龙翔桥.
		page.findViewById(R.id.btn_swicth).performClick();
		assertEquals("城站", stopName(page, 0));
		page.stopList.performItemClick(null, 1, 0);
		Intent stop = shadowOf(page).getNextStartedActivity();
		assertEquals(Stop.class.getName(), stop.getComponent().getClassName());
		// The reversed direction sends type "2" together with its "from 开往 to" text, and the
		// stop's coordinates travel as strings.
		assertEquals("2", stop.getStringExtra("type"));
		assertEquals("城站 开往 武林广场", stop.getStringExtra("busDirection"));
		assertEquals("龙翔桥", stop.getStringExtra("stopName"));
		assertEquals("30.2568", stop.getStringExtra("latitude"));
		assertEquals("120.1652", stop.getStringExtra("longitude"));
		assertEquals(1, stop.getIntExtra("lineID", 0));

		// A second switch restores direction 1, which sends type "1".
		page.findViewById(R.id.btn_swicth).performClick();
		assertEquals("武林广场", stopName(page, 0));
		page.stopList.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(page).getNextStartedActivity().getStringExtra("type"));

		// Back starts Main explicitly and finishes this page.
		page.onBackPressed();
		assertEquals(Main.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}
}
