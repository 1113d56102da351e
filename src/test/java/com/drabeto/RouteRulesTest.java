/*
 * Checks StopDao.queryLines and RouteUtils.formatRoute against the bundled database, which
 * DatabaseInitializer prepares before each test.
 */
package com.drabeto;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.drabeto.database.StopDao;
import com.drabeto.startup.DatabaseInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the line search rests on: queryLines's naming variants and the route text. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
	private StopDao dao;

	@Before
	public void bundledDatabase() {
		// The initializer is created only so that the database is in place before StopDao opens
		// it.
		new DatabaseInitializer(RuntimeEnvironment.getApplication());
		dao = new StopDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void queryLinesMatchesOnlyNamingVariantsOfTheNumber() {
		Cursor cursor = dao.queryLines("5");
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext()) names.append(cursor.getString(cursor.getColumnIndex("LineName"))).append(' ');
		// "5" matches the plain, K-prefixed and Y-prefixed names in this order. Input that already
		// contains the suffix, like "5路", matches nothing.
		assertEquals("5路 K5路 Y5线 ", names.toString());
		assertEquals(0, dao.queryLines("5路").getCount());
		// The quotes and "or" are matched as literal text, so this input finds no line.
		assertEquals(0, dao.queryLines("5') or ('1'='1").getCount());
	}

	@Test
	public void formatRouteLeavesOutRegularFareWhenPriceIsZero() {
		Cursor cursor = dao.queryLines("5");
		cursor.moveToPosition(0);
		// The first line has a regular fare, so its fare line appears. The second line's regular
		// price is zero, so its text goes straight from the timetable to the air-conditioned fare.
		assertEquals("武林广场→城站 6:00-21:00\n城站→武林广场 6:20-21:20\n普通车1元\n"
				+ "空调车2元,每年3、4、10、11月降为1.5元\n可使用公交IC卡", RouteUtils.formatRoute(cursor));
		cursor.moveToPosition(1);
		assertEquals("武林广场→城站 6:30-20:30\n城站→武林广场 6:50-20:50\n"
				+ "空调车2元,每年3、4、10、11月降为1.5元\n可使用公交IC卡", RouteUtils.formatRoute(cursor));
	}
}
