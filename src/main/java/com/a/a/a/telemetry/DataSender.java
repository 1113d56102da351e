/*
 * Builds one telemetry upload, posts it over HTTPS and records what the server accepted.
 * sendPending makes a fresh sender. trySend checks the INTERNET permission and that a network type
 * is reported. buildPayload assembles a JSON object and sets bits in pendingFlags for each part it
 * includes, post sends it as a form field, and handleResponse uses the same bits to decide which
 * stored state to mark as delivered. The flags live only on the instance, so buildPayload must run
 * before handleResponse on the same object.
 */
package com.a.a.a.telemetry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class DataSender {
    // 1: 资料, 2: 事件, 4: 会话
    private int pendingFlags = 0;
    /**
     * Supplies the stored UID and the send-time and change checks; handleResponse updates it and
     * then calls save.
     */
    private SessionConfig profileStore = new SessionConfig();
    private Context appContext;

    /**
     * Copies the shared context under the class lock that guards the other SessionState fields.
     */
    public DataSender() {
        synchronized (SessionState.class) {
            this.appContext = SessionState.appContext;
        }
    }

    /**
     * Returns the response body with its line breaks dropped, or null when the body is empty or
     * any exception occurs, so callers treat null as failure. quickSend cuts the timeouts from 5 s
     * connect and 10 s read to 1 s and 2 s.
     */
    private String post(String data, boolean quickSend) {
        StringBuilder response = new StringBuilder();
        HttpsURLConnection httpConnection = null;

        try {
            // Content-Length must count bytes, not characters, so it is taken from this encoded
            // array.
            byte[] postData = data.getBytes();
            URL url = new URL("https://collector.mobile.cnzz.com");

            httpConnection = (HttpsURLConnection) url.openConnection();
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));

            if (quickSend) {
                httpConnection.setReadTimeout(2000);
                httpConnection.setConnectTimeout(1000);
            } else {
                httpConnection.setReadTimeout(10000);
                httpConnection.setConnectTimeout(5000);
            }

            httpConnection.setRequestMethod("POST");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.connect();
            OutputStream out = httpConnection.getOutputStream();
            out.write(postData);
            out.flush();
            out.close();
            // getInputStream throws IOException for an error status (400 or above), which lands in
            // the empty catch and yields null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            reader.close();
        } catch (MalformedURLException urlEx) {
            SessionConfig.logException(urlEx);
        } catch (IOException ioEx) {
        } catch (Exception ex) {
            SessionConfig.logException(ex);
        } finally {
            // 失败时流没有关闭, 断开连接一并释放
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return response.length() == 0 ? null : response.toString();
    }

    /**
     * Stores the UID from the reply, then marks as delivered whatever each bit covers: bit 1
     * refreshes the saved version, phone number and profile send time, and bit 2 clears the event
     * send cache. After any successful parse, an active session is flagged dataSent. It returns
     * false without parsing if no bit is set.
     */
    private boolean handleResponse(String response) {
        boolean success = false;
        if (this.pendingFlags == 0) {
            Log.d("CNZZ", "Send Data Status Error!");
        } else {
            try {
                // A missing or non-integer UID throws JSONException here, so none of the updates
                // below are applied.
                JSONObject json = new JSONObject(response);
                int uid = json.getInt("UID");
                this.profileStore.setUid(uid);

                if ((this.pendingFlags & 1) != 0) {
                    this.profileStore.refreshLastVersion();
                    this.profileStore.refreshLastPhoneNumber();
                    this.profileStore.updateProfileSendTime();
                }

                if ((this.pendingFlags & 2) != 0) {
                    EventCache.clearSendCache();
                    this.profileStore.markEventSent();
                }

                this.profileStore.save();
                synchronized (SessionState.class) {
                    if (SessionState.sessionActive) {
                        SessionState.dataSent = true;
                    }
                }

                success = true;
            } catch (JSONException ex) {
                Log.d("CNZZ", "Fail to parse respond!");
                SessionConfig.logException(ex);
            } finally {
                // Cleared whether or not parsing worked; after a failed reply the event cache and
                // profile times are untouched, so the next attempt sends them again.
                this.pendingFlags = 0;
            }
        }


        return success;
    }

    /**
     * Static and synchronized on the class, so at most one upload runs at a time from UploadThread
     * and the session check. Any exception, including a null shared context, becomes false.
     */
    public static synchronized boolean sendPending(boolean quickSend) {
        boolean success = false;
        try {
            DataSender sender = new DataSender();
            success = sender.trySend(quickSend);
        } catch (Exception ex) {
        }

        return success;
    }

    /**
     * Returns true both when the server accepted the data and when buildPayload found nothing to
     * send, so callers stop retrying in either case. A missing permission or no reported network
     * gives false.
     */
    private boolean trySend(boolean quickSend) {
        boolean success = false;
        PackageManager pkgManager = SessionState.appContext.getPackageManager();
        String packageName = SessionState.appContext.getPackageName();

        boolean internetPermission = pkgManager.checkPermission("android.permission.INTERNET", packageName) == PackageManager.PERMISSION_GRANTED;
        if (!internetPermission) {
            Log.d("CNZZ", "Don't have internet permission!");
        } else if (SessionConfig.getNetworkType(this.appContext) == null) {
            success = false;
        } else {

            try {
                // Starts with no parts; buildPayload ORs in a bit for each part it adds.
                this.pendingFlags = 0;
                String jsonData = this.buildPayload(quickSend);
                if (jsonData == null) {
                    success = true;
                } else {
                    // compress already URL-encodes the payload, so it goes out as the single form
                    // field Msg.
                    String response = this.post("Msg=" + jsonData, quickSend);
                    if (response != null && this.handleResponse(response)) {
                        Log.d("CNZZ", "Sent statistic data successfully!");
                        success = true;
                    } else {
                        success = false;
                    }
                }
            } catch (Exception ex) {
                success = false;
                SessionConfig.logException(ex);
            }

        }

        return success;
    }

    /**
     * Returns null when there is nothing to send, which trySend counts as success. Profile is
     * added when the UID is not positive, its send time has passed, or the app version or phone
     * number changed. Events are added on quickSend or when their send time has passed.
     */
    private String buildPayload(boolean quickSend) {
        try {
            int uid = this.profileStore.getUid();
            JSONObject json = new JSONObject();

            json.put("UID", uid);
            json.put("SDKVER", "0.6.0.0");
            json.put("APPKEY", SessionConfig.getAppKey());
            json.put("APPVER", SessionConfig.getAppVersion());
            json.put("CHANNELID", SessionConfig.getChannelId());
            Integer timeZone = SessionConfig.getTimezoneOffset(this.appContext);
            // Falls back to 8 when no offset is available.
            json.put("TIMEZONE", timeZone == null ? 8 : timeZone);

            if (uid <= 0 || this.profileStore.getProfileSendTime() < System.currentTimeMillis() || this.profileStore.hasVersionChanged() || this.profileStore.hasPhoneNumberChanged()) {
                String profile = SessionConfig.getPhoneProfile(this.appContext);
                if (profile != null) {
                    json.put("Profile", profile);
                    this.pendingFlags |= 1;
                }
            }

            if (quickSend || this.profileStore.getEventSendTime() < System.currentTimeMillis()) {
                String events = EventCache.readSendCache();
                if (events != null) {
                    json.put("Events", events);
                    this.pendingFlags |= 2;
                }
            }

            synchronized (SessionState.class) {
                // Example: no profile, no events and an active session not yet sent gives flags 0
                // but still builds a payload, with bit 4 set below; flags 0 with no such session
                // returns null.
                if (this.pendingFlags == 0 && !(SessionState.sessionActive && !SessionState.dataSent)) {
                    return null;
                }

                if (SessionState.sessionActive && !SessionState.dataSent) {
                    this.pendingFlags |= 4;
                }

                return this.compress(json.toString());
            }

        } catch (Exception ex) {
            SessionConfig.logException(ex);
            return null;
        }
    }

    /**
     * Deflates the bytes in zlib format, Base64-encodes them without line breaks, then
     * URL-encodes, since Base64 may contain +, / and = that a form body would misread.
     */
    private String compress(String input) throws IOException {
        byte[] source = input.getBytes();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterStream = new DeflaterOutputStream(byteStream);
        deflaterStream.write(source);
        // finish must run before toByteArray, or the last compressed block and trailer would be
        // missing.
        deflaterStream.finish();
        byteStream.close();
        byte[] compressed = byteStream.toByteArray();
        deflaterStream.close();
        return URLEncoder.encode(Base64.encodeToString(compressed, Base64.NO_WRAP), "UTF-8");
    }
}
