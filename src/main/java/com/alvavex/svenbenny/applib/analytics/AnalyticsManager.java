/*
 * Sends app analytics to several tracking back ends, chosen by a list of configs. start() stores
 * the list, registers the singleton on the default EventBus, sets up each configured provider from
 * its key, and then sets the static initialized flag. After that, onEventBackgroundThread takes
 * each posted AnalyticsEvent and passes it to every configured provider in list order. A non-null
 * screen tag makes the event a screen or page view; otherwise the event is sent by name with its
 * parameter map. Events that arrive before start() has finished are dropped, not queued.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.a.a.a.e;
import com.a.a.a.g;
import com.f.a.f;
import com.flurry.android.FlurryAgent;
import com.google.a.a.a.aa;
import com.google.a.a.a.af;
import com.google.a.a.a.aq;
import com.google.a.a.a.q;
import com.google.a.a.a.y;
import com.google.a.a.a.z;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class AnalyticsManager {
   /**
    * Created lazily by getInstance(); the private constructor and the throwing clone() keep this
    * the only instance.
    */
   private static AnalyticsManager instance = null;
   public aa gaAnalytics;
   public aq gaTracker;
   public f eventTracker;
   /**
    * Replaced on each start() call and read on every event, so its order is the order in which
    * providers receive each event.
    */
   public ArrayList<AnalyticsConfig> trackerConfigs;

   /**
    * Throwing here stops a copy of the singleton from being made through clone().
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
   }

   private AnalyticsManager() {
   }

   /**
    * The method itself is synchronized, so concurrent first callers all get the same object.
    */
   public static synchronized AnalyticsManager getInstance() {
      AnalyticsManager analyticsManager;
      synchronized (AnalyticsManager.class) {
         if (instance == null) {
            synchronized (AnalyticsManager.class) {
               if (instance == null) {
                  instance = new AnalyticsManager();
               }
            }
         }
         analyticsManager = instance;
      }
      return analyticsManager;
   }

   /**
    * Static and public. It turns true only at the end of start() and is never reset here, so a
    * second start() swaps the config list while events keep flowing.
    */
   public static boolean initialized = false;

   /**
    * Providers are set up in list order. If the list has two configs for the same provider, that
    * branch runs twice and the later key overwrites gaTracker or eventTracker.
    */
   public final void start(Activity activity, ArrayList<AnalyticsConfig> trackerConfigs) {
      this.trackerConfigs = trackerConfigs;
      // The guard keeps a second start() call from registering the same subscriber again, which
      // EventBus rejects.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }

      Iterator<AnalyticsConfig> it = this.trackerConfigs.iterator();
      while (it.hasNext()) {
         AnalyticsConfig config = it.next();
         switch (config.provider) {
         case AnalyticsProvider.GOOGLE_ANALYTICS:
            this.gaAnalytics = aa.a(activity.getApplicationContext());
            this.gaTracker = this.gaAnalytics.a(config.key);
            // The extra debug settings apply only when Logger.debugMode is set; both paths leave
            // the switch after this case.
            if (Logger.debugMode) {
               aa googleAnalytics = this.gaAnalytics;
               y.a().a(z.SET_DEBUG);
               googleAnalytics.a = true;
               af.a = true;
               q.a().a(1);
               break;
            }
            break;
         case AnalyticsProvider.LOCALYTICS:
            this.eventTracker = new f(activity.getApplicationContext(), config.key);
            this.eventTracker.a();
            this.eventTracker.b();
            break;
         case AnalyticsProvider.FLURRY:
            FlurryAgent.onStartSession(activity, config.key);
            FlurryAgent.setUseHttps(true);
            break;
         // The session is taken from the activity, and the config's trackingServer is copied onto
         // it along with the key.
         case AnalyticsProvider.OMNITURE:
            g session = e.a(activity);
            session.c(config.key);
            session.e = config.trackingServer;
            break;
         }
      }
      // This is set only after every config has been processed, so the handler below ignores
      // events until all providers are ready.
      initialized = true;
   }

   /**
    * EventBus delivers to this method on a background thread because of its name, so the provider
    * calls below stay off the main thread.
    */
   public void onEventBackgroundThread(AnalyticsEvent event) {
      aq googleTracker;
      f eventTracker;
      if (initialized) {
         Logger.log("Analytic Handler", "Log event: " + event.mEvent);
         Iterator<AnalyticsConfig> it = this.trackerConfigs.iterator();
         while (it.hasNext()) {
            AnalyticsConfig config = it.next();
            switch (config.provider) {
            case AnalyticsProvider.GOOGLE_ANALYTICS:
               // A non-null screen tag turns the event into a screen view for this provider
               // instead of an event hit.
               if (event.mScreenTag != null) {
                  googleTracker = this.gaTracker;
                  String screenTag = event.mScreenTag;
                  googleTracker.a();
                  // A tag that is non-null but empty throws out of the handler, so the providers
                  // later in the list never see this event.
                  if (TextUtils.isEmpty(screenTag)) {
                     throw new IllegalStateException("trackView requires a appScreen to be set");
                  }
                  y.a().a(z.TRACK_VIEW_WITH_APPSCREEN);
                  googleTracker.a.b("description", screenTag);
                  googleTracker.a("appview", null);
                  break;
               }
               // Parameter "issue" becomes the category, the event name the action, and "article"
               // the label. For example, event "Share" with {issue: "Spring", article: "Cover"}
               // gives category Spring, action Share, label Cover; a missing key puts null into
               // the map.
               googleTracker = this.gaTracker;
               String category = event.mParameters.get("issue");
               String action = event.mEvent;
               String label = event.mParameters.get("article");
               Long value = null;
               googleTracker.a();
               y.a().a(z.TRACK_EVENT);
               y.a().a(true);
               Map hashMap = new HashMap();
               hashMap.put("eventCategory", category);
               hashMap.put("eventAction", action);
               hashMap.put("eventLabel", label);
               if (value != null) {
                  hashMap.put("eventValue", Long.toString(value.longValue()));
               }
               y.a().a(z.CONSTRUCT_EVENT);
               googleTracker.a("event", hashMap);
               y.a().a(false);
               break;
            case AnalyticsProvider.LOCALYTICS:
               // An empty screen tag throws IllegalArgumentException here, with the same effect on
               // later providers as above.
               if (event.mScreenTag != null) {
                  eventTracker = this.eventTracker;
                  String screenTag = event.mScreenTag;
                  if (screenTag == null) {
                     throw new IllegalArgumentException("event cannot be null");
                  } else if (screenTag.length() == 0) {
                     throw new IllegalArgumentException("event cannot be empty");
                  } else {
                     eventTracker.g.sendMessage(eventTracker.g.obtainMessage(7, screenTag));
                     break;
                  }
               }
               // Without a screen tag, the event name and its full parameter map are passed on
               // unchanged.
               this.eventTracker.a(event.mEvent, event.mParameters);
               break;
            case AnalyticsProvider.FLURRY:
               // This provider has no screen-view path, so screen events are also logged under
               // mEvent with their parameters.
               FlurryAgent.logEvent(event.mEvent, event.mParameters);
               break;
            case AnalyticsProvider.OMNITURE:
               e measurement = e.a();
               // Hashtable rejects null keys and values, so a parameter with a null value throws
               // NullPointerException while copying.
               Hashtable hashtable = new Hashtable<>();
               for (Map.Entry<String, String> entry : event.mParameters.entrySet()) {
                  hashtable.put(entry.getKey(), entry.getValue());
               }
               // The screen tag takes priority. Otherwise an event named exactly "Link Invoked" is
               // sent with its "link" and "link type" parameters, and any other event goes out by
               // name.
               if (event.mScreenTag != null) {
                  String screenTag = event.mScreenTag;
                  Hashtable<String, Object> pageData = new Hashtable<>();
                  pageData.put("pageName", screenTag);
                  measurement.a((Hashtable) null, pageData);
                  break;
               } else if ("Link Invoked".equals(event.mEvent)) {
                  measurement.a(event.mParameters.get("link"), "o", event.mParameters.get("link type"), hashtable, null);
                  break;
               } else {
                  measurement.a(event.mEvent, hashtable);
                  break;
               }
            }
         }
      }
   }
}
