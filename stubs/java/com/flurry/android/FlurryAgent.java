// Stand-in for Flurry Analytics' FlurryAgent; it records what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session and event calls: the session key and the logged events with their parameters are kept.
 */
public final class FlurryAgent {
    public static String apiKey;
    public static boolean useHttps;
    public static final List<String> events = new ArrayList<String>();
    public static final List<Map<String, String>> parameters = new ArrayList<Map<String, String>>();

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void setUseHttps(boolean https) {
        useHttps = https;
    }

    public static synchronized void logEvent(String eventId, Map<String, String> eventParameters) {
        events.add(eventId);
        parameters.add(eventParameters == null ? null : new HashMap<String, String>(eventParameters));
    }
}
