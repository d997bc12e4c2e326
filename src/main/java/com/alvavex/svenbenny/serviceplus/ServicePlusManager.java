package com.alvavex.svenbenny.serviceplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.AbstractServicePlusCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the Service+ backend (JSON over HTTP at the brand's service URL): app config, library, issue and
 * subscription records, download-complete and remove-subscription posts. Requests run on one background thread;
 * completion events are posted on the main thread, record callbacks run on the background thread. The last config
 * and library are kept, and restored as stale at the next start so the app can work offline.
 */
public final class ServicePlusManager {
    static final String logTag = ServicePlusManager.class.getSimpleName();
    private static final String cachePrefsName = "ServicePlusCache";
    private static final int timeoutMs = 15000;

    public static ServicePlusManager instance = new ServicePlusManager();

    public boolean initialized = false;
    public volatile boolean configReady = false;
    /** True when the local content folder exists. */
    public boolean settings = false;
    /** The content folder (ending in a separator) that holds one folder per issue; the same for all three. */
    public String localDirectory;
    public String issueRootPath;
    public String contentDataFolder;
    /** Service URL and request parameters for downloads, as a Bundle. */
    public Object downloadOptions;
    public ServicePlusConfiguration configuration;
    public volatile AppConfig appConfig;
    public volatile Library library;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Context context;
    private String baseUrl;
    private String query;

    /**
     * Sets the content folders under the app's files folder, the request parameters, the image URL templates and the
     * stale copies of the last config and library, then posts ServicePlusInitCompleteEvent.
     */
    public void init(Context context, String brandId, String appName, String apiKey, String storeName, String url) {
        this.context = context.getApplicationContext();
        baseUrl = url.endsWith("/") ? url : url + "/";
        query = "brand=" + encode(brandId) + "&key=" + encode(apiKey) + "&app=" + encode(appName)
                + "&store=" + encode(storeName);
        File folder = new File(this.context.getFilesDir(), "issues");
        settings = folder.isDirectory() || folder.mkdirs();
        localDirectory = folder.getAbsolutePath() + File.separator;
        issueRootPath = localDirectory;
        contentDataFolder = localDirectory;
        Bundle options = new Bundle();
        options.putString("url", baseUrl);
        options.putString("query", query);
        downloadOptions = options;
        configuration = new ServicePlusConfiguration(baseUrl + "images/issues/<id>.png?width=<width>&height=<height>",
                baseUrl + "images/subscriptions/<id>.png?width=<width>&height=<height>");
        SharedPreferences cache = this.context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE);
        try {
            String config = cache.getString("appConfig", null);
            appConfig = config == null ? null : new AppConfig(new JSONObject(config), false);
            String savedLibrary = cache.getString("library", null);
            library = savedLibrary == null ? null : new Library(new JSONObject(savedLibrary), false);
        } catch (JSONException e) {
            Log.w(logTag, "Ignoring the saved Service+ data", e);
        }
        initialized = true;
        EventBus.getDefault().post(new ServicePlusInitCompleteEvent(settings));
    }

    /**
     * Fetches the app config; posts ServicePlusGetAppConfigCompleteEvent.
     */
    public void poll() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = get("appconfig", "");
                    appConfig = new AppConfig(new JSONObject(json), true);
                    save("appConfig", json);
                    configReady = true;
                    postOnMain(new ServicePlusGetAppConfigCompleteEvent(true, null));
                } catch (IOException | JSONException e) {
                    postOnMain(new ServicePlusGetAppConfigCompleteEvent(false, e));
                }
            }
        });
    }

    /**
     * Fetches the library; posts ServicePlusGetLibraryCompleteEvent. Before the app config has arrived it fails with
     * an IllegalStateException.
     */
    public void refreshLibrary() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!configReady) {
                        throw new IllegalStateException("The app config has not been loaded");
                    }
                    String json = get("library", "");
                    library = new Library(new JSONObject(json), true);
                    save("library", json);
                    postOnMain(new ServicePlusGetLibraryCompleteEvent(true, null));
                } catch (IOException | JSONException | IllegalStateException e) {
                    postOnMain(new ServicePlusGetLibraryCompleteEvent(false, e));
                }
            }
        });
    }

    /**
     * Fetches the library again when there is none or it has been marked stale.
     */
    public void updateLibrary() {
        Library current = library;
        if (current == null || !current.isUpToDate()) {
            refreshLibrary();
        }
    }

    /**
     * Loads the issue records with these ids and hands them to the callback.
     */
    public void getIssues(final List<Long> ids, final IssueCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = records("issues", ids);
                    List<ServicePlusIssue> issues = new ArrayList<ServicePlusIssue>();
                    for (int i = 0; i < array.length(); i++) {
                        issues.add(new ServicePlusIssue(array.getJSONObject(i)));
                    }
                    callback.onIssuesLoaded(issues);
                } catch (IOException | JSONException e) {
                    Log.e(logTag, "Unable to load issues " + ids, e);
                }
            }
        });
    }

    /**
     * Loads the subscription records with these ids and hands them to the callback, or calls its onFailure.
     */
    public void getSubscriptions(final List<Long> ids, final SubscriptionCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<ServicePlusSubscription> subscriptions = new ArrayList<ServicePlusSubscription>();
                try {
                    JSONArray array = records("subscriptions", ids);
                    for (int i = 0; i < array.length(); i++) {
                        subscriptions.add(new ServicePlusSubscription(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    Log.e(logTag, "Unable to load subscriptions " + ids, e);
                    callback.onFailure();
                    return;
                }
                callback.onSubscriptionsLoaded(subscriptions);
            }
        });
    }

    /**
     * Tells the service that an issue package was downloaded; the callback gets the HTTP status on the main thread.
     *
     * @throws IllegalStateException before the app config has arrived
     */
    public void notifyDownloadComplete(final long issueId, final int mibId, final AbstractServicePlusCallback callback) {
        if (!configReady) {
            throw new IllegalStateException("The app config has not been loaded");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final StringBuilder response = new StringBuilder();
                int status;
                try {
                    status = post("downloadcomplete", "issueId=" + issueId + "&mibId=" + mibId, response);
                } catch (IOException e) {
                    status = -1;
                    response.append(e.getMessage());
                }
                final int result = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result, response.toString());
                    }
                });
            }
        });
    }

    /**
     * Asks the service to drop the active subscription with this product identifier; waits for the answer, so it is
     * called from a background thread. True when the service removed it.
     */
    public boolean removeInvalidSubscription(String sku) {
        StringBuilder response = new StringBuilder();
        try {
            return post("removesubscription", "sku=" + encode(sku), response) == HttpURLConnection.HTTP_OK
                    && new JSONObject(response.toString()).optBoolean("removed");
        } catch (IOException | JSONException e) {
            Log.e(logTag, "Unable to remove subscription " + sku, e);
            return false;
        }
    }

    private void save(String key, String json) {
        context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }

    private static void postOnMain(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }

    private String get(String path, String parameters) throws IOException {
        HttpURLConnection connection = open(path + "?" + query + parameters);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Service+ answered " + status + " for " + path);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private JSONArray records(String kind, List<Long> ids) throws IOException, JSONException {
        return new JSONObject(get(kind, "&ids=" + TextUtils.join(",", ids))).getJSONArray(kind);
    }

    private int post(String path, String form, StringBuilder response) throws IOException {
        HttpURLConnection connection = open(path + "?" + query);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                response.append(read(in));
            }
            return status;
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
