// Stand-in for the Google Play expansion downloader's client stub (DownloaderClientMarshaller's Stub).
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the download client to the download service class; the stand-in service sends no
 * progress, so the client only learns that it is connected.
 */
public class d implements k, ServiceConnection {
    private final Class<?> serviceClass;
    public boolean connected;

    public d(Object client, Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    @Override
    public void a(Context context) {
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connected = false;
    }
}
