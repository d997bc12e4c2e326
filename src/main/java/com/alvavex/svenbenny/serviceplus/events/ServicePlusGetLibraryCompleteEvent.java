package com.alvavex.svenbenny.serviceplus.events;

/**
 * Posted on the main thread when fetching the library has ended; exception tells why it failed.
 */
public class ServicePlusGetLibraryCompleteEvent {
    public final boolean success;
    public final Exception exception;

    public ServicePlusGetLibraryCompleteEvent(boolean success, Exception exception) {
        this.success = success;
        this.exception = exception;
    }
}
