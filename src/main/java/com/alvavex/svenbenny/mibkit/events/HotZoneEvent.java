package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.HotZone;

/**
 * Posted when a tap on a page lands in a hot zone; mZone is null for a tap outside every zone.
 */
public class HotZoneEvent {
    public HotZone mZone;
}
