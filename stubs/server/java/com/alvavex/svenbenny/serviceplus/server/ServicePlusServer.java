package com.alvavex.svenbenny.serviceplus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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
 * Stand-in for the Service+ backend: a small JDK-only HTTP server that serves one brand's catalogue from the data
 * files in stubs/server/data (or the folder named by the system property "serviceplus.data") and keeps what the app
 * posts. Start it with {@link #start()} / {@link #start(int)} (idempotent, default port 8089 = R.string.service_plus_url)
 * or from the command line with main([port]).
 *
 * <pre>
 * Data layout (every "{base}" in a JSON file becomes this server's URL, e.g. http://localhost:8089/):
 *   brand.json            brandId and apiKey the JSON calls must carry
 *   appconfig.json        analytics keys (Localytics, Omniture + tracking server, Flurry, Google Analytics),
 *                         inclusiveIssueId, sharingEnabled, subscriptionApiEnabled
 *   library.json          availableIssues, availableSubscriptionProducts, activeSubscriptionProducts,
 *                         expiredProducts [{id, expiryDate "yyyy-MM-dd'T'HH:mm:ss'Z'"}], featuredContent {type, id},
 *                         banners [{image, link}], bannerDisplayTime (ms)
 *   issues.json           {"issues": [{id, mibId, title, description, productIdentifiers {"1" Amazon, "2" Google},
 *                         releaseDate, previewImages, contentUrl}]}
 *   subscriptions.json    {"subscriptions": [{id, title, description, productIdentifiers, available,
 *                         displayInIssuesGrid, imageWidth, imageHeight, secondaryImages, includedIssues}]}
 *   issues/&lt;id&gt;/          one issue folder (issue.xml, export.xml, verticals/&lt;vid&gt;/...), served zipped as a .mib
 *   images/...            PNG files
 *
 * URLs (JSON calls need ?brand=&lt;brandId&gt;&amp;key=&lt;apiKey&gt;, else 403):
 *   GET  appconfig                      the app config
 *   GET  library                        the library; entitlements = includedIssues of the active subscriptions
 *   GET  issues?ids=101,102             {"issues": [...]} with "entitled" set from the library
 *   GET  subscriptions?ids=201,202      {"subscriptions": [...]}
 *   POST downloadcomplete  issueId=&amp;mibId=   recorded (see {@link #downloadCompletions()}); 404 for an unknown issue
 *   POST removesubscription sku=         drops the active subscription with that product identifier; {"removed": bool}
 *   GET  content/&lt;id&gt;.mib               zip of issues/&lt;id&gt;/
 *   GET  images/&lt;path&gt;                  the image file (query ignored)
 * </pre>
 * {@link #reset()} forgets the recorded posts and requests, restores removed subscriptions and brings the server back
 * online; {@link #setOffline(boolean)} makes every call answer 503.
 */
public final class ServicePlusServer {
    public static final int DEFAULT_PORT = 8089;

    private static ServicePlusServer running;

    private final int port;
    private final File data;
    private final String base;
    private final Set<Long> removedSubscriptions = Collections.synchronizedSet(new LinkedHashSet<Long>());
    private final List<String> downloadCompletions = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean offline;

    private ServicePlusServer(int port, File data) {
        this.data = data;
        this.base = "http://localhost:" + port + "/";
        this.port = port;
    }

    /**
     * Serves this instance's catalogue on its port. The HTTP server is kept in the system properties, so that a test
     * class loaded by another class loader of the same JVM takes it over instead of finding the port in use; another
     * process holding the port is waited for (up to five minutes).
     */
    private void claim() throws IOException, InterruptedException {
        String key = "serviceplus.server." + port;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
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
            System.getProperties().put(key, server);
        } else {
            server.removeContext("/");
            server.createContext("/", this::handle);
        }
        System.getProperties().put(key + ".owner", this);
    }

    /** Starts the server on the default port, or returns the one already running. */
    public static ServicePlusServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts the server on the given port, or returns the one already running. */
    public static synchronized ServicePlusServer start(int port) {
        if (running == null) {
            running = new ServicePlusServer(port, new File(System.getProperty("serviceplus.data", "stubs/server/data")));
        }
        if (System.getProperties().get("serviceplus.server." + port + ".owner") != running) {
            try {
                running.claim();
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("Unable to start the Service+ stand-in on port " + port, e);
            }
        }
        return running;
    }

    /** Forgets what was recorded and restores the catalogue and availability. */
    public static synchronized void reset() {
        if (running != null) {
            running.removedSubscriptions.clear();
            running.downloadCompletions.clear();
            running.requests.clear();
            running.offline = false;
        }
    }

    /** While set, every call answers 503 as a server that is down. */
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
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseQuery(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        try {
            if (offline) {
                send(exchange, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("images/")) {
                sendFile(exchange, new File(data, path), "image/png");
            } else if (path.startsWith("content/") && path.endsWith(".mib")) {
                sendPackage(exchange, path.substring(8, path.length() - 4));
            } else if (!authorized(params)) {
                sendJson(exchange, 403, "{\"error\":\"unknown brand or api key\"}");
            } else if (path.equals("appconfig")) {
                sendJson(exchange, 200, Json.write(readJson("appconfig.json")));
            } else if (path.equals("library")) {
                sendJson(exchange, 200, Json.write(library()));
            } else if (path.equals("issues")) {
                sendJson(exchange, 200, Json.write(records("issues", params.get("ids"))));
            } else if (path.equals("subscriptions")) {
                sendJson(exchange, 200, Json.write(records("subscriptions", params.get("ids"))));
            } else if (path.equals("downloadcomplete")) {
                downloadComplete(exchange, params);
            } else if (path.equals("removesubscription")) {
                boolean removed = removeSubscription(params.get("sku"));
                sendJson(exchange, removed ? 200 : 404, "{\"removed\":" + removed + "}");
            } else {
                sendJson(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, "{\"error\":" + Json.write(String.valueOf(e.getMessage())) + "}");
        }
    }

    private boolean authorized(Map<String, String> params) throws IOException {
        Map<String, Object> brand = readJson("brand.json");
        return brand.get("brandId").equals(params.get("brand")) && brand.get("apiKey").equals(params.get("key"));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> library() throws IOException {
        Map<String, Object> library = readJson("library.json");
        List<Object> active = new ArrayList<Object>();
        List<Object> entitlements = new ArrayList<Object>();
        for (Object id : (List<Object>) library.get("activeSubscriptionProducts")) {
            Map<String, Object> subscription = find("subscriptions", ((Number) id).longValue());
            if (subscription != null && !removedSubscriptions.contains(((Number) id).longValue())) {
                active.add(id);
                entitlements.addAll((List<Object>) subscription.get("includedIssues"));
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
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Map<String, Object> record = find(kind, Long.parseLong(id.trim()));
            if (record != null) {
                if (kind.equals("issues")) {
                    record.put("entitled", entitlements.contains(record.get("id")));
                }
                result.add(record);
            }
        }
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put(kind, result);
        return response;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String kind, long id) throws IOException {
        for (Object record : (List<Object>) readJson(kind + ".json").get(kind)) {
            if (((Number) ((Map<String, Object>) record).get("id")).longValue() == id) {
                return (Map<String, Object>) record;
            }
        }
        return null;
    }

    private void downloadComplete(HttpExchange exchange, Map<String, String> params) throws IOException {
        long issueId = Long.parseLong(params.get("issueId"));
        int mibId = Integer.parseInt(params.get("mibId"));
        if (find("issues", issueId) == null) {
            sendJson(exchange, 404, "{\"error\":\"unknown issue\"}");
            return;
        }
        downloadCompletions.add(issueId + ":" + mibId);
        sendJson(exchange, 200, "{\"status\":\"ok\"}");
    }

    @SuppressWarnings("unchecked")
    private boolean removeSubscription(String sku) throws IOException {
        for (Object id : (List<Object>) library().get("activeSubscriptionProducts")) {
            Map<String, Object> identifiers = (Map<String, Object>) find("subscriptions", ((Number) id).longValue())
                    .get("productIdentifiers");
            if (sku != null && identifiers.containsValue(sku)) {
                return removedSubscriptions.add(((Number) id).longValue());
            }
        }
        return false;
    }

    private void sendPackage(HttpExchange exchange, String issueId) throws IOException {
        File folder = new File(data, "issues" + File.separator + issueId);
        if (!issueId.matches("\\d+") || !folder.isDirectory()) {
            sendJson(exchange, 404, "{\"error\":\"unknown issue\"}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zipFolder(zip, folder, "");
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void zipFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        java.util.Arrays.sort(children);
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

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.getCanonicalPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
            sendJson(exchange, 404, "{\"error\":\"not found\"}");
        } else {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readJson(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
        return (Map<String, Object>) Json.parse(text.replace("{base}", base));
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Minimal JSON reader and writer for the data files: objects, arrays, strings, numbers, booleans, null. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw new IllegalArgumentException("Trailing characters at " + json.pos);
            }
            return value;
        }

        private Object value() {
            skipSpace();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                pos++;
                while (!consume('}')) {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                    consume(',');
                }
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<Object>();
                pos++;
                while (!consume(']')) {
                    list.add(value());
                    skipSpace();
                    consume(',');
                }
                return list;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", pos) || text.startsWith("false", pos) || text.startsWith("null", pos)) {
                String word = text.startsWith("true", pos) ? "true" : text.startsWith("false", pos) ? "false" : "null";
                pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Unexpected character at " + pos);
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = text.charAt(pos++)) != '"'; ) {
                if (c == '\\') {
                    char e = text.charAt(pos++);
                    if (e == 'u') {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                    } else {
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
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

        private void expect(char c) {
            if (!consume(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
            }
        }

        @SuppressWarnings("unchecked")
        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(entry.getKey())).append(':').append(write(entry.getValue()));
                }
                return sb.append('}').toString();
            } else if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<Object>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            } else if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                return sb.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
