package com.alvavex.svenbenny.mibkit.events;

/**
 * Asks the reader's page scrubber to act (mAction names the action).
 */
public class ScrubberEvent {
    public String mAction;
}
