// Stand-in for Localytics' LocalyticsSession (2.x SDK), under the name the app calls; it records what it is given and sends nothing.
package com.f.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session for one app key: screens tagged through its handler (message 7) and named events are
 * kept in {@link #screens} and {@link #events}.
 */
public class f {
    public final String appKey;
    public boolean open;
    public int uploads;
    public final List<String> screens = new ArrayList<String>();
    public final List<String> events = new ArrayList<String>();
    public final List<Map<String, String>> attributes = new ArrayList<Map<String, String>>();
    /** The session handler; message 7 tags the screen it carries. */
    public final Handler g = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                synchronized (f.this) {
                    screens.add((String) msg.obj);
                }
            }
        }
    };

    public f(Context context, String appKey) {
        this.appKey = appKey;
    }

    /** Opens the session. */
    public synchronized void a() {
        open = true;
    }

    /** Uploads what the session holds. */
    public synchronized void b() {
        uploads++;
    }

    /** Tags a named event with its attributes. */
    public synchronized void a(String event, Map<String, String> eventAttributes) {
        events.add(event);
        attributes.add(eventAttributes == null ? null : new HashMap<String, String>(eventAttributes));
    }
}
