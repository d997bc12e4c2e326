package com.alvavex.svenbenny.applib.events;

/**
 * Connectivity news on the bus: startBroadcastReceiver asks the activity to watch the network, hasConnection tells
 * that the network is back.
 */
public class NetworkConnectivityEvent {
    public boolean startBroadcastReceiver;
    public boolean hasConnection;
}
