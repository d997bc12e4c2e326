package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.expansion.LicenseCallback;
import com.google.android.vending.licensing.LicensingServer;

/**
 * Checks the app's licence with the licensing server off the main thread and keeps its answer: the
 * response code and the total size of the expansion files a licensed app may download.
 */
public final class LicenseChecker {
    static final String TAG = LicenseChecker.class.getSimpleName();
    private static final String prefsName = "LicenseChecker";

    private LicenseChecker() {
    }

    /** Asks the server and reports the result to the callback on the main thread. */
    public static void check(Context context, final LicenseCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                int result;
                try {
                    int versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
                    LicensingServer.Response response = LicensingServer.check(appContext.getPackageName(), versionCode);
                    long size = 0;
                    for (long fileSize : response.expansionFileSizes) {
                        size += fileSize;
                    }
                    prefs(appContext).edit().putInt("response", response.code).putLong("expansion_size", size).apply();
                    result = response.code == LicensingServer.LICENSED ? LicenseCallback.LICENSED : LicenseCallback.NOT_LICENSED;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(TAG, "Unable to read the app's version", e);
                    result = LicenseCallback.APPLICATION_ERROR;
                }
                final int finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalResult);
                    }
                });
            }
        }.start();
    }

    /** Whether the server's last answer licensed the app. */
    public static boolean isLicensed(Context context) {
        return prefs(context).getInt("response", LicensingServer.NOT_LICENSED) == LicensingServer.LICENSED;
    }

    /** The total size of the expansion files named in the server's last answer. */
    public static long getMaxProgress(Context context) {
        return prefs(context).getLong("expansion_size", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
