/*
 * Sets up shared services when the application process starts. It initialises the image loader and
 * gives the issue manager its five product grids along with the application context. It also
 * starts the service manager with brand values read from string resources and the store name. Each
 * step is guarded by its own initialised flag, so a repeated call leaves existing state alone.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class WhiteLabelApplication extends Application {
    public Activity activity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // The image loader that the grids, banners and previews share is set up once per process.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // The gridsInitialized flag is set before any adapter is made, so this block runs only on the first
        // pass.
        if (!IssueManager.getInstance().gridsInitialized) {

            IssueManager issueManager = IssueManager.getInstance();
            Context context = getApplicationContext();
            // Stored so the load callbacks can later make missing adapters with the application
            // context.
            issueManager.context = context;
            issueManager.gridsInitialized = true;

            // All products
            if (issueManager.issuesAdapter == null) {
                issueManager.issuesAdapter = new ProductGridAdapter(context);
            }

            // Subscribed products
            if (issueManager.subscriptionsAdapter == null) {
                issueManager.subscriptionsAdapter = new ProductGridAdapter(context);
            }

            if (issueManager.archiveAdapter == null) {
                issueManager.archiveAdapter = new ProductGridAdapter(context);
            }

            // Downloaded issues
            if (issueManager.downloadsAdapter == null) {
                issueManager.downloadsAdapter = new ProductGridAdapter(context);
            }

            if (issueManager.libraryAdapter == null) {
                issueManager.libraryAdapter = new ProductGridAdapter(context);
            }
        }

        // Runs after the grids exist; init is skipped when the service manager reports it is
        // already initialized.
        if (!ServicePlusManager.instance.initialized) {
            Context context = getApplicationContext();
            Resources resources = context.getResources();
            // The brand id, app name, API key and service URL come from string resources, and the
            // store name is picked from the context.
            ServicePlusManager.instance.init(context, resources.getString(R.string.brand_id),
                    resources.getString(R.string.brand_app_name),
                    resources.getString(R.string.brand_api_key),
                    StoreManager.getStoreName(getApplicationContext()),
                    resources.getString(R.string.service_plus_url));
        }
    }
}
