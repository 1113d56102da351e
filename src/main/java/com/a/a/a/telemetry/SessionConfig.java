/*
 * Keeps what the statistics carry between sends (the uid, the last seen app version and phone line
 * number, and two send deadlines) in the "telemetry" SharedPreferences. The constructor loads
 * these values, and only save() writes them back, so setUid, the refresh calls and the time
 * updates last only once save() has run. The static helpers read the application context from
 * SessionState under the SessionState class lock, the same lock ActivityTracker and EventCache
 * take. They therefore need onActivityCreate to have stored that context first. The two changed
 * checks compare a current value with the stored one, and count null on both sides as unchanged.
 */
package com.a.a.a.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * What the statistics keep between sends, in the app's SharedPreferences, and the facts about the
 * app and the device that go into a payload.
 */
final class SessionConfig {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final SharedPreferences prefs;
    private int uid;
    private String lastVersion;
    private String lastPhoneNumber;
    private long profileSendTime;
    private long eventSendTime;

    /**
     * Keys that were never saved give 0 or null, so a fresh install starts with uid 0 and both
     * send times at 0, which is earlier than any current time.
     */
    SessionConfig() {
        this.prefs = context().getSharedPreferences("telemetry", Context.MODE_PRIVATE);
        this.uid = prefs.getInt("UID", 0);
        this.lastVersion = prefs.getString("lastVersion", null);
        this.lastPhoneNumber = prefs.getString("lastPhoneNumber", null);
        this.profileSendTime = prefs.getLong("profileSendTime", 0L);
        this.eventSendTime = prefs.getLong("eventSendTime", 0L);
    }

    void save() {
        // commit() writes all five values in one edit and blocks until they are stored; its
        // boolean result is not checked.
        prefs.edit().putInt("UID", uid).putString("lastVersion", lastVersion)
                .putString("lastPhoneNumber", lastPhoneNumber).putLong("profileSendTime", profileSendTime)
                .putLong("eventSendTime", eventSendTime).commit();
    }

    int getUid() {
        return uid;
    }

    void setUid(int uid) {
        this.uid = uid;
    }

    void refreshLastVersion() {
        lastVersion = getAppVersion();
    }

    boolean hasVersionChanged() {
        String version = getAppVersion();
        // A null-safe comparison: null against null gives false, null against "1.0" gives true,
        // and "1.2" against a stored "1.1" gives true.
        return version == null ? lastVersion != null : !version.equals(lastVersion);
    }

    void refreshLastPhoneNumber() {
        lastPhoneNumber = getPhoneNumber();
    }

    boolean hasPhoneNumberChanged() {
        String number = getPhoneNumber();
        return number == null ? lastPhoneNumber != null : !number.equals(lastPhoneNumber);
    }

    long getProfileSendTime() {
        return profileSendTime;
    }

    void updateProfileSendTime() {
        // The profile deadline is set one day ahead: a send at time t allows the next one from t +
        // 86,400,000.
        profileSendTime = System.currentTimeMillis() + DAY;
    }

    long getEventSendTime() {
        return eventSendTime;
    }

    void markEventSent() {
        // The event deadline is 30 s ahead on a debuggable build and 60 s ahead otherwise.
        eventSendTime = System.currentTimeMillis() + (isDebugMode() ? 30000L : 60000L);
    }

    private static Context context() {
        synchronized (SessionState.class) {
            return SessionState.appContext;
        }
    }

    private static String getPhoneNumber() {
        try {
            TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number may itself return null, and a null number then counts as changed only
            // when a number was stored before.
            return manager == null ? null : manager.getLine1Number();
        } catch (SecurityException ex) {
            // 没有 READ_PHONE_STATE 权限
            return null;
        }
    }

    static void logException(Exception ex) {
        Log.w("CNZZ", "Statistics error", ex);
    }

    /** The connected network's type name, or null when no network is connected. */
    static String getNetworkType(Context context) {
        // Without a ConnectivityManager, or with a network that is present but not connected, the
        // result is null rather than a type name.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return null;
        return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName();
    }

    /**
     * Reads a string from the application element's meta-data. It returns null when there is no
     * meta-data bundle, when the key is absent or holds a non-string value (Bundle.getString), or
     * when the package lookup fails.
     */
    private static String getMetaData(String name) {
        try {
            Context context = context();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException ex) {
            logException(ex);
            return null;
        }
    }

    static String getAppKey() {
        return getMetaData("APPKEY");
    }

    static String getChannelId() {
        return getMetaData("CHANNELID");
    }

    static String getAppVersion() {
        try {
            Context context = context();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            logException(ex);
            return null;
        }
    }

    static Integer getTimezoneOffset(Context context) {
        // Gives the offset in whole hours, using integer division that truncates toward zero:
        // UTC+8 gives 8, UTC+5:30 (19,800,000 ms) gives 5, and UTC−3:30 gives −3. The offset is
        // taken at the current instant, so daylight saving is included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    static String getPhoneProfile(Context context) {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            JSONObject profile = new JSONObject();
            profile.put("model", Build.MODEL);
            profile.put("os", Build.VERSION.RELEASE);
            // The screen size is width × height in pixels as the current resources report them, so
            // it follows the orientation, e.g. "1080x1920".
            profile.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            profile.put("locale", Locale.getDefault().toString());
            return profile.toString();
        } catch (Exception ex) {
            logException(ex);
            return null;
        }
    }

    static boolean isDebugMode() {
        // The flag comes from the manifest's debuggable attribute, which also selects the 30 s
        // event interval in markEventSent.
        return (context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
