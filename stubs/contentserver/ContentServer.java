// Stand-in for the app's content server (the backend that MySightApi talks to). Started by the
// tests and by the start command on a localhost port, which is handed to MySightApi.setUrl.
// It answers the "?Request=[key=value;...]" protocol from the JSON files of one sample hotel app
// under stubs/contentserver/data/, keeps every POST it receives (listed back by
// "Request=[posted=true]"), and serves multimedia files from data/media/.
package contentserver;

import static standins.StandIns.send;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContentServer {

    /** Where the data files are: the "contentserver.data" property, else stubs/contentserver/data. */
    public static final String DATA_PROPERTY = "contentserver.data";
    /** Written in a data file, replaced by this server's base URL ("http://127.0.0.1:port/"). */
    public static final String SERVER_PLACEHOLDER = "{{server}}";

    /** Request keys answered by the data file of the same name (key + ".json"). */
    private static final Set<String> FILE_REQUESTS = new HashSet<>(Arrays.asList(
            "appbaseconfig", "entities", "points", "events", "apptranslations", "routes", "screencontents"));

    /** One POST as received: its request keys and its body. */
    public static final class Posted {
        public final Map<String, String> request;
        public final String body;

        Posted(Map<String, String> request, String body) {
            this.request = request;
            this.body = body;
        }
    }

    private final File dataDir;
    private final List<Posted> posted = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();
    private HttpServer server;
    /** The base URL when another server hands this one its requests (see {@link #handle}). */
    private String baseUrl;

    public ContentServer() {
        this(new File(System.getProperty(DATA_PROPERTY, "stubs/contentserver/data")));
    }

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on a free port of 127.0.0.1. */
    public ContentServer start() throws IOException {
        return start(0);
    }

    public ContentServer start(int port) throws IOException {
        if (!dataDir.isDirectory()) throw new IOException("No content data at " + dataDir.getAbsolutePath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The base URL, ending in "/". */
    public String getUrl() {
        if (baseUrl != null) return baseUrl;
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers under [baseUrl] the requests that another server hands to {@link #handle}. */
    public ContentServer servedAt(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /** Every POST received so far, oldest first. */
    public List<Posted> posted() {
        synchronized (posted) {
            return new ArrayList<>(posted);
        }
    }

    /**
     * The key=value pairs of a "Request=[a=1;b=2]" query, in order; an empty map when there is
     * none. The query may be URL-encoded or not.
     */
    public static Map<String, String> parseRequest(String rawQuery) {
        final Map<String, String> request = new LinkedHashMap<>();
        if (rawQuery == null) return request;
        for (String param : rawQuery.split("&")) {
            final String decoded = decode(param);
            if (!decoded.startsWith("Request=")) continue;
            String value = decoded.substring("Request=".length()).trim();
            if (value.startsWith("[")) value = value.substring(1);
            if (value.endsWith("]")) value = value.substring(0, value.length() - 1);
            for (String pair : value.split(";")) {
                if (pair.trim().isEmpty()) continue;
                final int eq = pair.indexOf('=');
                if (eq < 0) request.put(pair.trim().toLowerCase(), "");
                else request.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
            }
        }
        return request;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            final String method = exchange.getRequestMethod();
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> request = parseRequest(exchange.getRequestURI().getRawQuery());

            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
            } else if ("HEAD".equals(method)) {
                exchange.sendResponseHeaders(200, -1);
            } else if ("POST".equals(method)) {
                posted.add(new Posted(request, readAll(exchange.getRequestBody())));
                send(exchange, 200, "");
            } else if (request.isEmpty()) {
                send(exchange, 400, error("No Request=[...] in the query"));
            } else {
                answer(exchange, request);
            }
        } catch (Exception e) {
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Map<String, String> request) throws IOException {
        final String appId = request.get("appid");
        if (request.containsKey("posted")) {
            send(exchange, 200, gson.toJson(posted()));
        } else if (request.containsKey("pinvalidation")) {
            answerPin(exchange, request.get("pin"));
        } else if (request.containsKey("routedescription")) {
            final String json = readData(appId, "routes/" + request.get("routeid") + ".json");
            if (json == null) send(exchange, 404, error("No route " + request.get("routeid")));
            else send(exchange, 200, json);
        } else {
            for (String key : request.keySet()) {
                if (!FILE_REQUESTS.contains(key)) continue;
                final String name = "screencontents".equals(key) ? "screens/" + request.get("viewid") + ".json" : key + ".json";
                String json = readData(appId, name);
                if (json == null) {
                    send(exchange, 404, error("No data for " + key));
                    return;
                }
                if ("routes".equals(key)) json = filterRoutes(json, request.get("appsectioncodes"));
                send(exchange, 200, json);
                return;
            }
            send(exchange, 404, error("Unknown request " + request));
        }
    }

    /** A known PIN gives {"applicationid": N}; an unknown one 404. */
    private void answerPin(HttpExchange exchange, String pin) throws IOException {
        final String json = readData(null, "pins.json");
        final JsonObject pins = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        if (pin == null || !pins.has(pin)) {
            send(exchange, 404, error("Unknown PIN"));
            return;
        }
        final JsonObject answer = new JsonObject();
        answer.add("applicationid", pins.get(pin));
        send(exchange, 200, answer.toString());
    }

    /** Keeps only the routes whose appSectionCode is listed (comma separated); all when none is. */
    private static String filterRoutes(String json, String appSectionCodes) {
        if (appSectionCodes == null || appSectionCodes.isEmpty()) return json;
        final Set<String> codes = new HashSet<>(Arrays.asList(appSectionCodes.split(",")));
        final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        final JsonArray kept = new JsonArray();
        for (JsonElement route : root.getAsJsonArray("routes")) {
            final JsonElement code = route.getAsJsonObject().get("appSectionCode");
            if (code != null && codes.contains(code.getAsString())) kept.add(route);
        }
        root.add("routes", kept);
        return root.toString();
    }

    /** data/<appid>/<name> when it exists, else data/<name>; null when neither does. */
    private String readData(String appId, String name) throws IOException {
        File file = appId == null ? null : new File(new File(dataDir, appId), name);
        if (file == null || !file.isFile()) file = new File(dataDir, name);
        if (!file.isFile()) return null;
        final String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return text.replace(SERVER_PLACEHOLDER, getUrl());
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        final File media = new File(dataDir, "media");
        final File file = new File(media, decode(name));
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, error("No media " + name));
            return;
        }
        final byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
