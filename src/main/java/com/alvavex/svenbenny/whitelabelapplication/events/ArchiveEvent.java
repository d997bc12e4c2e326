package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Tells that the archive's selection mode has ended.
 */
public class ArchiveEvent {
}
