// Stand-in for the radio catalogue (radio-api.example, https): GET api/radio/all answers the
// stations of stubs/radio/data/radios.json, each with its stream URL on this stand-in
// (https://radio-api.example/stream/{alias}); a GET of a station's stream answers an audio/mpeg
// response and counts it (requests(alias)); a request without a key is refused.
package radio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RadioCatalogue {

    public static final String HOST = "radio-api.example";

    private final File dataDir;
    private final Map<String, Integer> streamed = new LinkedHashMap<>();

    public RadioCatalogue() {
        this(new File(System.getProperty("radio.data", "stubs/radio/data")));
    }

    public RadioCatalogue(File dataDir) {
        this.dataDir = dataDir;
    }

    /** How many times the stream of the station [alias] was asked for. */
    public synchronized int requests(String alias) {
        final Integer count = streamed.get(alias);
        return count == null ? 0 : count;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        final String raw = exchange.getRequestURI().getRawQuery();
        if (path.equals("/api/radio/all")) {
            if (raw == null || !raw.matches("(.*&)?key=[^&]+.*")) send(exchange, 401, "application/json", "{\"error\":\"Missing key\"}".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, "application/json; charset=utf-8", stations().toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/stream/")) {
            final String alias = path.substring("/stream/".length());
            if (find(alias) == null) {
                send(exchange, 404, "application/json", "{\"error\":\"No such station\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (this) {
                streamed.put(alias, requests(alias) + 1);
            }
            send(exchange, 200, "audio/mpeg", new byte[0]);
        } else {
            send(exchange, 404, "application/json", ("{\"error\":\"Not found: " + path + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray stations() throws IOException {
        final JsonArray answer = new JsonArray();
        for (JsonElement element : read()) {
            final JsonObject station = element.getAsJsonObject().deepCopy();
            station.addProperty("url", "https://" + HOST + "/stream/" + station.get("alias").getAsString());
            answer.add(station);
        }
        return answer;
    }

    private JsonObject find(String alias) throws IOException {
        for (JsonElement element : read()) {
            if (element.getAsJsonObject().get("alias").getAsString().equals(alias)) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonArray read() throws IOException {
        return StandIns.json(new File(dataDir, "radios.json")).getAsJsonArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
