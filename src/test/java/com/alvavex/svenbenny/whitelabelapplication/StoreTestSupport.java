package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvavex.svenbenny.billing.BillingManager;
import com.alvavex.svenbenny.google.GoogleBilling;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.server.ServicePlusServer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Starts each test of the app as a new process would: fresh singletons, event bus, server and store. */
public final class StoreTestSupport {

    /** Forgets the server's records, the store's state and the singletons, then starts the app. */
    public static void freshProcess() throws Exception {
        ServicePlusServer.start();
        ServicePlusServer.reset();
        GoogleBilling.reset();
        forgetSingletons();
        StoreManager.getInstance().initialized = false;
        BillingManager.billingEnabled = true;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Drops the event bus (whose main-thread poster a looper message dropped between tests can block),
     * the IssueManager and the ServicePlusManager of this start, as a new process would.
     */
    public static void forgetSingletons() throws Exception {
        // The Service+ requests of the process forgotten end with it: their answers reach no later test.
        executor().shutdown();
        executor().awaitTermination(20, TimeUnit.SECONDS);
        for (String name : new String[] {"defaultInstance", "instance", "retryCount"}) {
            Field field = (name.equals("defaultInstance") ? EventBus.class : IssueManager.class).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("retryCount") ? 0 : null);
        }
        ServicePlusManager.instance = new ServicePlusManager();
        BillingManager.billingProvider = null;
        WhiteLabelActivity.subscriptionApiEnabled = false;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the Service+ requests and what they start on the main thread are done. */
    public static void settle() throws Exception {
        for (int round = 0; round < 8; round++) {
            executor().submit(() -> { }).get(20, TimeUnit.SECONDS);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The thread that makes ServicePlusManager's requests. */
    static ExecutorService executor() throws Exception {
        Field executor = ServicePlusManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (ExecutorService) executor.get(ServicePlusManager.instance);
    }
}
