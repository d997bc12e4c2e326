// Stand-in for Google Analytics v2's Tracker, under the name the app calls; it records each hit and sends nothing.
package com.google.a.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tracker for one tracking id: each hit is its model's values with the hit's own fields and
 * type, kept in {@link #sent}.
 */
public class aq {
    /** The tracker's model, whose values go with every hit. */
    public final TrackerModel a = new TrackerModel();
    public final String trackingId;
    public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    aq(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Checks that the tracker can send. */
    public void a() {
        if (trackingId == null) {
            throw new IllegalStateException("Tracker closed");
        }
    }

    /** Records a hit of the given type. */
    public synchronized void a(String hitType, Map<String, String> hitFields) {
        Map<String, String> hit = new HashMap<String, String>(a.values);
        if (hitFields != null) {
            hit.putAll(hitFields);
        }
        hit.put("hitType", hitType);
        hit.put("trackingId", trackingId);
        sent.add(hit);
    }
}
