// Stand-in for the model of Google Analytics v2's Tracker (the values sent with every hit).
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a tracker sends with every hit.
 */
public class TrackerModel {
    final Map<String, String> values = new HashMap<String, String>();

    public synchronized void b(String key, String value) {
        values.put(key, value);
    }
}
