// Stand-in for Adobe (Omniture) AppMeasurement 3.x's ADMS_Measurement, under the name the app calls; it records each hit and sends nothing.
package com.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The shared measurement: page views, link hits ({url, type, name}) and events are kept in
 * {@link #pages}, {@link #links} and {@link #events}.
 */
public class e extends g {
    private static e instance;
    public final List<Hashtable> pages = new ArrayList<Hashtable>();
    public final List<String[]> links = new ArrayList<String[]>();
    public final List<String> events = new ArrayList<String>();

    public static synchronized e a(Context context) {
        return a();
    }

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Tracks a page view with its variables. */
    public synchronized void a(Hashtable contextData, Hashtable variables) {
        pages.add(variables);
    }

    /** Tracks a link hit. */
    public synchronized void a(String linkURL, String linkType, String linkName, Hashtable contextData, Hashtable variables) {
        links.add(new String[]{linkURL, linkType, linkName});
    }

    /** Tracks named events with their context data. */
    public synchronized void a(String events, Hashtable contextData) {
        this.events.add(events);
    }
}
