package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when a page is long-pressed.
 */
public class LongPressEvent {
}
