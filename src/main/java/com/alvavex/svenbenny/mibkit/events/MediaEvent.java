package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted for a media://id[/action] link: the media element to act on and the action.
 */
public class MediaEvent {
    public String mMediaId;
    public String mAction;
}
