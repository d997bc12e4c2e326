package com.alvavex.svenbenny.applib.events;

/**
 * A side menu choice: the screen named by eventType is to be shown.
 */
public class SlidingMenuEvent {
    /** The side menu entries. */
    public enum EVENT {
        NOW_READING, STORELIBRARY, IMPORT_EXPORT, FAVORITES, MYACCOUNT, HELP, LIVE, ABOUT, ALERTS, FEEDBACK
    }

    public final EVENT eventType;

    public SlidingMenuEvent(EVENT eventType) {
        this.eventType = eventType;
    }
}
