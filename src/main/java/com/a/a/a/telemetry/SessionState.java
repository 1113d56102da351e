/*
 * Process-wide session fields shared by the scheduler and the sender, which access most of them
 * under the SessionState class lock.
 */
package com.a.a.a.telemetry;

import android.content.Context;

class SessionState {
    public static boolean sessionActive = false;

    public static Context appContext = null;
    
    public static long sessionStartTime = 0L;

    public static long lastActiveTime = 0L;

    public static boolean dataSent = false;
}
