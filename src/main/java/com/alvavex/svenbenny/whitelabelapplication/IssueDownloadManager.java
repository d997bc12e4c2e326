package com.alvavex.svenbenny.whitelabelapplication;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Downloads an issue package (<key>.mib) from Service+ with the system download manager, as the
 * store's downloads do, so WhiteLabelActivity unpacks it once it has arrived.
 */
public class IssueDownloadManager {
    private final Context context;

    IssueDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** options: the Service+ download options (url, query); overMobileData allows metered networks. */
    public void startDownload(String key, Object options, boolean overMobileData) {
        Bundle bundle = (Bundle) options;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bundle.getString("url") + "content/" + key + ".mib?" + bundle.getString("query")));
        request.setDestinationInExternalFilesDir(context, null, key + ".mib");
        request.setAllowedOverMetered(overMobileData);
        long downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        context.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE).edit()
                .putLong(key + "_downloadID", downloadId).apply();
    }
}
