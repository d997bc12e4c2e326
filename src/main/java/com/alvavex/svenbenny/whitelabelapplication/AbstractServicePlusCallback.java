package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Receives the answer of a Service+ post: the HTTP status (200 on success, -1 when the server was not reached) and
 * the response text or error message.
 */
public abstract class AbstractServicePlusCallback {

    public abstract void callback(int result, String msg);
}
