package com.alvavex.svenbenny.applib;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.issue.IssueInfo;
import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.DownloadedFileProcessor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the app's main screen: a support FragmentActivity on the event bus whose content frame
 * (R.id.contentFrame) slides aside to show the side menu. At start it unpacks the brand package
 * from the assets with the issue packages' code; it opens issues in the reader, offers sharing the
 * app from the options menu, and when asked watches for the network to return.
 */
public class BaseActivity extends FragmentActivity {
    static final String TAG = BaseActivity.class.getSimpleName();
    /** The brand package in the assets: the help page and the texts of the brand's screens. */
    static final String BRAND_PACKAGE = "brand.mib";

    public SlidingMenu slidingMenu;
    public boolean useAppboy;
    public MenuItem shareMenuItem;

    private boolean connectivityReceiverRegistered = false;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isOnline(context)) {
                unregisterConnectivityReceiver();
                NetworkConnectivityEvent event = new NetworkConnectivityEvent();
                event.hasConnection = true;
                EventBus.getDefault().post(event);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useAppboy = getResources().getBoolean(R.bool.use_appboy);

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setContent(R.layout.base_content);
        setContentView(slidingMenu);

        // The action bar shows again once the brand's start screen opens.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.hide();
        }

        // The base "content" entry: menu screens and the reader go above it; popping back to it clears them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().addToBackStack("content").commit();
        }
        EventBus.getDefault().register(this);
        unpackBrand();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterConnectivityReceiver();
        super.onDestroy();
    }

    /** The folder the brand package is unpacked into; null without external storage. */
    public String getBrandPath() {
        File dir = getExternalFilesDir(null);
        return dir == null ? null : new File(dir, "brand").getPath();
    }

    /**
     * Copies the brand package out of the assets and unpacks it into getBrandPath() as issue
     * packages are unpacked; the DecompressEvent that follows carries that path.
     */
    private void unpackBrand() {
        String brandPath = getBrandPath();
        if (brandPath == null) {
            Logger.error(TAG, "No storage for the brand package");
            return;
        }
        File mib = new File(getCacheDir(), BRAND_PACKAGE);
        try {
            InputStream in = getAssets().open(BRAND_PACKAGE);
            OutputStream out = new FileOutputStream(mib);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            }
            finally {
                in.close();
                out.close();
            }
        }
        catch (IOException e) {
            Logger.error(TAG, "Unable to copy the brand package", e);
            return;
        }
        DownloadedFileProcessor.process(mib.getPath(), brandPath);
    }

    /**
     * Opens the issue in the folder at mMIBPath in the reader, under the tag "content", over the base entry:
     * an open reader is popped with its entry, so the new one replaces it.
     */
    public void onEventMainThread(LoadNewMIBEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack("content", fm.findFragmentByTag("content") == null ? 0 : FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction()
                .add(R.id.contentFrame, IssueInfo.newInstance(event.mMIBPath), "content")
                .addToBackStack("content")
                .commit();
    }

    /** Once the brand package is unpacked, its copy out of the assets is removed. */
    public void onEventMainThread(DecompressEvent event) {
        if (event.isDone && event.mDecompressPath != null && event.mDecompressPath.equals(getBrandPath())) {
            new File(getCacheDir(), BRAND_PACKAGE).delete();
        }
    }

    /** A followed link leaves the side menu, so the screen it leads to is in view. */
    public void onEvent(InternalLinkEvent event) {
        slidingMenu.closeMenu(true);
    }

    /** Without screens of its own, a menu choice only closes the menu. */
    public void onEvent(SlidingMenuEvent event) {
        slidingMenu.closeMenu(true);
    }

    /** On request, watches connectivity and posts hasConnection once the network is back. */
    public void onEventMainThread(NetworkConnectivityEvent event) {
        if (event.startBroadcastReceiver && !connectivityReceiverRegistered) {
            connectivityReceiverRegistered = true;
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiverRegistered) {
            connectivityReceiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        // A rebuilt menu keeps the share item's visibility as it was last set; a new one follows the loaded config.
        AppConfig config = ServicePlusManager.instance.appConfig;
        boolean shareVisible = shareMenuItem != null ? shareMenuItem.isVisible()
                : config == null || config.isSharingEnabled();
        shareMenuItem = menu.findItem(R.id.menu_share);
        shareMenuItem.setVisible(shareVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            slidingMenu.toggle();
            return true;
        }
        if (item.getItemId() == R.id.menu_share) {
            String appName = getString(R.string.brand_app_name);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, appName);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, appName, getPackageName()));
            startActivity(Intent.createChooser(share, item.getTitle()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
