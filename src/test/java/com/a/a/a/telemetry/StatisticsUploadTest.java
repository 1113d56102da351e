/*
 * Runs the whole upload path under Robolectric. Launching Main records page events, a send with
 * nothing listening fails and keeps them, and CollectorServer on the HTTPS proxy port then
 * receives them all with a profile, after which a uid is stored. A later send carries that same
 * uid.
 */
package com.a.a.a.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drabeto.ui.Main;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CollectorServer;

/** Job 8: page events reach the collector stand-in once, and stay cached while it is down. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

	/** Waits until the scheduler's handler thread has cached the page events handed to it. */
	private static String awaitEvents(int count) throws Exception {
		// Polls every 20 ms, at most 250 times (about 5 s). Each readSendCache call moves newly
		// cached events into the sending file, so events are not lost between polls. Returns the
		// last text read, even short of count, or null.
		String events = null;
		for (int i = 0; i < 250 && (events == null || new JSONArray(events).length() < count); i++) {
			Thread.sleep(20);
			events = EventCache.readSendCache();
		}
		return events;
	}

	@Test
	public void eventsKeptWhileCollectorIsDownThenSentOnceWithUidStored() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		awaitEvents(2);
		// No collector is listening yet, so the send reports failure and the events must stay in
		// the sending file.
		assertFalse(DataSender.sendPending(false));
		// kept is the number of events that survived the failed send; the next resume adds one to
		// it.
		int kept = new JSONArray(awaitEvents(2)).length();

		CollectorServer collector = CollectorServer.start(Integer.getInteger("https.proxyPort"));
		try {
			ActivityTracker.onActivityResume(main);
			awaitEvents(kept + 1);
			assertTrue(DataSender.sendPending(false));
			JSONObject payload = collector.payloads.get(collector.payloads.size() - 1);
			assertTrue(payload.has("Profile"));
			JSONArray events = new JSONArray(payload.getString("Events"));
			assertEquals(kept + 1, events.length());
			assertEquals(Main.class.getName(), events.getJSONObject(kept).getString("page"));
			// The uid is read through a new SessionConfig, so it must already have been saved to
			// preferences and not only held in memory.
			int uid = new SessionConfig().getUid();
			assertTrue(uid > 0);
			assertNull(EventCache.readSendCache());

			int sent = collector.payloads.size();
			// Nothing is pending here, so the call returns true without posting another payload.
			assertTrue(DataSender.sendPending(true));
			assertEquals(sent, collector.payloads.size());

			ActivityTracker.onActivityResume(main);
			awaitEvents(1);
			assertTrue(DataSender.sendPending(true));
			payload = collector.payloads.get(collector.payloads.size() - 1);
			// The later payload carries the stored uid, and the stored value stays the same
			// afterwards.
			assertEquals(uid, payload.getInt("UID"));
			assertEquals(1, new JSONArray(payload.getString("Events")).length());
			assertEquals(uid, new SessionConfig().getUid());
		} finally {
			collector.close();
		}
	}
}
