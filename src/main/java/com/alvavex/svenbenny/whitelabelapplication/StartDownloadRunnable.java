/*
 * Deferred call that starts downloading the key through the owner's download manager, with the
 * service's download options read at run time and false as the final flag.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class StartDownloadRunnable implements Runnable {
    final String key;
    final AppRestrictions owner;

    StartDownloadRunnable(final AppRestrictions owner, final String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        owner.downloadManager.startDownload(key, ServicePlusManager.instance.downloadOptions, false);
    }
}
