/*
 * Process-wide singleton that keeps the app's product grids in step with issue folders on disk and
 * with the backend library. It reacts to EventBus events and registers for them when it is
 * constructed. Init completion prunes expired issues and fills the issues and downloads grids from
 * local folders. A fetched library sets the New badges, repeats the expiry cleanup and starts
 * issue and subscription lookups through three callbacks. Failed config fetches are retried
 * through mainHandler. Purchases, deletions and decompressions update the grids and the
 * SharedPreferences state. The public context must be set before events arrive, because almost
 * every handler uses it.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.houstondynamo.dynamomatchdayandroid.R;
import com.alvavex.svenbenny.applib.favorites.BookmarkStore;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.network.NetworkUtils;
import com.alvavex.svenbenny.billing.BillingInterface;
import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.IssueCallback;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionCallback;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Issue;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.DeleteIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Singleton that looks for locally available issues.
 *
 * Also handles checking the backend for downloadable issues.
 *
 */
public class IssueManager {
    static final String logTag = IssueManager.class.getSimpleName();

    public Context context;

    /**
     * One callback for each asynchronous lookup started when a library arrives: available issues,
     * available subscriptions, and owned subscriptions when the app type is 2.
     */
    private IssueCallback issueListener = new IssuesLoadedCallback(this);
    private SubscriptionCallback subscriptionListener = new SubscriptionsLoadedCallback(this);
    private SubscriptionCallback activeSubscriptionListener = new OwnedSubscriptionsCallback(this);

    private static volatile IssueManager instance = null;
    /**
     * Double-checked locking. The volatile field publishes the fully built instance to other
     * threads, and the lock ensures only one instance, and so only one EventBus registration, is
     * created.
     */
    public static IssueManager getInstance() {
        if (instance == null) {
            synchronized (IssueManager.class) {
                if (instance == null) {
                    instance = new IssueManager();
                }
            }
        }
        return instance;
    }

