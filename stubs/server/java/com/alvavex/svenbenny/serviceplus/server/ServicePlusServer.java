// Stand-in for the Service+ backend: a small JDK-only HTTP server serving one brand's catalogue from stubs/server/data.
package com.alvavex.svenbenny.serviceplus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the catalogue and keeps what the app posts. Start it with {@link #start()} (default port 8089 =
 * R.string.service_plus_url) or from the command line with main([port]).
 *
 * <pre>
 * Every "{base}" in a JSON file becomes this server's URL.
 *   GET  appconfig                      appconfig.json
 *   GET  library                        library.json; only the active subscriptions not removed, entitlements = their
 *                                       includedIssues
 *   GET  issues?ids=101,102             those records of issues.json, "entitled" set from the library
 *   GET  subscriptions?ids=201,202      those records of subscriptions.json
 *   POST downloadcomplete  issueId=&amp;mibId=   recorded (see {@link #downloadCompletions()})
 *   POST removesubscription sku=         drops the active subscription with that product identifier; {"removed": bool}
 *   GET  content/&lt;id&gt;.mib               zip of the issue folder issues/&lt;id&gt;/
 *   GET  images/&lt;path&gt;                  the image file
 * </pre>
 */
public final class ServicePlusServer {
    public static final int DEFAULT_PORT = 8089;

    private static ServicePlusServer running;

    private final File data = new File("stubs/server/data");
    private final String base;
    private final Set<Long> removedSubscriptions = Collections.synchronizedSet(new LinkedHashSet<Long>());
    private final List<String> downloadCompletions = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean offline;

    private ServicePlusServer(int port) throws IOException, InterruptedException {
        base = "http://localhost:" + port + "/";
        HttpServer server = null;
        // A test process that has just ended may still hold the port for a moment.
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            } catch (BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ServicePlusServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the default port, or returns the one already running. */
    public static ServicePlusServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on the given port, or returns the one already running. */
    public static synchronized ServicePlusServer start(int port) {
        if (running == null) {
            try {
                running = new ServicePlusServer(port);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("Unable to start the Service+ stand-in on port " + port, e);
            }
        }
        return running;
    }

    /** Test hook: forgets what was recorded, restores removed subscriptions and brings the server back online. */
    public static synchronized void reset() {
        if (running != null) {
            running.removedSubscriptions.clear();
            running.downloadCompletions.clear();
            running.requests.clear();
            running.offline = false;
        }
    }

    /** Test hook: while set, every call answers 503 as a server that is down. */
    public static void setOffline(boolean offline) {
        start().offline = offline;
    }

    /** The recorded download-complete posts, each as "issueId:mibId". */
    public static List<String> downloadCompletions() {
        return new ArrayList<String>(start().downloadCompletions);
    }

    /** The paths requested so far (without query), in order. */
    public static List<String> requests() {
        return new ArrayList<String>(start().requests);
    }

    public String getBaseUrl() {
        return base;
    }

    public static void main(String[] args) {
        ServicePlusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Service+ stand-in serving " + server.data.getAbsolutePath() + " at " + server.base);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (offline) {
            send(exchange, HttpURLConnection.HTTP_UNAVAILABLE, "Service unavailable".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("images/") && new File(data, path).isFile()) {
            send(exchange, HttpURLConnection.HTTP_OK, Files.readAllBytes(new File(data, path).toPath()));
        } else if (path.startsWith("content/") && new File(data, "issues/" + path.substring(8).replace(".mib", "")).isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zipFolder(zip, new File(data, "issues/" + path.substring(8).replace(".mib", "")), "");
            }
            send(exchange, HttpURLConnection.HTTP_OK, bytes.toByteArray());
        } else if (path.equals("appconfig")) {
            sendJson(exchange, HttpURLConnection.HTTP_OK, Json.write(readJson("appconfig.json")));
        } else if (path.equals("library")) {
            sendJson(exchange, HttpURLConnection.HTTP_OK, Json.write(library()));
        } else if (path.equals("issues") || path.equals("subscriptions")) {
            sendJson(exchange, HttpURLConnection.HTTP_OK, Json.write(records(path, params.get("ids"))));
        } else if (path.equals("downloadcomplete")) {
            downloadCompletions.add(params.get("issueId") + ":" + params.get("mibId"));
            sendJson(exchange, HttpURLConnection.HTTP_OK, "{\"status\":\"ok\"}");
        } else if (path.equals("removesubscription")) {
            sendJson(exchange, HttpURLConnection.HTTP_OK, "{\"removed\":" + removeSubscription(params.get("sku")) + "}");
        } else {
            sendJson(exchange, HttpURLConnection.HTTP_NOT_FOUND, "{\"error\":\"not found\"}");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> library() throws IOException {
        Map<String, Object> library = readJson("library.json");
        List<Object> active = new ArrayList<Object>();
        List<Object> entitlements = new ArrayList<Object>();
        for (Object id : (List<Object>) library.get("activeSubscriptionProducts")) {
            if (!removedSubscriptions.contains(id)) {
                active.add(id);
                entitlements.addAll((List<Object>) find("subscriptions", id).get("includedIssues"));
            }
        }
        library.put("activeSubscriptionProducts", active);
        library.put("entitlements", entitlements);
        return library;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> records(String kind, String ids) throws IOException {
        List<Object> entitlements = (List<Object>) library().get("entitlements");
        List<Object> result = new ArrayList<Object>();
        for (String id : ids.isEmpty() ? new String[0] : ids.split(",")) {
            Map<String, Object> record = find(kind, Long.valueOf(id));
            if (record != null) {
                if (kind.equals("issues")) {
                    record.put("entitled", entitlements.contains(record.get("id")));
                }
                result.add(record);
            }
        }
        return Collections.singletonMap(kind, result);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String kind, Object id) throws IOException {
        for (Object record : (List<Object>) readJson(kind + ".json").get(kind)) {
            if (((Map<String, Object>) record).get("id").equals(id)) {
                return (Map<String, Object>) record;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private boolean removeSubscription(String sku) throws IOException {
        for (Object id : (List<Object>) library().get("activeSubscriptionProducts")) {
            if (((Map<String, Object>) find("subscriptions", id).get("productIdentifiers")).containsValue(sku)) {
                return removedSubscriptions.add((Long) id);
            }
        }
        return false;
    }

    private static void zipFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                zipFolder(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                Files.copy(child.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return (Map<String, Object>) new Json(text.replace("{base}", base)).value();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Reads and writes the JSON of the data files: objects, arrays, strings without escapes, integers, booleans. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        private Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                pos++;
                while (!consume('}')) {
                    skipSpace();
                    String key = (String) value();
                    consume(':');
                    map.put(key, value());
                    consume(',');
                }
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                pos++;
                while (!consume(']')) {
                    list.add(value());
                    consume(',');
                }
                return list;
            } else if (c == '"') {
                int end = text.indexOf('"', pos + 1);
                String string = text.substring(pos + 1, end);
                pos = end + 1;
                return string;
            }
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '-')) {
                pos++;
            }
            String word = text.substring(start, pos);
            return word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : (Object) Long.valueOf(word);
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean consume(char c) {
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            if (value instanceof Map) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    sb.append(sb.length() > 0 ? "," : "{").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return sb.length() > 0 ? sb.append('}').toString() : "{}";
            } else if (value instanceof List) {
                for (Object item : (List<Object>) value) {
                    sb.append(sb.length() > 0 ? "," : "[").append(write(item));
                }
                return sb.length() > 0 ? sb.append(']').toString() : "[]";
            }
            return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
        }
    }
}
