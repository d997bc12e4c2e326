/*
 * Robolectric tests that post AnalyticsEvent objects on the default EventBus and check what each
 * analytics back end recorded through the AnalyticsManager singleton. reset runs before and after
 * every test. It unregisters the manager, clears its static initialized flag and its tracker
 * fields, and empties the FlurryAgent and e.a() lists, so no state passes between tests that share
 * the singleton. startAllFour configures all four providers and starts the manager twice. The
 * tests then wait for the deliveries to arrive before asserting on them.
 */
package com.alvavex.svenbenny.applib.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.a.a.a.e;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alvavex.svenbenny.whitelabelapplication.StoreTestSupport;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final AnalyticsManager manager = AnalyticsManager.getInstance();

    /**
     * Running both before and after each test means a test that fails halfway still leaves the
     * singleton and the recording lists empty for the next one.
     */
    @Before
    @After
    public void reset() {
        EventBus.getDefault().unregister(manager);
        AnalyticsManager.initialized = false;
        manager.gaTracker = null;
        manager.eventTracker = null;
        FlurryAgent.events.clear();
        e.a().pages.clear();
        e.a().links.clear();
        e.a().events.clear();
    }

    private static AnalyticsConfig config(int provider, String key) {
        AnalyticsConfig config = new AnalyticsConfig();
        config.provider = provider;
        config.key = key;
        return config;
    }

    private void startAllFour() {
        ArrayList<AnalyticsConfig> configs = new ArrayList<AnalyticsConfig>();
        configs.add(config(AnalyticsProvider.LOCALYTICS, "localytics-key"));
        AnalyticsConfig omniture = config(AnalyticsProvider.OMNITURE, "suite");
        omniture.trackingServer = "metrics.example";
        configs.add(omniture);
        configs.add(config(AnalyticsProvider.FLURRY, "flurry-key"));
        configs.add(config(AnalyticsProvider.GOOGLE_ANALYTICS, "UA-1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.start(activity, configs);
        // The app starts analytics again on every config load.
        manager.start(activity, configs);
    }

    private static void postScreen(String tag) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.mScreenTag = tag;
        EventBus.getDefault().post(event);
    }

    @Test
    public void screenEventReachesEveryTrackerOnlyAfterStart() throws Exception {
        // Before any start, a posted screen event must reach no tracker at all.
        postScreen("about");
        // The sleep and the main-looper idle give any late delivery time to show up, so the empty
        // checks below do not pass too early.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FlurryAgent.events.isEmpty());
        assertTrue(e.a().pages.isEmpty());

        startAllFour();
        postScreen("favorites");
        // await polls until all four trackers have the screen, so the assertions below do not race
        // the deliveries.
        StoreTestSupport.await(() -> !manager.gaTracker.sent.isEmpty() && !manager.eventTracker.screens.isEmpty()
                && !FlurryAgent.events.isEmpty() && !e.a().pages.isEmpty());

        Map<String, String> hit = manager.gaTracker.sent.get(0);
        assertEquals("appview", hit.get("hitType"));
        assertEquals("favorites", hit.get("description"));
        assertEquals("UA-1", hit.get("trackingId"));
        assertEquals("favorites", manager.eventTracker.screens.get(0));
        assertEquals("localytics-key", manager.eventTracker.appKey);
        // A single Flurry event and a single GA hit, even though startAllFour starts twice, show
        // that the second start does not register the manager a second time.
        assertEquals(1, FlurryAgent.events.size());
        assertEquals("favorites", e.a().pages.get(0).get("pageName"));
        assertEquals("metrics.example", e.a().e);
        assertEquals(1, manager.gaTracker.sent.size());
    }

    @Test
    public void omnitureSendsLinkInvokedAsLinkHit() throws Exception {
        startAllFour();
        AnalyticsEvent event = new AnalyticsEvent();
        event.mEvent = "Link Invoked";
        event.mParameters.put("link", "http://example.com/page");
        event.mParameters.put("link type", "external");
        event.mParameters.put("issue", "Issue 1");
        EventBus.getDefault().post(event);
        StoreTestSupport.await(() -> !manager.gaTracker.sent.isEmpty());

        // The link hit carries the URL, the fixed value "o" and the link type taken from the
        // parameters. A Link Invoked event records neither a page nor a custom event there.
        assertArrayEquals(new String[]{"http://example.com/page", "o", "external"}, e.a().links.get(0));
        assertTrue(e.a().events.isEmpty());
        assertTrue(e.a().pages.isEmpty());
        Map<String, String> hit = manager.gaTracker.sent.get(0);
        assertEquals("event", hit.get("hitType"));
        // The issue parameter becomes the GA event category and the event name becomes the action.
        assertEquals("Issue 1", hit.get("eventCategory"));
        assertEquals("Link Invoked", hit.get("eventAction"));
        assertEquals("Link Invoked", manager.eventTracker.events.get(0));
    }
}
