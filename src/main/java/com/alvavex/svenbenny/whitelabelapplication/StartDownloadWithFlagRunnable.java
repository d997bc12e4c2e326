/*
 * The same deferred download start as the other runnable, but it passes true as the final
 * startDownload flag. The download options are read when it runs, not when it is built.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class StartDownloadWithFlagRunnable implements Runnable {
    final AppRestrictions owner;
    final String key;

    StartDownloadWithFlagRunnable(final AppRestrictions owner, final String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        owner.downloadManager.startDownload(key, ServicePlusManager.instance.downloadOptions, true);
    }
}
