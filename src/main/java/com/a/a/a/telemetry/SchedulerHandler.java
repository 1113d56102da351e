/*
 * Runs on the scheduler's worker thread and dispatches its messages. What 1 stores the string in
 * obj as an event, what 3 starts an upload and reschedules it when arg1 is 1, and what 6 runs the
 * session check, which queues the next check itself.
 */
package com.a.a.a.telemetry;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class SchedulerHandler extends Handler {
    private StatsScheduler scheduler;

    SchedulerHandler(StatsScheduler scheduler, Looper looper) {
        super(looper);
        this.scheduler = scheduler;
    }

    public final void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    String event = (String) msg.obj;
                    EventCache.saveEvent(event);
                    break;
                case 3:
                    if (msg.arg1 == 1)
                        // 执行更新 并且循环
                        scheduler.startUpload(true);
                    else
                        scheduler.startUpload(false);
                    break;
                case 6:
                    // 检查session
                    scheduler.checkSession();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        } catch (Exception ex) {
            Log.d("CNZZ", "Handle message error!");
            SessionConfig.logException(ex);
        }
    }
}
