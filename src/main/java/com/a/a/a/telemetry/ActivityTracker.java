package com.a.a.a.telemetry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points the activities call: keeps the application context, the session times and a page
 * event for every resume.
 */
public final class ActivityTracker {

    public static void onActivityCreate(Context context) {
        synchronized (SessionState.class) {
            SessionState.appContext = context.getApplicationContext();
        }
        StatsScheduler.getInstance();
    }

    public static void onActivityResume(Context context) {
        long now = System.currentTimeMillis();
        synchronized (SessionState.class) {
            if (!SessionState.sessionActive) {
                SessionState.sessionActive = true;
                SessionState.sessionStartTime = now;
                SessionState.dataSent = false;
            }
            SessionState.lastActiveTime = now;
        }

        try {
            JSONObject event = new JSONObject();
            event.put("page", context.getClass().getName());
            event.put("time", now);
            // 1: 由 SchedulerHandler 交给 EventCache 缓存
            StatsScheduler.getInstance().sendMessage(1, 0, 0, event.toString());
        } catch (JSONException ex) {
            SessionConfig.logException(ex);
        }
    }
}
