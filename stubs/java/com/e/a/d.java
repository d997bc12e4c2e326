// Stand-in for the crash reporter's start call (com.e.a.d.a(Activity)): records each start, reports nothing.
package com.e.a;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the class names of the activities that started crash reporting.
 */
public final class d {
    public static final List<String> started = Collections.synchronizedList(new ArrayList<String>());

    public static void a(Activity activity) {
        started.add(activity.getClass().getName());
    }
}
