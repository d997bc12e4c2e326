// Stand-in for the Appboy SDK singleton (com.appboy.Appboy): records what it is given, sends nothing.
package com.appboy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the custom events logged (a(String) is logCustomEvent) and the feedback submitted, for as
 * long as the process lives.
 */
public class a_2 {
    private static a_2 instance;

    public final List<String> customEvents = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    /** The one instance (getInstance). */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(String eventName) {
        customEvents.add(eventName);
    }

    public void submitFeedback(String message) {
        feedback.add(message);
    }
}
