// Stand-in for the short-link service of restaurant table links (link.lodging.example and its
// staging host, https): GET /deeplink/api/link/{code} answers what a code stands for (its tenant:
// the restaurant's entity and application, the chain's if any, and the payload with the table) from
// stubs/lodginglinks/data/links.json, with the link itself; an unknown code answers 404.
package lodginglinks;

import static standins.StandIns.send;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class LinkService {

    private static final String PREFIX = "/deeplink/api/link/";

    private final File dataDir;

    public LinkService() {
        this(new File(System.getProperty("lodginglinks.data", "stubs/lodginglinks/data")));
    }

    public LinkService(File dataDir) {
        this.dataDir = dataDir;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX)) {
            send(exchange, 404, "{\"error\":\"Not found: " + path + "\"}");
            return;
        }
        final String code = path.substring(PREFIX.length());
        final String text = new String(Files.readAllBytes(new File(dataDir, "links.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            final JsonObject link = element.getAsJsonObject();
            if (link.get("code").getAsString().equals(code)) {
                final JsonObject answer = link.deepCopy();
                answer.addProperty("url", "https://" + host + "/" + code);
                send(exchange, 200, answer.toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"Unknown code " + code + "\"}");
    }
}
