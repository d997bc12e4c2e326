// Stand-in for the Google Play expansion downloader's service (DownloaderService): it downloads nothing.
package com.google.android.vending.expansion.downloader.a;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

/**
 * Base of the app's download service. a(...) starts the service when the app's main expansion
 * file is not on the device; the service itself fetches nothing and stops at once.
 */
public abstract class n extends Service {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Starts the service unless the main expansion file (main.<version>.<package>.obb) is there. */
    public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File mainFile = new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
        if (mainFile.isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra("EPI", notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
