package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted when ServicePlusManager.init has set up the content folders; success is false when they are unusable.
 */
public class ServicePlusInitCompleteEvent {
    public final boolean success;

    public ServicePlusInitCompleteEvent(boolean success) {
        this.success = success;
    }
}
