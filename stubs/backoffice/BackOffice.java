// Stand-in for the app's REST backend (Server.api: api.backoffice.example). It answers a GET of a
// path from the JSON file of the same path under stubs/backoffice/data/ (e.g.
// entities/19791/config/app.json), refuses requests without a bearer token as the real API would,
// and keeps what it is sent: a POST, PUT or PATCH is stored under its path and a GET of a path with
// no data file lists what was stored there.
package backoffice;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackOffice {

    /** Where the data files are: the "backoffice.data" property, else stubs/backoffice/data. */
    public static final String DATA_PROPERTY = "backoffice.data";

    private final File dataDir;
    private final Map<String, List<String>> received = new LinkedHashMap<>();

    public BackOffice() {
        this(new File(System.getProperty(DATA_PROPERTY, "stubs/backoffice/data")));
    }

    public BackOffice(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The bodies sent to a path ("endusers"), oldest first. */
    public synchronized List<String> received(String path) {
        final List<String> bodies = received.get(path);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            final String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                send(exchange, 401, error("No bearer token"));
                return;
            }
            final String path = trim(exchange.getRequestURI().getPath());
            final String method = exchange.getRequestMethod();
            if ("GET".equals(method)) {
                answerGet(exchange, path);
            } else if ("POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method)) {
                final String body = readAll(exchange.getRequestBody());
                synchronized (this) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                }
                send(exchange, 200, body.isEmpty() ? "{}" : body);
            } else {
                send(exchange, 405, error("Method " + method));
            }
        } catch (Exception e) {
            send(exchange, 500, error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void answerGet(HttpExchange exchange, String path) throws IOException {
        final File file = new File(dataDir, path + ".json");
        if (!path.contains("..") && file.isFile()) {
            send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return;
        }
        final List<String> bodies = received(path);
        if (bodies.isEmpty()) {
            send(exchange, 404, error("Nothing at " + path));
            return;
        }
        final JsonArray list = new JsonArray();
        for (String body : bodies) list.add(JsonParser.parseString(body));
        send(exchange, 200, list.toString());
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static String error(String message) {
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
