// Stand-in for Google Chat's incoming webhook (chat.googleapis.com, https): a POST of
// /v1/spaces/{space}/messages with a key and a JSON body {"text": ...} is kept per space and answered
// with the message as Chat does (its name and text); posts(space) lists the texts kept, in order.
// A post without a key or without text is refused.
package googlechat;

import static standins.StandIns.send;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GoogleChat {

    private static final Pattern MESSAGES = Pattern.compile("/v1/spaces/([^/]+)/messages");

    private final Map<String, List<String>> posted = new LinkedHashMap<>();

    /** The texts posted to [space], oldest first. */
    public synchronized List<String> posts(String space) {
        final List<String> texts = posted.get(space);
        return texts == null ? new ArrayList<>() : new ArrayList<>(texts);
    }

    public void handle(HttpExchange exchange) throws IOException {
        final Matcher matcher = MESSAGES.matcher(exchange.getRequestURI().getPath());
        final String query = exchange.getRequestURI().getRawQuery();
        if (!"POST".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found\"}}");
            return;
        }
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            send(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"Missing key\"}}");
            return;
        }
        final String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        final JsonObject message;
        try {
            message = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Invalid JSON\"}}");
            return;
        }
        if (!message.has("text") || message.get("text").isJsonNull()) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Message has no text\"}}");
            return;
        }
        final String space = matcher.group(1);
        final int number;
        synchronized (this) {
            posted.computeIfAbsent(space, s -> new ArrayList<>()).add(message.get("text").getAsString());
            number = posted.get(space).size();
        }
        final JsonObject answer = new JsonObject();
        answer.addProperty("name", "spaces/" + space + "/messages/" + number);
        answer.addProperty("text", message.get("text").getAsString());
        send(exchange, 200, answer.toString());
    }
}
