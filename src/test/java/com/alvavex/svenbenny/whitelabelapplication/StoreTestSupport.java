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

/** Starts each store and download test as a new process: fresh singletons, server and store. */
final class StoreTestSupport {

    /** Forgets the server's records, the store's state and the singletons, then starts the app. */
    static void freshProcess() throws Exception {
        ServicePlusServer.start();
        ServicePlusServer.reset();
        GoogleBilling.reset();
        forgetSingletons();
        EventBus bus = EventBus.getDefault();
        StoreManager store = StoreManager.getInstance();
        if (bus.isRegistered(store)) {
            bus.unregister(store);
        }
        store.initialized = false;
        BillingManager.billingProvider = null;
        BillingManager.billingEnabled = true;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Drops the IssueManager and ServicePlusManager of this start, as a new process would. */
    static void forgetSingletons() throws Exception {
        Field field = IssueManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        if (field.get(null) != null) {
            EventBus.getDefault().unregister(field.get(null));
        }
        field.set(null, null);
        ServicePlusManager.instance = new ServicePlusManager();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the Service+ requests and what they start on the main thread are done. */
    static void settle() throws Exception {
        Field executor = ServicePlusManager.class.getDeclaredField("executor");
        executor.setAccessible(true);
        for (int round = 0; round < 8; round++) {
            ((ExecutorService) executor.get(ServicePlusManager.instance)).submit(() -> { }).get(20, TimeUnit.SECONDS);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
