package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted on the main thread when fetching the app config has ended; exception tells why it failed.
 */
public class ServicePlusGetAppConfigCompleteEvent {
    public final boolean success;
    public final Exception exception;

    public ServicePlusGetAppConfigCompleteEvent(boolean success, Exception exception) {
        this.success = success;
        this.exception = exception;
    }
}
