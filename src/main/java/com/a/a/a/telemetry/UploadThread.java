/*
 * Runs one pending upload off the caller's thread. With the limit at 0 the loop makes a single
 * attempt; after a failure it sleeps 5 s and then ends.
 */
package com.a.a.a.telemetry;

import android.os.SystemClock;

final class UploadThread extends Thread {

    public final void run() {
        int sendCount = 0;
        boolean sendSuccess = false;
        int MAX_SEND_LIMIT = 0;
        while (sendCount <= MAX_SEND_LIMIT) {
            sendSuccess = DataSender.sendPending(false);
            if (sendSuccess) break;
            ++sendCount;
            SystemClock.sleep(5000L);
        }
    }
}
