package com.a.a.a.telemetry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Page events waiting for the collector: new ones are appended to one file; a send takes them
 * into a second file, which stays until the collector confirmed it.
 */
final class EventCache {
    private static final String CACHE_FILE = "telemetry_events";
    private static final String SEND_FILE = "telemetry_sending";

    private static File file(String name) {
        synchronized (SessionState.class) {
            return new File(SessionState.appContext.getFilesDir(), name);
        }
    }

    static synchronized void saveEvent(String event) throws IOException {
        FileOutputStream out = new FileOutputStream(file(CACHE_FILE), true);
        try {
            out.write((event + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Returns the events of a failed send together with those cached since, as a JSON array text,
     * or null when there are none.
     */
    static synchronized String readSendCache() throws IOException {
        File cache = file(CACHE_FILE);
        File send = file(SEND_FILE);
        if (cache.exists()) {
            // Cached lines are appended behind any events left from a failed send. The cache is
            // deleted only after the write, so nothing is lost if it throws.
            FileOutputStream out = new FileOutputStream(send, true);
            try {
                out.write(Files.readAllBytes(cache.toPath()));
            } finally {
                out.close();
            }
            cache.delete();
        }
        if (!send.exists() || send.length() == 0) return null;

        String lines = new String(Files.readAllBytes(send.toPath()), StandardCharsets.UTF_8).trim();
        // Each event is one line of JSONObject text, which holds no raw newline. Joining lines
        // with commas gives an array: "{a}\n{b}" becomes "[{a},{b}]".
        return "[" + lines.replace("\n", ",") + "]";
    }

    static synchronized void clearSendCache() {
        file(SEND_FILE).delete();
    }
}
