/*
 * Lazily creates one worker thread whose handler drives two self-repeating timers. One is a
 * session check every 60 s; the other is an upload every 60 s, or every 30 s in debug mode. Each
 * run posts its own next message, so both cycles are started once from the constructor. Other code
 * queues work such as events through sendMessage.
 */
package com.a.a.a.telemetry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

final class StatsScheduler {
    private static StatsScheduler instance = null;
    private final Handler handler;

    private StatsScheduler() {
        HandlerThread workerThread = new HandlerThread("cnzz_handler");
        workerThread.start();
        // The handler must exist before the two calls below, since both post delayed messages to
        // it.
        this.handler = new SchedulerHandler(this, workerThread.getLooper());

        this.checkSession();
        this.startUpload(true);
    }

    public static synchronized StatsScheduler getInstance() {
        if (instance == null) instance = new StatsScheduler();
        return instance;
    }

    final void startUpload(boolean continuous) {
        UploadThread uploadThread = new UploadThread();
        uploadThread.start();
        if (continuous) {
            // arg1 of 1 makes SchedulerHandler call startUpload(true) again, which keeps the loop
            // going.
            Message msg = handler.obtainMessage(3, 1, 1);
            if (SessionConfig.isDebugMode()) {
                // 每30秒执行一次
                handler.sendMessageDelayed(msg, 30000L);
                return;
            }
            handler.sendMessageDelayed(msg, 60000L);
        }

    }

    final void checkSession() {
        boolean sessionExpired = false;
        synchronized (SessionState.class) {
            if (SessionState.sessionActive && SessionState.lastActiveTime != 0L) {
                long idleTime = System.currentTimeMillis() - SessionState.lastActiveTime;
                // Example: last activity 130 s ago exceeds the 120 s limit, so the session is
                // reset and a quick send runs; at 90 s nothing changes.
                if (idleTime > 120000L) {
                    sessionExpired = true;
                    SessionState.sessionActive = false;
                    SessionState.sessionStartTime = 0L;
                    SessionState.lastActiveTime = 0L;
                    SessionState.dataSent = false;
                }
            }
        }
        // Sent after the lock is released, so the network call does not hold it.
        if (sessionExpired) DataSender.sendPending(true);

        Message msg = handler.obtainMessage(6);
        // 每60秒检查一次
        handler.sendMessageDelayed(msg, 60000L);
    }

    public final void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        handler.sendMessage(msg);
    }
}
