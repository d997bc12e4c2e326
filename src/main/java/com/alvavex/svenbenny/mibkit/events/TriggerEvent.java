package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted for a trigger://id link: the id of the trigger that fired.
 */
public class TriggerEvent {
    public String mTriggerId;
}
