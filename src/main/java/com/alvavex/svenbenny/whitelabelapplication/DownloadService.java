package com.alvavex.svenbenny.whitelabelapplication;

import com.google.android.vending.expansion.downloader.a.n;

/**
 * The app's expansion-file download service, started by the download prompt of AppRestrictions.
 */
public class DownloadService extends n {
}
