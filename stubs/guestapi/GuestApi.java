// Stand-in for the guest side of the app's REST backend (Server.api: api.backoffice.example):
// guest registration and profile (endusers POST/PATCH), the chat with the reception
// (chat/{entityId-userId}/messages with X-Paging-* headers, messages/allread), requests with their
// notes and state, the stay event notifications and the push-token registration. It keeps what it
// is sent: a posted message is in the next page, a created request is listed with its notes. The
// hotel's side is played through reply(), addNote(), setState() and addEventNotification().
// Any other path goes on to the generic BackOffice.
package guestapi;

import static standins.StandIns.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GuestApi {

    private static final Pattern ENDUSER = Pattern.compile("endusers/(\\d+)");
    private static final Pattern MESSAGES = Pattern.compile("chat/([^/]+)/messages");
    private static final Pattern ALL_READ = Pattern.compile("chat/([^/]+)/messages/allread");
    private static final Pattern REQUEST = Pattern.compile("requests/(\\d+)");
    private static final Pattern NOTES = Pattern.compile("requests/(\\d+)/notes");
    private static final Pattern NOTE_READ = Pattern.compile("requests/(\\d+)/notes/(\\d+)/read");
    private static final Pattern STATE = Pattern.compile("requests/(\\d+)/state");
    private static final Pattern EVENTS = Pattern.compile("event-notifications");
    private static final Pattern EVENT_UPDATES = Pattern.compile("event-notifications/(\\d+)/updates");
    private static final Pattern TOKENS = Pattern.compile("push-notifications/device-token(?:/(\\d+))?");

    private final HttpHandler others;
    private long nextId = 100;

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> conversations = new LinkedHashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final Map<Long, List<JsonObject>> notes = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<Long, JsonObject> tokens = new LinkedHashMap<>();

    /** [others] answers the paths that are not the guest's. */
    public GuestApi(HttpHandler others) {
        this.others = others;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String path = trim(exchange.getRequestURI().getPath());
        final String method = exchange.getRequestMethod();
        if (!isGuestPath(path)) {
            others.handle(exchange);
            return;
        }
        try {
            final String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                send(exchange, 401, error("No bearer token"), null);
                return;
            }
            final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            final String body = readAll(exchange.getRequestBody());
            synchronized (this) {
                answer(exchange, path, method, query, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body));
            }
        } catch (Exception e) {
            send(exchange, 500, error(e.toString()), null);
        } finally {
            exchange.close();
        }
    }

    private static boolean isGuestPath(String path) {
        return path.equals("endusers") || ENDUSER.matcher(path).matches() || MESSAGES.matcher(path).matches()
                || ALL_READ.matcher(path).matches() || path.equals("requests") || path.startsWith("requests/")
                || EVENTS.matcher(path).matches() || EVENT_UPDATES.matcher(path).matches() || TOKENS.matcher(path).matches();
    }

    private void answer(HttpExchange exchange, String path, String method, Map<String, String> query, JsonElement body) throws IOException {
        Matcher m;
        if (path.equals("endusers") && method.equals("POST")) {
            final JsonObject user = body.getAsJsonObject().deepCopy();
            final long id = nextId++;
            user.addProperty("id", id);
            user.addProperty("userId", id);
            user.addProperty("accessToken", "guest-" + id);
            final JsonObject session = new JsonObject();
            session.addProperty("id", nextId++);
            user.add("session", session);
            users.put(id, user);
            send(exchange, 200, user, null);
        } else if ((m = ENDUSER.matcher(path)).matches()) {
            final JsonObject user = users.get(Long.parseLong(m.group(1)));
            if (user == null) {
                send(exchange, 404, error("No end user " + m.group(1)), null);
                return;
            }
            if (method.equals("PATCH")) for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) user.add(e.getKey(), e.getValue());
            }
            send(exchange, 200, user, null);
        } else if ((m = ALL_READ.matcher(path)).matches()) {
            for (JsonObject message : conversation(m.group(1))) message.addProperty("read", true);
            send(exchange, 204, null, null);
        } else if ((m = MESSAGES.matcher(path)).matches()) {
            final List<JsonObject> messages = conversation(m.group(1));
            if (method.equals("POST")) {
                final JsonObject message = body.getAsJsonObject().deepCopy();
                message.addProperty("id", nextId++);
                message.addProperty("isFromEndUser", true);
                message.addProperty("read", true);
                message.addProperty("createdOn", now());
                message.addProperty("lastUpdatedOn", now());
                messages.add(message);
                send(exchange, 200, message, null);
            } else {
                page(exchange, messages, query);
            }
        } else if (path.equals("requests")) {
            if (method.equals("POST")) {
                final JsonObject request = body.getAsJsonObject().deepCopy();
                final long id = nextId++;
                request.addProperty("id", id);
                request.addProperty("state", "New");
                request.addProperty("createdOn", now());
                request.addProperty("updatedOn", now());
                request.addProperty("lastUpdate", now());
                requests.add(request);
                notes.put(id, new ArrayList<>());
                send(exchange, 200, request, null);
            } else {
                final List<JsonObject> mine = new ArrayList<>();
                for (JsonObject request : requests) {
                    final JsonElement user = request.has("chatUser") && request.get("chatUser").isJsonObject() ? request.getAsJsonObject("chatUser").get("id") : null;
                    if (query.get("chatUserId") == null || (user != null && user.getAsString().equals(query.get("chatUserId")))) mine.add(request);
                }
                page(exchange, mine, query);
            }
        } else if ((m = NOTE_READ.matcher(path)).matches()) {
            final JsonObject note = find(notes.get(Long.parseLong(m.group(1))), Long.parseLong(m.group(2)));
            if (note == null) {
                send(exchange, 404, error("No note " + m.group(2)), null);
                return;
            }
            note.addProperty("wasRead", true);
            note.addProperty("readOn", now());
            send(exchange, 200, note, null);
        } else if ((m = NOTES.matcher(path)).matches()) {
            final long id = Long.parseLong(m.group(1));
            final List<JsonObject> list = notes.get(id);
            if (list == null) {
                send(exchange, 404, error("No request " + id), null);
            } else if (method.equals("POST")) {
                final JsonObject note = note(body.getAsJsonObject().get("text").getAsString(), true);
                list.add(note);
                touch(id);
                send(exchange, 200, note, null);
            } else {
                page(exchange, list, query);
            }
        } else if ((m = STATE.matcher(path)).matches()) {
            final JsonObject request = find(requests, Long.parseLong(m.group(1)));
            if (request == null) {
                send(exchange, 404, error("No request " + m.group(1)), null);
                return;
            }
            request.add("state", body.getAsJsonObject().get("state"));
            touch(request.get("id").getAsLong());
            send(exchange, 200, request, null);
        } else if ((m = REQUEST.matcher(path)).matches()) {
            final JsonObject request = find(requests, Long.parseLong(m.group(1)));
            if (request == null) send(exchange, 404, error("No request " + m.group(1)), null);
            else send(exchange, 200, request, null);
        } else if ((m = EVENT_UPDATES.matcher(path)).matches()) {
            final JsonObject event = find(events, Long.parseLong(m.group(1)));
            if (event == null) {
                send(exchange, 404, error("No event notification " + m.group(1)), null);
                return;
            }
            event.addProperty("processed", true);
            event.add("update", body);
            send(exchange, 200, event, null);
        } else if (EVENTS.matcher(path).matches()) {
            final JsonArray list = new JsonArray();
            for (JsonObject event : events) {
                if (query.get("processed") != null && !String.valueOf(event.get("processed").getAsBoolean()).equals(query.get("processed"))) continue;
                list.add(event);
            }
            send(exchange, 200, list, null);
        } else if ((m = TOKENS.matcher(path)).matches()) {
            if (m.group(1) == null) {
                final JsonObject token = body.getAsJsonObject().deepCopy();
                token.addProperty("id", nextId++);
                tokens.put(token.get("id").getAsLong(), token);
                send(exchange, 200, token, null);
                return;
            }
            final long id = Long.parseLong(m.group(1));
            final JsonObject token = tokens.get(id);
            if (token == null) {
                send(exchange, 404, error("No device token " + id), null);
            } else if (method.equals("DELETE")) {
                tokens.remove(id);
                send(exchange, 200, token, null);
            } else {
                if (method.equals("PATCH")) for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) token.add(e.getKey(), e.getValue());
                send(exchange, 200, token, null);
            }
        } else {
            send(exchange, 405, error(method + " " + path), null);
        }
    }

    /** The hotel's reception answers in the conversation "entityId-userId". */
    public synchronized void reply(String conversation, String text) {
        final JsonObject message = new JsonObject();
        message.addProperty("id", nextId++);
        message.addProperty("message", text);
        message.addProperty("isFromEndUser", false);
        message.addProperty("read", false);
        message.addProperty("createdOn", now());
        message.addProperty("lastUpdatedOn", now());
        conversation(conversation).add(message);
    }

    /** The messages of a conversation, oldest first. */
    public synchronized List<JsonObject> messages(String conversation) {
        final List<JsonObject> copy = new ArrayList<>();
        for (JsonObject message : conversation(conversation)) copy.add(message.deepCopy());
        return copy;
    }

    /** The requests created, oldest first. */
    public synchronized List<JsonObject> requests() {
        final List<JsonObject> copy = new ArrayList<>();
        for (JsonObject request : requests) copy.add(request.deepCopy());
        return copy;
    }

    /** The registered guests. */
    public synchronized List<JsonObject> users() {
        final List<JsonObject> copy = new ArrayList<>();
        for (JsonObject user : users.values()) copy.add(user.deepCopy());
        return copy;
    }

    /** The hotel writes a note on a request. */
    public synchronized void addNote(long requestId, String text) {
        notes.get(requestId).add(note(text, false));
        touch(requestId);
    }

    /** The hotel moves a request to a state ("Working", "Closed"...). */
    public synchronized void setState(long requestId, String state) {
        find(requests, requestId).addProperty("state", state);
        touch(requestId);
    }

    /** A stay event (Checkin, Checkout, UpdateRoom...) for a guest, not processed yet. */
    public synchronized long addEventNotification(JsonObject event) {
        final JsonObject copy = event.deepCopy();
        copy.addProperty("id", nextId++);
        copy.addProperty("processed", false);
        events.add(copy);
        return copy.get("id").getAsLong();
    }

    /** The event notifications, with "processed" and the app's "update" once acknowledged. */
    public synchronized List<JsonObject> eventNotifications() {
        final List<JsonObject> copy = new ArrayList<>();
        for (JsonObject event : events) copy.add(event.deepCopy());
        return copy;
    }

    /** The push tokens registered. */
    public synchronized List<JsonObject> pushTokens() {
        return new ArrayList<>(tokens.values());
    }

    private List<JsonObject> conversation(String id) {
        return conversations.computeIfAbsent(id, k -> new ArrayList<>());
    }

    private JsonObject note(String text, boolean byUser) {
        final JsonObject note = new JsonObject();
        note.addProperty("id", nextId++);
        note.addProperty("text", text);
        note.addProperty("wasSentByUser", byUser);
        note.addProperty("wasRead", byUser);
        note.addProperty("createdOn", now());
        return note;
    }

    private void touch(long requestId) {
        final JsonObject request = find(requests, requestId);
        if (request != null) {
            request.addProperty("lastUpdate", now());
            request.addProperty("updatedOn", now());
        }
    }

    private static JsonObject find(List<JsonObject> list, long id) {
        if (list == null) return null;
        for (JsonObject o : list) if (o.get("id").getAsLong() == id) return o;
        return null;
    }

    /** One page of [all] (1-based page, pageSize default 25) with the X-Paging-* headers. */
    private static void page(HttpExchange exchange, List<JsonObject> all, Map<String, String> query) throws IOException {
        final int page = query.get("page") == null ? 1 : Math.max(1, Integer.parseInt(query.get("page")));
        final int size = query.get("pageSize") == null ? 25 : Math.max(1, Integer.parseInt(query.get("pageSize")));
        final JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(all.get(i));
        final Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Paging-Page", String.valueOf(page));
        headers.put("X-Paging-Size", String.valueOf(size));
        headers.put("X-Paging-Total", String.valueOf(all.size()));
        send(exchange, 200, list, headers);
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).toString();
    }

    private static String trim(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static JsonObject error(String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body, Map<String, String> headers) throws IOException {
        final byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
