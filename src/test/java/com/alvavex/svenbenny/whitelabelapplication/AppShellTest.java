/*
 * Drives the main activity under Robolectric as a user would: launching it, tapping side-menu
 * rows, sending deep-link intents and posting bus events. Each test begins by starting and
 * resetting ServicePlusServer, forgetting the singletons and rerunning the application's onCreate.
 * A Recorder on the default event bus collects what the shell posts, so assertions check posted
 * events rather than internals. Helpers read the side menu as a title-to-row map and treat the
 * last child of the content frame as the screen in view. tearDown destroys the activity and clears
 * billing, analytics and custom-event state that would otherwise carry into the next test.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.analytics.AnalyticsConfig;
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.issue.IssueInfo;
import com.alvavex.svenbenny.google.GoogleBilling;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SideMenuFragment;
import com.appboy.ui.AppboyFeedbackFragment;
import com.houstondynamo.dynamomatchdayandroid.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.greenrobot.event.EventBus;

/** The app shell: start, brand start screen, side menu, deep links, remote config, columns, Appboy. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /** Keeps the events the shell posts. */
    public static class Recorder {
        /**
         * Synchronized because bus posts can come from threads other than the test's; iterating a
         * synchronized list still needs its lock, which of() takes.
         */
        final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

        /**
         * EventBus finds subscriber methods named onEvent by parameter type, so only these four
         * event types are recorded; any other posted type is ignored.
         */
        public void onEvent(IssuePreviewEvent event) { events.add(event); }
        public void onEvent(AnalyticsEvent event) { events.add(event); }
        public void onEvent(ScrubberEvent event) { events.add(event); }
        public void onEvent(NetworkConnectivityEvent event) { events.add(event); }

        <T> List<T> of(Class<T> type) {
            // Streaming walks the list, so the lock is held to keep a concurrent add from breaking
            // the iteration.
            synchronized (events) {
                // isInstance also matches subclasses; the result is a new list in posting order.
                return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
            }
        }

        <T> T last(Class<T> type) {
            List<T> found = of(type);
            // Null when nothing of the type was posted, so callers that read a field off the
            // result fail with a NullPointerException rather than an assertion message.
            return found.isEmpty() ? null : found.get(found.size() - 1);
        }
    }

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final Recorder recorder = new Recorder();
    private Application app;
    private ActivityController<WhiteLabelActivity> controller;
    private WhiteLabelActivity activity;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServicePlusServer.start();
        // Reset comes after start so each test sees the server without requests or completions
        // from earlier tests.
        ServicePlusServer.reset();
        // Forgotten before onCreate so the application builds new singletons instead of reusing
        // ones from the previous test.
        StoreTestSupport.forgetSingletons();
        // Registered before the application and activity start so events posted during startup are
        // recorded.
        EventBus.getDefault().register(recorder);
        // The application starts again with fresh singletons, as in a new process.
        app.onCreate();
    }

    @After
    public void tearDown() throws Exception {
        // Only start() sets controller, so it stays null when a test fails before launching the
        // activity.
        if (controller != null) {
            // Runs the remaining lifecycle in order (pause, then stop, then destroy).
            controller.pause().stop().destroy();
        }
        StoreTestSupport.forgetSingletons();
        // Billing ownership and allowed purchases are static, as is the analytics initialized flag
        // on the next line; both would otherwise leak into later tests.
        GoogleBilling.reset();
        AnalyticsManager.initialized = false;
        com.appboy.a_2.a(app).customEvents.clear();
    }

    private void start(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible; a null
        // intent is a plain launch.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Starts the app and waits for the brand's start screen and the remote config (My Account appears). */
    private void startAndSettle() throws Exception {
        start(null);
        // await polls until both hold: the store library fragment exists and the menu has a My
        // Account row.
        StoreTestSupport.await(() -> fm().findFragmentByTag("storelibrary") != null && menu().containsKey("My Account"));
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted fragment transactions and
        // handler messages, so the next assertion sees their effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    /** The side menu's rows by title. */
    private Map<String, View> menu() {
        // LinkedHashMap keeps menu order, so a test can compare the key list with the expected row
        // order; a repeated title keeps its first position but maps to the later row.
        Map<String, View> rows = new LinkedHashMap<String, View>();
        // getView is null before the menu fragment's view exists; the loop's null check then
        // returns an empty map.
        ViewGroup menu = (ViewGroup) fm().findFragmentById(R.id.menu_fragment).getView();
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.sliding_menu_title);
            // Rows without a title view are left out of the map.
            if (title != null) rows.put(title.getText().toString(), menu.getChildAt(i));
        }
        return rows;
    }

    private void tapMenu(String title) {
        // A title that is not in the menu makes get return null and the click throw.
        menu().get(title).performClick();
        idle();
    }

    /** The screen in view: the top view of the content frame. */
    private View shown() {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.contentFrame);
        // Later children are drawn on top; with an empty frame the index is -1 and getChildAt
        // returns null.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Follows internal://issue/102: the store library comes into view with that issue's preview. */
    private void followIssueLink() {
        InternalLinkEvent link = new InternalLinkEvent();
        link.mDestination = "issue/102";
        EventBus.getDefault().post(link);
        idle();
        assertEquals(102, recorder.last(IssuePreviewEvent.class).mProduct.issueId);
        // Compares view identity: the library's view must be the frame's top child, not just
        // present.
        assertSame(fm().findFragmentByTag("storelibrary").getView(), shown());
    }

    @Test
    public void startBuildsTheShellAndOpensTheBrandStartScreen() throws Exception {
        start(null);
        assertTrue(com.e.a.d.started.contains(WhiteLabelActivity.class.getName()));
        // Registered during setup, so the activity receives bus events from its first resume.
        assertTrue(EventBus.getDefault().isRegistered(activity));
        assertNotNull(activity.findViewById(R.id.contentFrame));
        assertTrue(fm().findFragmentById(R.id.menu_fragment) instanceof SideMenuFragment);
        // Receivers for both download manager broadcasts must be registered on the application.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)));

        // brand_start_in is "Library": the unpacked brand package opens the store library.
        StoreTestSupport.await(() -> fm().findFragmentByTag("storelibrary") != null);
        assertTrue(StoreManager.getInstance().isInitialized());
        assertTrue(activity.getActionBar().isShowing());
        // help.html under the brand path shows the brand files were extracted; the next line
        // checks that no brand.mib is left in the cache directory.
        assertTrue(new File(activity.getBrandPath(), "help.html").isFile());
        assertFalse(new File(activity.getCacheDir(), "brand.mib").exists());
    }

    @Test
    public void sideMenuShowsEntriesByFlagsAndOpensTheChosenScreen() throws Exception {
        startAndSettle();
        // The order is the menu's own, kept by the LinkedHashMap in menu().
        assertEquals(Arrays.asList("Now Reading", "Library", "Import / Export", "Favorites", "My Account", "Help",
                "Live", "About", "Alerts", "Feedback"), new ArrayList<String>(menu().keySet()));

        // A home item simulates the action-bar home tap, which must open the sliding menu.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.slidingMenu.isMenuShowing());
        tapMenu("About");
        Fragment about = fm().findFragmentByTag("about");
        assertTrue(about.isVisible());
        assertFalse(activity.slidingMenu.isMenuShowing());
        // Opening a screen posts an analytics event tagged with the screen's fragment tag.
        assertEquals("about", recorder.last(AnalyticsEvent.class).mScreenTag);
        assertTrue(((TextView) about.getView().findViewById(R.id.about_text)).getText().toString().contains("magazine"));

        // Choosing the shown screen again only closes the menu.
        activity.slidingMenu.openMenu(false);
        // Counts taken before the repeat tap must be unchanged after it: no back stack entry and
        // no new analytics event.
        int entries = fm().getBackStackEntryCount();
        int screenEvents = recorder.of(AnalyticsEvent.class).size();
        tapMenu("About");
        assertFalse(activity.slidingMenu.isMenuShowing());
        assertEquals(entries, fm().getBackStackEntryCount());
        assertEquals(screenEvents, recorder.of(AnalyticsEvent.class).size());

        // A screen opened before and covered since comes back.
        String[][] choices = {{"Library", "storelibrary"}, {"Favorites", "favorites"}, {"Library", "storelibrary"}};
        for (String[] choice : choices) {
            tapMenu(choice[0]);
            assertSame(fm().findFragmentByTag(choice[1]).getView(), shown());
        }

        // Leaving the feedback form reopens the menu.
        tapMenu("Feedback");
        ((AppboyFeedbackFragment) fm().findFragmentByTag("feedback")).a.a();
        // The menu is open again after the feedback form is left.
        assertTrue(activity.slidingMenu.isMenuShowing());
    }

    @Test
    public void nowReadingReturnsToTheOpenIssue() throws Exception {
        startAndSettle();
        tapMenu("About");
        followIssueLink();
        LoadNewMIBEvent load = new LoadNewMIBEvent();
        // Relative path, resolved against the test's working directory, to a stub issue folder on
        // disk.
        load.mMIBPath = new File("stubs/server/data/issues/101").getAbsolutePath();
        EventBus.getDefault().post(load);
        idle();
        Fragment content = fm().findFragmentByTag("content");
        // Loading a package puts an IssueInfo fragment under the tag "content".
        assertTrue(content instanceof IssueInfo);

        tapMenu("Help");
        assertSame(fm().findFragmentByTag("help").getView(), shown());
        tapMenu("Library");
        assertSame(fm().findFragmentByTag("storelibrary").getView(), shown());
        tapMenu("Now Reading");
        // Now Reading removes the store library fragment instead of hiding it.
        assertNull(fm().findFragmentByTag("storelibrary"));
        // The same content fragment instance is kept, so the open issue is not reloaded.
        assertSame(content, fm().findFragmentByTag("content"));
        // Returning to the issue also posts a scrubber event with action "off".
        assertEquals("off", recorder.last(ScrubberEvent.class).mAction);
        // Following a link again must recreate the library that Now Reading removed.
        followIssueLink();
    }

    @Test
    public void badgeCountsNewIssuesAndFollowsChanges() throws Exception {
        startAndSettle();
        final SharedPreferences badges = activity.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
        // Waits until the app has written its own entries, so the edits below add to an existing
        // set.
        StoreTestSupport.await(() -> !badges.getAll().isEmpty());
        badges.edit().putBoolean("901", true).putBoolean("902", false).commit();
        idle();
        // Counts every true value, including the app's own, so the expected number does not depend
        // on how many issues the app marked; e.g. two app entries set true plus 901 give 3, and
        // the badge must read "3".
        long flagged = badges.getAll().values().stream().filter(Boolean.TRUE::equals).count();
        TextView badge = (TextView) menu().get("Library").findViewById(R.id.sliding_menu_new_items);
        assertEquals(String.valueOf(flagged), badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        badges.edit().putBoolean("902", true).commit();
        idle();
        // The badge follows preference changes; flipping 902 to true after an idle must raise the
        // count by one, from 3 to 4 in that example.
        assertEquals(String.valueOf(flagged + 1), badge.getText().toString());
    }

    @Test
    public void deepLinksOpenTheLibraryPreviewAndPopup() throws Exception {
        // The id is not a number: the preview is still asked for, with id -1.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/abc")));
        IssuePreviewEvent preview = recorder.last(IssuePreviewEvent.class);
        // Issue links give product type 0; the subscription link below gives 1.
        assertEquals(-1, preview.mProduct.issueId);
        assertEquals(0, preview.mProduct.productType);
        assertNotNull(fm().findFragmentByTag("storelibrary"));
        // The data is gone from the intent once the link is handled.
        assertNull(activity.getIntent().getData());

        // newIntent delivers the link to the running activity instead of starting a new one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://subscriptions/201")));
        preview = recorder.last(IssuePreviewEvent.class);
        assertEquals(201, preview.mProduct.issueId);
        assertEquals(1, preview.mProduct.productType);

        InternalLinkEvent link = new InternalLinkEvent();
        link.mDestination = "issue/102";
        EventBus.getDefault().post(link);
        // No idle is needed: the bus delivers the link and the preview event synchronously on this
        // thread.
        assertEquals(102, recorder.last(IssuePreviewEvent.class).mProduct.issueId);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://subscriptions/open")));
        idle();
        // "open" instead of a number shows the subscriptions popup fragment rather than a preview.
        assertNotNull(fm().findFragmentByTag("SubscriptionsPopup"));
    }

    @Test
    public void deepLinkOfAHistoryLaunchIsIgnored() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/102"));
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        start(intent);
        assertTrue(recorder.of(IssuePreviewEvent.class).isEmpty());
        // A history launch keeps its data and posts no preview.
        assertNotNull(activity.getIntent().getData());
    }

    @Test
    public void remoteConfigIsApplied() throws Exception {
        final SharedPreferences pending = app.getSharedPreferences(WhiteLabelActivity.downloadCompletePrefsName, Context.MODE_PRIVATE);
        // A completion stored before launch, keyed by issue id with an int value, must be sent
        // once the config arrives and then removed.
        pending.edit().putInt("101", 7).commit();
        startAndSettle();
        StoreTestSupport.await(() -> !pending.contains("101"));
        // The server records the completion as "issueId:value", here "101:7".
        assertTrue(ServicePlusServer.downloadCompletions().contains("101:7"));

        List<AnalyticsConfig> analytics = AnalyticsManager.getInstance().trackerConfigs;
        // Tracker configs keep the config's order; the second has its own tracking server.
        assertEquals(Arrays.asList("dynamo-localytics-key", "dynamo-omniture-rsid", "DYNAMOFLURRYKEY", "UA-00000000-1"),
                analytics.stream().map(config -> config.key).collect(Collectors.toList()));
        assertEquals("metrics.localhost", analytics.get(1).trackingServer);
        // The config also turns on the static subscription API flag.
        assertTrue(WhiteLabelActivity.subscriptionApiEnabled);

        // The inclusive issue is offered; Yes previews it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.inclusive_issue_download_dialog_title), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the offer posts a preview of issue 103.
        assertEquals(103, recorder.last(IssuePreviewEvent.class).mProduct.issueId);

        // A later config shows the share item again (sharing is enabled) and does not repeat the offer.
        activity.onCreateOptionsMenu(new RoboMenu(activity));
        activity.shareMenuItem.setVisible(false);
        int dialogs = ShadowDialog.getShownDialogs().size();
        ServicePlusManager.instance.poll();
        StoreTestSupport.await(() -> activity.shareMenuItem.isVisible());
        // The dialog count is unchanged, so the second config did not show the offer again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void configWithoutSharingThatArrivesBeforeTheMenuLeavesNoShareItem() throws Exception {
        startAndSettle();
        // The first activity is destroyed before the config with sharing off is set directly on
        // the manager.
        controller.pause().stop().destroy();
        ServicePlusManager.instance.appConfig = new AppConfig(new JSONObject("{\"sharingEnabled\": false}"), true);
        // A new screen makes its menu after that config has arrived.
        start(null);
        // The new activity applies the stored config when it builds its menu, so the share item
        // starts hidden.
        assertFalse(activity.shareMenuItem.isVisible());
    }

    @Test
    public void myAccountListsTheActiveSubscriptionsByTitle() throws Exception {
        GoogleBilling.markOwned("com.houstondynamo.subscription.season");
        startAndSettle();
        // Waits for further work, such as the owned check, to finish before the account screen
        // reads the subscriptions.
        StoreTestSupport.settle();
        tapMenu("My Account");
        View account = fm().findFragmentByTag("myaccount").getView();
        ListView list = (ListView) account.findViewById(R.id.my_account_subscriptions);
        assertEquals(1, list.getCount());
        // Rows show subscription titles, not product identifiers.
        assertEquals("Season Pass", list.getItemAtPosition(0));
    }

    @Test
    public void configurationChangeSetsTheColumnCountOfEveryGrid() throws Exception {
        start(null);
        // "+land" adds the landscape qualifier to the current configuration.
        RuntimeEnvironment.setQualifiers("+land");
        // The system clears this before the call and fails the app when it stays clear.
        Field called = Activity.class.getDeclaredField("mCalled");
        called.setAccessible(true);
        called.setBoolean(activity, false);
        controller.configurationChange();
        // True only if the activity's onConfigurationChanged reached the superclass, which sets
        // this flag.
        assertTrue(called.getBoolean(activity));
        IssueManager issues = IssueManager.getInstance();
        // columnCount is private, so it is read by reflection on each of the five adapters.
        Field columns = ProductGridAdapter.class.getDeclaredField("columnCount");
        columns.setAccessible(true);
        for (ProductGridAdapter grid : Arrays.asList(issues.issuesAdapter, issues.subscriptionsAdapter,
                issues.archiveAdapter, issues.downloadsAdapter, issues.libraryAdapter)) {
            // Landscape gives three columns in every grid.
            assertEquals(3, columns.getInt(grid));
        }
    }

    @Test
    public void successfulDownloadIsLoggedToAppboy() {
        start(null);
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost:8089/content/101.mib"));
        // The returned id is sent in the broadcast so the app can look the download up.
        long id = downloads.enqueue(request);
        // Status is set on the request's shadow, which the download manager reports for that id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // Exactly one custom event is logged, nothing else.
        assertEquals(Arrays.asList("Issue Downloaded"), com.appboy.a_2.a(app).customEvents);
    }

    @Test
    public void connectivityReceiverPostsWhenTheNetworkReturns() {
        start(null);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network the first broadcast must not report a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkConnectivityEvent ask = new NetworkConnectivityEvent();
        // The flag asks the app to register its connectivity receiver; the recorder also records
        // this request, whose hasConnection is false.
        ask.startBroadcastReceiver = true;
        EventBus.getDefault().post(ask);
        idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // No recorded event may claim a connection while the network is absent.
        assertTrue(recorder.of(NetworkConnectivityEvent.class).stream().noneMatch(e -> e.hasConnection));

        // A connected Wi-Fi network makes the next broadcast report a connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Told once: the receiver is gone after the network came back.
        assertEquals(1, recorder.of(NetworkConnectivityEvent.class).stream().filter(e -> e.hasConnection).count());
    }
}
