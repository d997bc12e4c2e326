package com.alvavex.svenbenny.whitelabelapplication;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.appboy.ui.AppboyFeedbackFragment;
import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.amazon.AmazonBilling;
import com.alvavex.svenbenny.applib.BaseActivity;
import com.alvavex.svenbenny.applib.analytics.AnalyticsConfig;
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.analytics.AnalyticsProvider;
import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.applib.events.SlidingMenuEvent;
import com.alvavex.svenbenny.applib.fragments.AlertsFragment;
import com.alvavex.svenbenny.applib.fragments.FeedbackFragment;
import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.google.GoogleBilling;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.ImportExportFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SideMenuFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.StoreLibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Set;

public class WhiteLabelActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final String TAG = WhiteLabelActivity.class.getSimpleName();

    /**
     * Process-wide flags set in this class. konradEnabled comes from the R.bool.konrad resource in
     * onCreate and is also required by the IMPORT_EXPORT menu case. subscriptionApiEnabled is only
     * ever set to true, when the loaded app config enables the API. alertsAndFeedbackEnabled
     * mirrors R.bool.use_appboy.
     */
    public static boolean konradEnabled = false;
    public static boolean subscriptionApiEnabled = false;
    public static boolean alertsAndFeedbackEnabled = false;

    /**
     * Only read in this class: when either is true, the inclusive-issue dialog is skipped after
     * the app config arrives.
     */
    public static boolean issueDialogSuppressed = false;
    public static boolean issueDialogHidden = false;

    /**
     * Values compared with the R.string.brand_start_in resource to choose the first screen once
     * the brand package is decompressed; any other value opens no screen.
     */
    private static String brandStartLibrary = "Library";
    private static String brandStartMyAccount = "MyAccount";
    private static String brandStartLive = "Live";

    //Incusive issue download
    private static String inclusiveIssuePrefsName = "IncusiveIssuePreferences";
    /**
     * Read with a default of true and written false just before the inclusive-issue dialog is
     * shown, so the dialog appears at most once while this preference is kept.
     */
    private static String inclusiveIssueFirstKey = "IncusiveIssueFirst";

    /**
     * Preferences holding download completions still owed to ServicePlus: the key is the issue id
     * as text and the value its MIB id. Entries are added when the config isn't ready and removed
     * after an HTTP 200 reply.
     */
    static String downloadCompletePrefsName = "DownloadCompletePreferences";

    /**
     * One instance of each screen per activity. The menu handler re-adds the same object whenever
     * its tag is absent, so the fragment object is reused across visits. importExportFragment is
     * set to null in onCreate when the konrad flag is off.
     */
    Fragment aboutFragment = new AboutFragment();
    Fragment alertsFragment = new AlertsFragment();
    Fragment feedbackFragment = new FeedbackFragment();
    Fragment importExportFragment = new ImportExportFragment();
    Fragment favoritesFragment = new FavoritesFragment();
    Fragment liveFragment = new LiveFragment();
    Fragment myAccountFragment = new MyAccountFragment();
    Fragment storeLibraryFragment = new StoreLibraryFragment();

    /**
     * Handles DownloadManager completion broadcasts. The download id defaults to 0 when the extra
     * is missing, and the loop acts on each row the query returns for that id.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadID);
            Cursor cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                case DownloadManager.STATUS_FAILED:
                    Logger.debug(TAG, "Download failed!");
                    Toast.makeText(getApplicationContext(), "Download Failed!", Toast.LENGTH_SHORT).show();
                    // The failed download is forgotten and its issue gets the failed state 99, so
                    // its cell offers Retry.
                    SharedPreferences viewStates = getSharedPreferences("AlvaVexStoreItemViewStates", MODE_PRIVATE);
                    for (String key : viewStates.getAll().keySet()) {
                        // Example: if key "1234_downloadID" holds the failed id, the issue id is
                        // "1234". Its download-id and MIB-id entries are removed and key "1234" is
                        // set to 99.
                        if (key.endsWith("_downloadID") && viewStates.getLong(key, 0) == downloadID) {
                            String issueId = key.substring(0, key.indexOf("_downloadID"));
                            viewStates.edit().remove(key).remove(issueId + "_MibId").putInt(issueId, 99).apply();
                        }
                    }
                    break;
                case DownloadManager.STATUS_PAUSED:
                    Logger.debug(TAG, "Download paused!");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Logger.debug(TAG, "Download pending!");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Logger.debug(TAG, "Download in progress!");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.debug(TAG, "Download complete!");
                    // A success doesn't act on this id alone: processPendingDownloads rescans
                    // every recorded download, so any other finished ones are handed on too.
                    processPendingDownloads();
                    if (useAppboy) {
                        com.appboy.a_2.a(context)
                                .a("Issue Downloaded");
                    }
                    break;
                default:
                    Logger.debug(TAG, "Download is nowhere in sight");
                    break;
                }
            }
            // Closed after the loop so the cursor is released whatever the status was.
            cursor.close();
        }
    };

    /**
     * Tapping a download notification posts the same STORELIBRARY event the side menu uses, which
     * opens the store library screen.
     */
    private final BroadcastReceiver downloadNotificationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
        }
    };

    /**
     * Scans "AlvaVexStoreItemViewStates" for keys "<issueId>_downloadID". For key
     * "1234_downloadID" the issue id is "1234" and the MIB id sits under "1234_MibId". An id of 0
     * means no download is recorded.
     */
    protected final void processPendingDownloads() {
        // Process any completed downloads.
        SharedPreferences viewStates = getSharedPreferences("AlvaVexStoreItemViewStates", MODE_PRIVATE);
        Set<String> keys = viewStates.getAll().keySet();
        for (String key : keys) {
            if (key.contains("_downloadID")) {
                long downloadID = viewStates.getLong(key, 0);
                if (downloadID != 0) {
                    DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    // Null unless the download finished successfully, so an unfinished download
                    // keeps its keys for a later scan.
                    Uri path = downloadManager.getUriForDownloadedFile(downloadID);
                    if (path != null) {
                        final String issueId = key.substring(0, key.indexOf("_downloadID"));
                        // -1 marks an issue with no recorded MIB id. In that case no completion is
                        // reported, but the file is still handed on below.
                        int mibId = viewStates.getInt(issueId + "_MibId", -1);
                        try {
                            // Integer.valueOf rejects non-numeric ids and ids outside the int
                            // range. The NumberFormatException is logged and only the report is
                            // skipped.
                            long id = Integer.valueOf(issueId);

                            //Post download complete to serviceplus
                            if (mibId != -1) {
                                // Reports right away only when the ServicePlus config is loaded.
                                // Otherwise the issue-to-MIB pair is parked in
                                // downloadCompletePrefs and sent by the config-complete handler.
                                if (ServicePlusManager.instance.configReady && ServicePlusManager.instance.appConfig != null) {
                                    ServicePlusManager.instance.notifyDownloadComplete(id, mibId, new AbstractServicePlusCallback() {
                                        @Override
                                        public void callback(int result, String msg) {
                                            // Only an HTTP 200 clears a parked entry for this
                                            // issue; any other result leaves it for the next
                                            // config load.
                                            if (result == HttpURLConnection.HTTP_OK) {
                                                getSharedPreferences(downloadCompletePrefsName, MODE_PRIVATE).edit().remove(issueId)
                                                        .apply();
                                            }
                                        }
                                    });
                                }
                                else {
                                    getSharedPreferences(downloadCompletePrefsName, MODE_PRIVATE).edit().putInt(issueId, mibId).apply();
                                }
                            }
                        }
                        catch (IllegalStateException e) {
                            Logger.error(TAG, "Unable post download complete", e);
                        }
                        catch (NumberFormatException e) {
                            Logger.error(TAG, "Unable post download complete", e);
                        }
                        // Both keys are dropped before the file is processed, so a later scan or
                        // broadcast won't hand the same download on a second time.
                        viewStates.edit().remove(key).apply();
                        viewStates.edit().remove(issueId + "_MibId").apply();
                        // The file is handed on even when reporting the completion failed or was
                        // deferred.
                        // getUriForDownloadedFile gives a content:// URI; the package file is the download's local URI.
                        Cursor download = downloadManager.query(new DownloadManager.Query().setFilterById(downloadID));
                        download.moveToFirst();
                        // COLUMN_LOCAL_URI holds a file URI; getPath turns it into the plain
                        // filesystem path the processor receives.
                        DownloadedFileProcessor.process(Uri.parse(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath(), null);
                        download.close();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize store if not started
        if (!StoreManager.getInstance().isInitialized()) {
            // Amazon takes precedence: if both store_amazon and store_google are true, type 1 is
            // used, and neither gives 0.
            int storeType;
            if (getResources().getBoolean(R.bool.store_amazon)) {
                storeType = 1;
            }
            else if (getResources().getBoolean(R.bool.store_google)) {
                storeType = 2;
            }
            else {
                storeType = 0;
            }

            // The activity reference and EventBus registration are set before billing starts, so
            // store events reach the manager. The isRegistered check keeps the same subscriber
            // from being registered twice.
            StoreManager storeManager = StoreManager.getInstance();
            storeManager.activity = this;
            if (!EventBus.getDefault().isRegistered(storeManager)) {
                EventBus.getDefault().register(storeManager);
            }
            StoreManager.storeType = storeType;
            BillingManager billingManager = StoreManager.billingManager;
            // billingType repeats storeType's mapping: 0 disables billing, 1 builds Amazon billing
            // and 2 builds Google billing.
            int billingType;
            if (storeType == 1) {
                billingType = 1;
            }
            else if (storeType == 2) {
                billingType = 2;
            }
            else {
                billingType = 0;
            }
            Context applicationContext = getApplicationContext();
            // Create the billing provider for the configured store only once
            if (BillingManager.billingProvider == null) {
                if (billingType == 0) {
                    BillingManager.billingEnabled = false;
                }
                else if (billingType == 1) {
                    BillingManager.billingProvider = new AmazonBilling(applicationContext);
                }
                else if (billingType == 2) {
                    GoogleBilling.setupFinished = false;
                    BillingManager.billingProvider = new GoogleBilling();
                }
                // With billingType 0 no provider exists, so initialize is skipped.
                if (BillingManager.billingProvider != null) {
                    BillingManager.billingProvider.initialize(applicationContext, null, billingManager);
                }
            }
        }
        com.e.a.d.a(this);
        alertsAndFeedbackEnabled = getResources().getBoolean(R.bool.use_appboy);

        // Without the konrad resource the import/export fragment is dropped, and the IMPORT_EXPORT
        // menu case also checks konradEnabled.
        if (getResources().getBoolean(R.bool.konrad)) {
            konradEnabled = true;
        }
        else {
            importExportFragment = null;
        }
        // A brand sold as a single-issue app has no library or store and starts through its licence check.
        if (getResources().getBoolean(R.bool.single_issue_app)) {
            AppRestrictions.isLibraryDisabled = true;
            AppRestrictions.isStoreDisabled = true;
            // Only on a fresh start. After a restore, for example on rotation, the restriction
            // activity isn't launched again.
            if (savedInstanceState == null) {
                startActivity(new Intent(this, AppRestrictions.class));
            }
        }

        // Registered here and unregistered in onDestroy; the two registrations must stay paired.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(downloadNotificationReceiver, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // set the Behind View
        slidingMenu.setMenu(R.layout.menu_fragment);

        Resources r = getResources();

        // set the Shadow Drawable
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        // Example: a 1080 px wide display with an 800 px menu gives an offset of 280 px, the strip
        // of content left visible while the menu is open.
        int sliderWidthPx = (int) r.getDimension(R.dimen.default_sliding_menu_width);
        int displayWidth = r.getDisplayMetrics().widthPixels;
        int targetOffset = displayWidth - sliderWidthPx;
        slidingMenu.setBehindOffset(targetOffset);

        boolean fadeEnabled = r.getBoolean(R.bool.slidingmenu_fading_enabled);
        slidingMenu.setFadeEnabled(fadeEnabled);

        // Fade degrees are stored as string resources and parsed with Float.valueOf. A value such
        // as "0.35" gives 0.35f, and text that isn't a number throws NumberFormatException during
        // onCreate.
        String fadeDegreeStr = r.getString(R.string.sliding_menu_fadedegree);
        float fadeDegree = Float.valueOf(fadeDegreeStr);
        slidingMenu.setFadeDegree(fadeDegree);

        boolean contentFadeEnabled = r.getBoolean(R.bool.content_fading_enabled);
        slidingMenu.setContentFadeEnabled(contentFadeEnabled);

        String contentFadeStr = r.getString(R.string.content_fadedegree);
        float contentFadeDegree = Float.valueOf(contentFadeStr);
        slidingMenu.setContentFadeDegree(contentFadeDegree);

        slidingMenu.setShadowWidthRes(R.dimen.default_sliding_menu_shadow_width);

        // The same replace runs again once the app config arrives, giving the menu a fresh
        // SideMenuFragment then.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.menu_fragment, new SideMenuFragment());
        tx.commit();

        /**
         * Badging Content
         */
        getSharedPreferences("Badge New", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        Intent i = getIntent();
        // Deep links are skipped when the activity is relaunched from recent tasks, because that
        // replays the old intent.
        if (i != null && (i.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && handleInternalLink(i)) {
            // Reset the intent once the link was handled.
            setIntent(new Intent(Intent.ACTION_MAIN));
        }
    }

    @Override
    protected void onPause() {
        // Clears the application's current-activity reference before the base pause; onResume sets
        // it again.
        clearCurrentActivity();

        super.onPause();
    }

    @Override
    protected void onResume() {
        ((WhiteLabelApplication) getApplication()).activity = this;

        super.onResume();
    }

    /**
     * Clears the reference only when it still points to this instance, so a newer activity that
     * already set itself in onResume keeps its entry.
     */
    private void clearCurrentActivity() {
        WhiteLabelApplication app = (WhiteLabelApplication) getApplication();
        if (app.activity != null && app.activity.equals(this)) {
            app.activity = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so downloads that finished while no receiver was registered are
        // handed on at launch.
        processPendingDownloads();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads library_grid_items under the new configuration and gives the same column count
        // to all five adapters of the shared IssueManager.
        IssueManager im = IssueManager.getInstance();
        int numberColumns = im.context.getResources().getInteger(R.integer.library_grid_items);
        im.issuesAdapter.setColumnCount(numberColumns);
        im.subscriptionsAdapter.setColumnCount(numberColumns);
        im.archiveAdapter.setColumnCount(numberColumns);
        im.downloadsAdapter.setColumnCount(numberColumns);
        im.libraryAdapter.setColumnCount(numberColumns);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate; unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(downloadNotificationReceiver);

        // Marking the store uninitialized lets the next onCreate redo the store setup and EventBus
        // registration.
        if (StoreManager.getInstance().isInitialized()) {
            StoreManager storeManager = StoreManager.getInstance();
            EventBus.getDefault().unregister(storeManager);
            storeManager.initialized = false;
            if (StoreManager.billingManager != null) {
                StoreManager.billingManager.dispose();
            }
        }

        getSharedPreferences("Badge New", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);

        clearCurrentActivity();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, this handles the link without replacing the activity's stored intent.
        handleInternalLink(intent);
    }

    private boolean handleInternalLink(Intent intent) {
        boolean consume = false;
        // handle internal deep links
        Uri uri = intent.getData();
        if ((uri != null) &&
                (uri.getScheme() != null)) {
            if (uri.getScheme().equals("internal")) {
                // internal pointers for deep linking
                // eg: internal://library/open
                InternalLinkEvent event = new InternalLinkEvent();
                event.mDestination = uri.getSchemeSpecificPart().substring(2);
                onEvent(event);
                consume = true;
            }
        }

        return consume;
    }

    /**
     * Destinations handled: "issue/<id>" previews one issue, "subscriptions/open" shows the
     * subscription popup, "subscriptions/<id>" previews one subscription, and "library/open" opens
     * the store library. Anything else, including a lone first segment, does nothing.
     */
    @Override
    public void onEvent(InternalLinkEvent event) {
        super.onEvent(event);

        //parse url for what to do
        String[] destinationPath = event.mDestination.split("/");

        if (destinationPath.length > 0) {
            if (destinationPath[0].equalsIgnoreCase("issue")) {
                //eg: internal://issue/issueid
                if (destinationPath.length > 1) {
                    IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                    previewEvent.mProduct = new ProductInfo();
                    try {
                        // A non-numeric id such as "abc" is logged and replaced with -1, and the
                        // preview is still posted.
                        previewEvent.mProduct.issueId = Long.valueOf(destinationPath[1]);
                    }
                    catch (NumberFormatException e) {
                        Logger.error(TAG, "Unable to parse issue id", e);
                        previewEvent.mProduct.issueId = -1;
                    }
                    // productType 0 marks an issue and 1 a subscription, as in the branch below.
                    previewEvent.mProduct.productType = 0;
                    previewEvent.mOnlyThisProduct = true;
                    // The library screen is requested first. The preview goes out sticky, so a
                    // subscriber that registers after that screen appears still receives it.
                    EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                    EventBus.getDefault().postSticky(previewEvent);
                }
            }
            else if (destinationPath[0].equalsIgnoreCase("subscriptions")) {
                //eg: internal://subscriptions/subscriptionid
                if (destinationPath.length > 1) {
                    if (destinationPath[1].equalsIgnoreCase("open")) {
                        //open subscription popup
                        EventBus.getDefault().post(new SubscriptionPopupEvent());
                    }
                    else {
                        IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                        previewEvent.mProduct = new ProductInfo();
                        try {
                            previewEvent.mProduct.issueId = Long.valueOf(destinationPath[1]);
                        }
                        catch (NumberFormatException e) {
                            Logger.error(TAG, "Unable to parse subscription id", e);
                            previewEvent.mProduct.issueId = -1;
                        }
                        previewEvent.mProduct.productType = 1;
                        previewEvent.mOnlyThisProduct = true;
                        EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                        EventBus.getDefault().postSticky(previewEvent);
                    }
                }
            }
            else if (destinationPath[0].equalsIgnoreCase("library")) {
                //eg: internal://library/open
                if (destinationPath.length > 1) {
                    if (destinationPath[1].equalsIgnoreCase("open")) {
                        EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                    }
                }
            }
        }
    }

    /**
     * Each screen case picks its fragment only when no fragment with that tag is attached.
     * Choosing the screen already shown therefore adds nothing and posts no analytics event,
     * though the menu still closes.
     */
    @Override
    public void onEvent(SlidingMenuEvent event) {
        Fragment fragment = null;
        String tag = null;

        FragmentManager fm = this.getSupportFragmentManager();

        // Every menu event shows the action bar again if it was hidden.
        ActionBar actionBar = getActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
        }

        switch (event.eventType) {
        case ABOUT:
            //If there is no about
            if (fm.findFragmentByTag("about") == null) {
                fragment = aboutFragment;
                tag = "about";
            }
            break;
        case ALERTS:
            //If there is no alerts
            if (fm.findFragmentByTag("alerts") == null) {
                fragment = alertsFragment;
                tag = "alerts";
            }
            break;
        case FEEDBACK:
            //If there is no feedback
            if (fm.findFragmentByTag("feedback") == null) {
                fragment = feedbackFragment;
                ((AppboyFeedbackFragment) feedbackFragment).a = new com.appboy.ui.a_2() {
                    @Override
                    public void a() {
                        slidingMenu.openMenu(true);
                    }
                };
                tag = "feedback";
            }
            break;
        case FAVORITES:
            //If there is no favorites
            if (fm.findFragmentByTag("favorites") == null) {
                fragment = favoritesFragment;
                tag = "favorites";
            }
            break;
        case HELP:
            //If there is no help
            if (fm.findFragmentByTag("help") == null) {
                // Help content is read from the brand path; when getBrandPath gives null, no help
                // screen is added.
                String localFile = getBrandPath();
                if (localFile != null) {
                    fragment = HelpFragment.newInstance(localFile);
                    tag = "help";
                }
            }
            break;
        case LIVE:
            //If there is no live
            if (fm.findFragmentByTag("live") == null) {
                fragment = liveFragment;
                tag = "live";
            }
            break;
        case MYACCOUNT:
            //If there is no my account
            if (fm.findFragmentByTag("myaccount") == null) {
                fragment = myAccountFragment;
                tag = "myaccount";
            }
            break;
        case NOW_READING:
            //Show current reading
            Logger.debug(TAG, "Now Reading");
            // Pops back to the entry named "content" without removing it and posts a scrubber
            // "off" action. No tag is set, so no fragment is added and no analytics follow.
            fm.popBackStack("content", 0);
            ScrubberEvent scrubberEvent = new ScrubberEvent();
            scrubberEvent.mAction = "off";
            EventBus.getDefault().post(scrubberEvent);
            break;
        case STORELIBRARY:
            //If there is no store library
            if (fm.findFragmentByTag("storelibrary") == null) {
                fragment = storeLibraryFragment;
                tag = "storelibrary";
            }
            break;
        case IMPORT_EXPORT:
            // Requires the konrad flag; when it is off, the fragment field is also null.
            if (WhiteLabelActivity.konradEnabled) {
                //If there is no import export
                if (fm.findFragmentByTag("importexport") == null) {
                    fragment = importExportFragment;
                    tag = "importexport";
                }
            }
            break;
        default:
            break;
        }
        // Each added screen first pops the stack back to "content", so screens don't pile up.
        // Going to About and then Live leaves only Live above the content entry. The back-stack
        // name equals the fragment tag.
        if (fragment != null && tag != null) {
            fm.popBackStack("content", 0);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.contentFrame, fragment, tag);
            ft.addToBackStack(tag);

            ft.commit();
        }

        // Always close the menu
        slidingMenu.closeMenu(true);

        // The analytics screen tag is the same tag used to find the fragment, for example
        // "storelibrary".
        if (tag != null) {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.mScreenTag = tag;
            EventBus.getDefault().post(analyticsEvent);
        }
    }

    @Override
    public void onEventMainThread(DecompressEvent event) {
        super.onEventMainThread(event);

        // Acts only on finished, successful decompressions. The brand package picks the start
        // screen, and any other path has its bookmarks loaded asynchronously.
        if (event.isDone) {
            if (event.result && event.mDecompressPath.equals(getBrandPath())) {
                // See if something else was set for the brand start in value
                String brandStartIn = getResources().getString(R.string.brand_start_in);
                // Example: brand_start_in "Live" posts LIVE. A value matching none of the three
                // posts nothing, but the action bar is still shown.
                if (brandStartIn.equals(brandStartLibrary)) {
                    EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                }
                else if (brandStartIn.equals(brandStartLive)) {
                    EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.LIVE));
                }
                else if (brandStartIn.equals(brandStartMyAccount)) {
                    EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.MYACCOUNT));
                }

                getActionBar().show();
            }
            else if (event.result) {
                BookmarkStore.getInstance(this)
                        .loadAsync(event.mDecompressPath, true);
            }
        }
    }

    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent event) {
        // Nothing happens when the config request failed, so parked reports wait for a later
        // successful load.
        if (event.success) {

            SharedPreferences downloadCompletePrefs = getSharedPreferences(downloadCompletePrefsName, MODE_PRIVATE);
            Set<String> keys = downloadCompletePrefs.getAll().keySet();
            // Retries each parked report. A key such as "1234" maps to its MIB id, and a zero
            // value is skipped. An entry is removed only after an HTTP 200, so failed sends stay
            // for the next config load.
            for (final String key : keys) {
                try {
                    // Integer.valueOf rejects non-numeric keys and keys outside the int range; the
                    // error is logged and the loop goes on to the next key.
                    final long id = Integer.valueOf(key);
                    int mibId = downloadCompletePrefs.getInt(key, 0);
                    if (mibId != 0) {
                        ServicePlusManager.instance.notifyDownloadComplete(id, mibId, new AbstractServicePlusCallback() {
                            @Override
                            public void callback(int result, String msg) {
                                if (result == HttpURLConnection.HTTP_OK) {
                                    getSharedPreferences(downloadCompletePrefsName, MODE_PRIVATE).edit().remove(key).apply();
                                }
                            }
                        });
                    }
                }
                catch (IllegalStateException e) {
                    Logger.error(TAG, "Unable post download complete", e);
                }
                catch (NumberFormatException e) {
                    Logger.error(TAG, "Unable post download complete", e);
                }
            }

            final AppConfig config = ServicePlusManager.instance.appConfig;
            ArrayList<AnalyticsConfig> analyticsConfigs = new ArrayList<AnalyticsConfig>();
            // Each analytics provider is added only when the config carries its key, and the
            // Omniture entry also takes the tracking server. start receives the list even when no
            // key is present and it is empty.
            if (config.getLocalyticsKey() != null) {
                AnalyticsConfig analyticsConfig = new AnalyticsConfig();
                analyticsConfig.provider = AnalyticsProvider.LOCALYTICS;
                analyticsConfig.key = config.getLocalyticsKey();
                analyticsConfigs.add(analyticsConfig);
            }
            if (config.getOmnitureKey() != null) {
                AnalyticsConfig analyticsConfig = new AnalyticsConfig();
                analyticsConfig.provider = AnalyticsProvider.OMNITURE;
                analyticsConfig.key = config.getOmnitureKey();
                analyticsConfig.trackingServer = config.getOmnitureTrackingServer();
                analyticsConfigs.add(analyticsConfig);
            }
            if (config.getFlurryKey() != null) {
                AnalyticsConfig analyticsConfig = new AnalyticsConfig();
                analyticsConfig.provider = AnalyticsProvider.FLURRY;
                analyticsConfig.key = config.getFlurryKey();
                analyticsConfigs.add(analyticsConfig);
            }
            if (config.getGoogleAnalyticsKey() != null) {
                AnalyticsConfig analyticsConfig = new AnalyticsConfig();
                analyticsConfig.provider = AnalyticsProvider.GOOGLE_ANALYTICS;
                analyticsConfig.key = config.getGoogleAnalyticsKey();
                analyticsConfigs.add(analyticsConfig);
            }

            AnalyticsManager.getInstance()
                    .start(this, analyticsConfigs);

            // Ask the user whether to download the inclusive issue.
            SharedPreferences updateDialogPref = getSharedPreferences(inclusiveIssuePrefsName, Context.MODE_PRIVATE);
            // Shown only when the config names a non-zero inclusive issue, neither static flag is
            // set and the first-time flag is still true. The flag is stored false before the
            // dialog appears, so the prompt isn't repeated whatever the user answers.
            if (config.getInclusiveIssueId() != 0 &&
                    !issueDialogSuppressed &&
                    !issueDialogHidden &&
                    updateDialogPref.getBoolean(inclusiveIssueFirstKey, true)) {
                updateDialogPref.edit()
                        .putBoolean(inclusiveIssueFirstKey, false)
                        .apply();

                DialogInterface.OnClickListener inclusiveIssueDialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only YES acts: it opens the store library and posts a sticky preview
                        // limited to the inclusive issue, as an internal issue link does. NO just
                        // closes the dialog.
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                            previewEvent.mProduct = new ProductInfo();
                            previewEvent.mProduct.issueId = config.getInclusiveIssueId();
                            previewEvent.mProduct.productType = 0;
                            previewEvent.mOnlyThisProduct = true;
                            EventBus.getDefault().post(new SlidingMenuEvent(SlidingMenuEvent.EVENT.STORELIBRARY));
                            EventBus.getDefault().postSticky(previewEvent);
                            break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.inclusive_issue_download_dialog_title);
                builder.setMessage(R.string.inclusive_issue_download_dialog_text);
                builder.setPositiveButton(getString(R.string.dialog_button_YES), inclusiveIssueDialogListener);
                builder.setNegativeButton(getString(R.string.dialog_button_NO), inclusiveIssueDialogListener);
                builder.show();
            }

            // Enable subscription api if it's enabled
            if (config.isSubscriptionApiEnabled()) {
                // The flag is only raised here; a config with the API disabled leaves an earlier
                // true value in place.
                subscriptionApiEnabled = true;
            }

            // Replaces the side menu with a new instance now that the config is loaded, the same
            // transaction onCreate runs.
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.menu_fragment, new SideMenuFragment());
            tx.commit();

            // When shareMenuItem is set, the options menu is invalidated only if the config's
            // sharing flag differs from the item's current visibility.
            if (shareMenuItem != null) {
                boolean sharingEnabled = config.isSharingEnabled();
                if (sharingEnabled != shareMenuItem.isVisible()) {
                    shareMenuItem.setVisible(sharingEnabled);
                    invalidateOptionsMenu();
                }
            }
        }
    }

    public void onEventMainThread(SubscriptionPopupEvent event) {
        // A new subscriptions dialog is shown each time this event arrives, under the tag
        // "SubscriptionsPopup".
        SubscriptionsFragment dialog = SubscriptionsFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "SubscriptionsPopup");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to billing before the base handling, but only while the store is
        // initialized.
        if (StoreManager.getInstance().isInitialized()) {
            StoreManager.billingManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Registered only on the "Badge New" preferences, so a change to any key there refreshes
        // the side-menu badge. The refresh is skipped when the menu fragment is absent or its view
        // is destroyed.
        FragmentManager fm = this.getSupportFragmentManager();
        if (fm != null) {
            SideMenuFragment smf = (SideMenuFragment) fm.findFragmentById(R.id.menu_fragment);
            if (smf != null && !smf.viewDestroyed) {
                smf.updateBadge();
            }
        }
    }
}