    private IssueManager() {
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Counts the retries scheduled after failed config fetches. It is reset to 0 on the next
     * success, and at most five retries are scheduled until then.
     */
    private static int retryCount = 0;
    /**
     * Posted one minute after a failed config fetch, and polls the backend again.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            ServicePlusManager.instance.poll();
        }
    };

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread
     * delivered the event.
     */
    final Handler mainHandler;
    final Runnable reloadRunnable = new ReloadRunnable(this);

    /**
     * notifyAdapters and applyFilter use all five grids, so every one of them must exist before
     * either runs. Only issuesAdapter and downloadsAdapter are created lazily in this class.
     */
    public ProductGridAdapter issuesAdapter = null;
    public ProductGridAdapter subscriptionsAdapter = null;

    ProductGridAdapter archiveAdapter = null;
    public ProductGridAdapter downloadsAdapter = null;
    public ProductGridAdapter libraryAdapter = null;

    /**
     * Told when the featured product becomes entitled through a purchase.
     */
    public final List<FeaturedListener> observers = new ArrayList<FeaturedListener>();

    /**
     * Compared by issueId with each purchased issue. When the ids match, it is marked entitled and
     * the observers are notified.
     */
    public ProductInfo product = new ProductInfo();

    boolean gridsInitialized = false;

    /** The service issues last loaded, for the unread list. */
    volatile List<Issue> issues = new ArrayList<Issue>();

    public final List<Issue> getIssues() {
        return issues;
    }

    /** The service subscriptions last loaded, for the account screen. */
    public List<ServicePlusSubscription> subscriptions = new ArrayList<ServicePlusSubscription>();

    /**
     * Returns the downloads grid's own collection, not a copy, and fails when that grid has not
     * been created.
     */
    public final Collection<ProductInfo> getProducts() {
        return downloadsAdapter.allProducts;
    }

    /**
     * Reads the issues grid, not the downloads grid, and keeps the entries whose productType is 1.
     * For example, types 0, 1, 1 yield a list of two.
     */
    public final List<ProductInfo> getPurchasedProducts() {
        final List<ProductInfo> purchasedProducts = new ArrayList<ProductInfo>();
        for (final ProductInfo product : issuesAdapter.allProducts) {
            if (product.productType == 1) {
                purchasedProducts.add(product);
            }
        }
        return purchasedProducts;
    }

    /**
     * Walks through the local issue folders and adds those that contain an export.xml.
     */
    public void onEvent(ServicePlusInitCompleteEvent event) {
        ServicePlusManager spm = ServicePlusManager.instance;
        // A successful init polls at once. The rest runs either way, so local issues still appear
        // when offline.
        if (event.success)
            spm.poll();

        // Pruning with the cached library runs before the disk scan, so folders deleted as expired
        // are not listed as local issues.
        Library library = spm.library;
        if (library != null)
            removeExpiredProducts(library);

        File[] issueDirectories = listIssueDirectories();
        List<ProductInfo> localIssues = null;
        if (issueDirectories != null && issueDirectories.length > 0) {
            localIssues = new ArrayList<ProductInfo>();
            // A qualifying folder must be non-empty, have an all-digit name and hold an export.xml
            // directly inside it.
            for (File dir : issueDirectories) {
                File exportFile = new File(dir.getAbsolutePath() + File.separator + "export.xml");
                if (exportFile.exists() && exportFile.isFile()) {
                    localIssues.add(new ProductInfo(dir));
                }
            }
        }
        // When no folder qualifies, nothing is created or loaded, so downloadsAdapter can still be
        // null after this handler.
        if (localIssues != null && !localIssues.isEmpty()) {
            if (issuesAdapter == null) {
                issuesAdapter = new ProductGridAdapter(context);
            }
            // Both steps run under the adapter's lock, so another holder of that lock never sees
            // allProducts grown while the visible list is not yet refreshed.
            synchronized (issuesAdapter.lock) {
                issuesAdapter.allProducts.addAll(localIssues);
                issuesAdapter.refreshVisibleProducts();
            }
            // This must follow the addAll, because loadDownloadedIssues matches each folder
            // against the products in issuesAdapter.
            loadDownloadedIssues();

        }
    }

    /**
     * Each expired id is checked only if its folder exists. The expiry time is parsed as UTC, and
     * once it has passed, the id's stored preferences and bookmarks are cleared and the folder is
     * deleted. A single toast reports the total count.
     */
    private void removeExpiredProducts(Library library) {
        if (library == null ||
                library.getExpiredProducts() == null) {
            return;
        }

        int expiredIssueCount = 0;

        for (long expiredProdId : library.getExpiredProducts()) {
            // The id is appended to localDirectory with no separator added, so "/data/issues/" and
            // 42 give "/data/issues/42".
            File expiredIssue = new File(ServicePlusManager.instance.localDirectory + String.valueOf(expiredProdId));
            if (expiredIssue.exists()) {
                long expiredDifference;
                try {
                    String expiryTimeString = library.getExpiredProductExpiryDate(expiredProdId);
                    // The trailing Z is matched as literal text, so the zone comes from the next
                    // line and not from the string.
                    SimpleDateFormat incomingDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                    incomingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long expiryTime = incomingDateFormat.parse(expiryTimeString).getTime();
                    long now = System.currentTimeMillis();
                    expiredDifference = expiryTime - now;
                } catch (ParseException pe) {
                    pe.printStackTrace();
                    Logger.error(logTag, "Received non parseble date-string.");
                    // One unparseable date ends the whole pass. Later ids are not checked, and no
                    // toast is shown even for folders already deleted.
                    return;
                }

                // A negative difference means the expiry time has passed. An expiry one hour ago
                // gives about -3600000 ms.
                if (expiredDifference < 0) {
                    SharedPreferences contentFragmentPrefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", Context.MODE_PRIVATE);
                    String contentFragmentIssue = contentFragmentPrefs.getString("issue", null);
                    // The remembered reader issue is cleared only when it is this exact folder
                    // path.
                    if (expiredIssue.getAbsolutePath().equals(contentFragmentIssue))
                        contentFragmentPrefs.edit().remove("issue").apply();

                    // Clear itemviewstate
                    SharedPreferences viewStateSharedPreferences = context.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
                    viewStateSharedPreferences.edit().remove(String.valueOf(expiredProdId)).apply();

                    // clear Unread store
                    SharedPreferences unreadIssuesPreferences = context.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
                    unreadIssuesPreferences.edit().remove(String.valueOf(expiredProdId)).apply();

                    // Clear bookmark store
                    BookmarkStore.getInstance(context).deleteBookmark(ServicePlusManager.instance.localDirectory + String.valueOf(expiredProdId), null);

                    deleteRecursively(expiredIssue);
                    expiredIssueCount++;
                }
            }
        }

        if (expiredIssueCount > 0) {
            // One deletion uses the singular text. Three deletions use the plural text with 3
            // filled in.
            String expiredDialogText = (expiredIssueCount == 1) ?
                    context.getResources().getString(R.string.expired_issues_dialog_message_sing) :
                    String.format(context.getResources().getString(R.string.expired_issues_dialog_message_plur), expiredIssueCount);

            Toast.makeText(context, expiredDialogText, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A failure matters only when no up-to-date config is cached. Online, a retry is scheduled.
     * Offline, a connectivity receiver is requested. A success resets the counter, refreshes the
     * library and polls the store if it is open.
     */
    public void onEvent(ServicePlusGetAppConfigCompleteEvent event) {
        if (!event.success) {
            final AppConfig appConfig = ServicePlusManager.instance.appConfig;
            if (appConfig == null || !appConfig.isUpToDate()) {
                showMessage(R.string.unable_to_fetch_appconfig);
                if (event.exception != null)
                    event.exception.printStackTrace();

                if (NetworkUtils.isOnline(context)) {
                    // Failures one to five each schedule a poll. From the sixth on, only the toast
                    // appears until a success resets the count.
                    if (retryCount < 5) {
                        retryCount++;
                        mainHandler.postDelayed(retryRunnable, DateUtils.MINUTE_IN_MILLIS);
                    }
                } else {
                    // When a NetworkConnectivityEvent with hasConnection arrives later, the
                    // connectivity handler below polls again.
                    NetworkConnectivityEvent nce = new NetworkConnectivityEvent();
                    nce.startBroadcastReceiver = true;
                    EventBus.getDefault().post(nce);
                }
            }
        } else {
            retryCount = 0;
            ServicePlusManager.instance.refreshLibrary();

            if (StoreManager.getInstance().isOpen())
                StoreManager.getInstance().poll();
        }
    }


    private void showMessage(int resource) {
        if (context.getResources() != null)
            Toast.makeText(context, resource, Toast.LENGTH_LONG).show();
    }

    public void onEvent(NetworkConnectivityEvent event) {
        // Polls only while the config is missing or stale, so regaining a connection does not
        // refetch a current config.
        if (event.hasConnection) {
            if (ServicePlusManager.instance.appConfig == null || !ServicePlusManager.instance.appConfig.isUpToDate()) {
                ServicePlusManager.instance.poll();
            }

        }
    }

    /**
     * Runs whether the fetch succeeded or not, and works from whatever library ServicePlusManager
     * holds.
     */
    public void onEvent(ServicePlusGetLibraryCompleteEvent event) {
        ServicePlusManager spm = ServicePlusManager.instance;
        Library library = spm.library;

        if (!NetworkUtils.isOnline(context) && (library == null || !library.isUpToDate())) {
            NetworkConnectivityEvent nce = new NetworkConnectivityEvent();
            nce.startBroadcastReceiver = true;
            EventBus.getDefault().post(nce);
        }

        if (!event.success && library == null) {
            if (event.exception != null)
                event.exception.printStackTrace();

            // An IllegalStateException is still printed, but no toast is shown for it.
            if (!(event.exception instanceof IllegalStateException)) {
                showMessage(R.string.unable_to_fetch_library);
            }
        }

        if (library != null) {
            SharedPreferences badgePrefs = context.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
            SharedPreferences.Editor badgeEditor = badgePrefs.edit();
            SharedPreferences firstStartPrefs = context.getSharedPreferences("firstStart", Context.MODE_PRIVATE);
            // At most five new issues keep the New badge, or only one on the very first start. The
            // first-start flag is cleared in the same pass.
            int maxBadgeCount = 5;

            if (firstStartPrefs.getBoolean("firstStart", true)) {
                firstStartPrefs.edit().putBoolean("firstStart", false).commit();
                maxBadgeCount = 1;
            }

            int i = 0;
            for (long issueId : library.getAvailableIssues()) {
                // Only ids that are unset or still true are touched. The first maxBadgeCount of
                // them stay true, and the rest become false for good. For example, ids 10, 11 and
                // 12, none of them stored, with maxBadgeCount 1: 10 stays true, and 11 and 12
                // become false.
                if (badgePrefs.getBoolean(String.valueOf(issueId), true)) {
                    if (i < maxBadgeCount) {
                        badgeEditor.putBoolean(String.valueOf(issueId), true);
                        i++;
                    } else {
                        badgeEditor.putBoolean(String.valueOf(issueId), false);
                    }
                }
            }
            badgeEditor.commit();

            removeExpiredProducts(library);

            // Results arrive through the three callbacks. Owned subscriptions are fetched only
            // while the store is open and the app type is 2.
            spm.getIssues(library.getAvailableIssues(), issueListener);
            spm.getSubscriptions(library.getAvailableSubscriptionProducts(), subscriptionListener);
            if (StoreManager.getInstance().isOpen() && StoreManager.getInstance().getAppType() == 2)
                spm.getSubscriptions(library.getActiveSubscriptionProducts(), activeSubscriptionListener);
        }
    }


    /**
     * Nothing happens when the issue folder no longer exists.
     */
    public void onEvent(DeleteIssueEvent event) {
        File issueLocation = new File(event.mProduct.issueLocation);
        if (issueLocation.exists()) {

            long id = event.mProduct.issueId;
            // For products that were not loaded from disk, view state 1 is stored for the id and
            // the unread record is removed.
            if (!event.mProduct.loadedFromDisk) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("AlvaVexStoreItemViewStates",
                        Context.MODE_PRIVATE);
                sharedPreferences.edit().putInt(String.valueOf(id), 1).apply();

                SharedPreferences unreadIssuesPreferences = context.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
                unreadIssuesPreferences.edit().remove(String.valueOf(id)).apply();
            }

            // The deletion runs on a background thread, so the grid updates below can run before
            // the files are gone.
            new Thread() {
                @Override
                public void run() {
                    deleteRecursively(issueLocation);
                }

            }.start();
            BookmarkStore.getInstance(context).loadAsync(issueLocation.getAbsolutePath(), false);
            downloadsAdapter.removeProduct(event.mProduct);
            // Disk-loaded issues are also removed from the issues and library adapters.
            if (event.mProduct.loadedFromDisk) {
                issuesAdapter.removeProduct(event.mProduct);
                libraryAdapter.removeProduct(event.mProduct);
            }
            // Needs all five grids to exist.
            notifyAdapters();
        }
    }

    /**
     * Delivered on the main thread. When the store is closed, the listener gets result 99 at once
     * and billing is never called. Otherwise a record of the identifier and type is passed to the
     * billing provider with the store's context.
     */
    public void onEventMainThread(PurchaseProductEvent event) {
        if (event.mProduct != null) {
            StoreManager manager = StoreManager.getInstance();
            ProductInfo product = event.mProduct;
            PurchaseListener listener = new PurchaseCompleteListener(this);

            if (!manager.isOpen()) {
                listener.onPurchaseComplete(99, product);
                return;
            }

            final ProductRecord mRecord = new ProductRecord(product.productIdentifier, product.productType);
            BillingInterface bi = BillingManager.billingProvider;
            bi.purchase(manager.context, mRecord, new PurchaseHandler(manager,
                    product, listener));

        }
    }

    public void onEventMainThread(ProductPurchasedEvent event) {
        // An issue bought (1) or already owned (5) is the user's wherever it shows, so its grid cells
        // and the featured view offer Download.
        if ((event.mResult == 1 || event.mResult == 5) && event.mProduct != null
                && event.mProduct.productType == 0) {
            long id = event.mProduct.issueId;
            event.mProduct.entitled = true;
            // The event's product may be a different object from each grid's copy, so every copy
            // with the same id is marked. All three grids must exist.
            for (ProductGridAdapter grid : new ProductGridAdapter[] {issuesAdapter, subscriptionsAdapter, archiveAdapter}) {
                ProductInfo shown = grid.findProductById(id);
                if (shown != null) {
                    shown.entitled = true;
                }
            }
            if (product.issueId == id) {
                product.entitled = true;
                for (FeaturedListener featuredListener : observers) {
                    featuredListener.onFeaturedContentChanged();
                }
            }
            notifyAdapters();
        }
        // Only a new purchase (result 1) of a subscription (type 1) refreshes the library. An
        // already-owned result 5 does not.
        if (event.mResult == 1 && event.mProduct != null
                && event.mProduct.productType == 1) {
            ServicePlusManager.instance.refreshLibrary();
        }
    }
    
    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. The return value reports only the top-level delete.
     */
    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // The listing is null when the directory can't be read.
            if (children != null)
                for (File child : children)
                    deleteRecursively(child);
        }
        return file.delete();
    }

    public void onEvent(DecompressEvent event) {
        if(event.isDone) {
            if(downloadsAdapter == null) {
                downloadsAdapter = new ProductGridAdapter(context);
            }
            SharedPreferences itemViewStateSharedPrefs = context.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
            SharedPreferences.Editor itemViewStateSharedPrefEditor = itemViewStateSharedPrefs.edit();
            String fileName = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
            // The id is the file name minus its last four characters, so "/x/1234.abc" gives
            // "1234". A name shorter than four characters throws.
            String id = fileName.substring(0, fileName.length() - 4);
            // getClass is compared exactly, so a non-numeric id is ignored only for a plain
            // DecompressEvent. Import-wizard events pass regardless.
            if (!TextUtils.isDigitsOnly(id) && event.getClass().equals(DecompressEvent.class)) return;
            ProductInfo product;
            // Import-wizard products are built from the decompress folder and added to the issues
            // and library adapters, which must already exist.
            if (event.getClass().equals(ImportWizardDecompressEvent.class)) {
                product = new ProductInfo(new File(event.mDecompressPath));
                issuesAdapter.addProduct(product);
                libraryAdapter.addProduct(product);
            } else {
                // A plain event's product must already be in issuesAdapter. Otherwise null is
                // handed to AddDownloadRunnable.
                product = issuesAdapter.findProductById(Long.valueOf(id));
            }
            mainHandler.post(new AddDownloadRunnable(this, product));
            // isDone is always true here, so the result alone decides between state 3 and state 99
            // for the id.
            if (event.isDone && event.result) {
                itemViewStateSharedPrefEditor.putInt(id, 3);
            } else if (event.isDone) {
                itemViewStateSharedPrefEditor.putInt(id, 99);
            }
            itemViewStateSharedPrefEditor.apply();
        }
    }

    /**
     * Removes the unread record keyed by the path's last segment exactly as it appears.
     */
    public void onEvent(LoadNewMIBEvent event) {
        String fileName = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
        SharedPreferences sharedPreferences = context.getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(fileName);
        editor.apply();
    }

    /**
     * Returns null when settings is false or the directory is missing. Otherwise it returns only
     * non-empty subfolders with all-digit names, such as 42 but not 42a.
     */
    private static File[] listIssueDirectories() {
        File[] issueDirectories = null;
        if (ServicePlusManager.instance.settings) {
            File issueDirectory = new File(ServicePlusManager.instance.localDirectory);
            if (issueDirectory.exists() && issueDirectory.isDirectory()) {
                FileFilter filter = new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() && TextUtils.isDigitsOnly(pathname.getName()) &&
                                pathname.listFiles() != null && pathname.listFiles().length > 0;
                    }

                };
                issueDirectories = issueDirectory.listFiles(filter);
            }
        }
        return issueDirectories;
    }

    /**
     * Matches each issue folder to a product in issuesAdapter, first by its name as an id and then
     * by absolute path, and adds each match to the downloads grid. Folders with no match are
     * skipped, and issuesAdapter must exist.
     */
    final void loadDownloadedIssues() {
        final File[] issueDirectories = listIssueDirectories();
        if (issueDirectories != null) {
            if (downloadsAdapter == null) {
                downloadsAdapter = new ProductGridAdapter(context);
            }
            for (File file : issueDirectories) {
                ProductInfo info = null;
                try {
                    info = issuesAdapter.findProductById(Long.valueOf(file.getName())); //Try to get by id
                } catch (NumberFormatException nfe) {
                    // A digit-only name can still exceed the long range, for example twenty
                    // digits, and then the path search is used.
                    Logger.warn(logTag, nfe.toString());
                }
                if (info == null) {
                    //fallback to path search
                    String absolutePath = file.getAbsolutePath();
                    for (ProductInfo candidate : issuesAdapter.allProducts) {
                        if (absolutePath.equals(candidate.issueLocation)) {
                            info = candidate;
                            break;
                        }
                    }
                }
                if (info != null) {
                    downloadsAdapter.addProduct(info);
                }
            }

            // The refresh is posted once, after all the adds.
            mainHandler.post(new DownloadsRefreshRunnable(this));
        }
    }

    final void notifyAdapters() {
        issuesAdapter.notifyDataSetChanged();
        subscriptionsAdapter.notifyDataSetChanged();
        archiveAdapter.notifyDataSetChanged();
        downloadsAdapter.notifyDataSetChanged();
        libraryAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the same constraint to all five grids, so each of them must exist.
     */
    public final void applyFilter(CharSequence constraints) {
        issuesAdapter.getFilter().filter(constraints);
        subscriptionsAdapter.getFilter().filter(constraints);
        archiveAdapter.getFilter().filter(constraints);
        downloadsAdapter.getFilter().filter(constraints);
        libraryAdapter.getFilter().filter(constraints);
    }

}
