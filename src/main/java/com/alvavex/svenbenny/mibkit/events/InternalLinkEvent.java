package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted for an internal:// link; mDestination is the part after "internal://" (for example issue/12).
 */
public class InternalLinkEvent {
    public String mDestination;
}
