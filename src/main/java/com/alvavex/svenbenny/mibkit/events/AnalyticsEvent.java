package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics hit: a screen view when mScreenTag is set, else the named event mEvent with its
 * parameters.
 */
public class AnalyticsEvent {
    public String mEvent;
    public Map<String, String> mParameters = new HashMap<String, String>();
    public String mScreenTag;
}
