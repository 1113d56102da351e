package com.a.a.a.telemetry;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points the activities call: each call keeps the session times and hands a page event to
 * the scheduler; onActivityCreate also keeps the application context.
 */
public final class ActivityTracker {

    /**
     * Keeps the application context, not the activity, so SessionState.appContext does not hold a
     * page that may be destroyed.
     */
    public static void onActivityCreate(Context context) {
        synchronized (SessionState.class) {
            SessionState.appContext = context.getApplicationContext();
        }
        // 与其他调用一样保持会话并记录页面事件, 同时启动 StatsScheduler
        onActivityResume(context);
    }

    public static void onActivityResume(Context context) {
        long now = System.currentTimeMillis();
        synchronized (SessionState.class) {
            // A session starts only on the first resume while none is active. Later resumes only
            // move lastActiveTime forward.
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
