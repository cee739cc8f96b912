// Stand-in for the Nonius cloud (madison.cloud.noniussoftware.com), which validates a guest's stay
// for the check-in dialog (com.zalletra.checkinnonius.NoniusCloudApi). It answers JSONP, as the
// real service does: HTML5/server/authentication.php checks the request's hash (md5 of
// "room&mac&timestamp&lastname&secret", the secret from data/config.json) and finds the
// reservation of that number and last name (or of that room and last name) among
// data/reservations.json; HTML5/server/get_room_info.php gives the stay of a reservation number.
// Stay dates are days relative to today (arrival_days, departure_days), so the sample stays are
// current on any day. checkOut(number) ends a stay, as the hotel's front desk would.
// It is also the door-lock backend (doorlock/setup, doorlock/keys): a setup of the tenant of
// data/config.json for an occupied room gets an invitation code for the lock SDK; a key for that
// room gets a credential id and, as ASSA ABLOY's key server does for the backend, a mobile key
// (label "room|1") for the phone that was set up with that device's invitation code; keys are kept
// (listed by keys()) until deleted. A tenant whose config.json names "lock_system": "jwm" gets, as
// JWM's key server gives, fresh key data for the room's lock in each key's "extended" (the 58-byte
// QR key payload, a 20-byte short key, the lock's Bluetooth name "JWM-<room>").
package nonius;

import static standins.StandIns.query;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NoniusCloud {

    private final File dataDir;
    private final Set<String> checkedOut = new HashSet<>();
    private final Map<Long, JsonObject> setups = new LinkedHashMap<>();
    private final Map<Long, JsonObject> keys = new LinkedHashMap<>();
    private long nextId = 1;

    public NoniusCloud() {
        this(new File(System.getProperty("nonius.data", "stubs/nonius/data")));
    }

    public NoniusCloud(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Ends the stay of a reservation: it no longer authenticates. */
    public synchronized void checkOut(String reservationNr) {
        checkedOut.add(reservationNr);
    }

    /** The door keys issued and not deleted. */
    public synchronized java.util.List<JsonObject> keys() {
        final java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject key : keys.values()) if (!"deleted".equals(key.get("state").getAsString())) list.add(key);
        return list;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String doorlock = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        if (doorlock.startsWith("doorlock/")) {
            try {
                doorLock(exchange, doorlock);
            } catch (Exception e) {
                send(exchange, 500, error(e.toString()).toString());
            }
            return;
        }
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String path = exchange.getRequestURI().getPath();
        final String callback = query.getOrDefault("callback", "callback");
        try {
            if (path.endsWith("/HTML5/server/authentication.php")) {
                send(exchange, 200, callback + "(" + authenticate(query) + ")");
            } else if (path.endsWith("/HTML5/server/get_room_info.php")) {
                send(exchange, 200, callback + "(" + roomInfo(query) + ")");
            } else {
                send(exchange, 404, "Not found: " + path);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    private JsonObject authenticate(Map<String, String> q) throws Exception {
        final String room = q.getOrDefault("room", "");
        final String lastName = q.getOrDefault("lastname", "");
        final String number = q.getOrDefault("reservation_nr", "");
        final String secret = read("config.json").getAsJsonObject().get("secret").getAsString();
        final String expected = md5(String.join("&", room, q.getOrDefault("mac", ""), q.getOrDefault("timestamp", ""),
                lastName.toLowerCase(Locale.ROOT), secret));
        if (!expected.equalsIgnoreCase(q.getOrDefault("hash", ""))) return error("invalid_hash");
        for (JsonElement element : read("reservations.json").getAsJsonArray()) {
            final JsonObject r = element.getAsJsonObject();
            final boolean sameName = r.get("lastname").getAsString().equalsIgnoreCase(lastName.trim());
            final boolean sameStay = room.isEmpty()
                    ? r.get("reservation_nr").getAsString().equalsIgnoreCase(number.trim())
                    : r.get("room").getAsString().equals(room.trim());
            if (sameName && sameStay && current(r)) {
                final JsonObject ok = new JsonObject();
                ok.addProperty("status", "ok");
                ok.addProperty("welcome_message", "Welcome " + r.get("guest_name").getAsString());
                ok.addProperty("reservation_nr", r.get("reservation_nr").getAsString());
                ok.addProperty("general_manager", false);
                ok.addProperty("room_nr", r.get("room").getAsString());
                ok.addProperty("gpdr_status", "accepted");
                ok.addProperty("lang", q.get("lang"));
                ok.add("error", JsonNull.INSTANCE);
                return ok;
            }
        }
        return error("reservation_not_found");
    }

    private JsonObject roomInfo(Map<String, String> q) throws Exception {
        final String number = q.getOrDefault("reserve_pin_number", "");
        for (JsonElement element : read("reservations.json").getAsJsonArray()) {
            final JsonObject r = element.getAsJsonObject();
            if (r.get("reservation_nr").getAsString().equals(number) && current(r)) {
                final JsonObject info = new JsonObject();
                info.addProperty("room", r.get("room").getAsString());
                info.addProperty("guest_name", r.get("guest_name").getAsString());
                info.addProperty("reservation_nr", number);
                info.addProperty("guest_language", r.get("language").getAsString());
                info.addProperty("guest_title", r.get("guest_title").getAsString());
                info.addProperty("arrival_date", LocalDate.now().plusDays(r.get("arrival_days").getAsLong()).toString());
                info.addProperty("departure_date", LocalDate.now().plusDays(r.get("departure_days").getAsLong()).toString());
                info.addProperty("tv_rights", "1");
                return info;
            }
        }
        return error("no_room_info");
    }

    private synchronized void doorLock(HttpExchange exchange, String path) throws Exception {
        final String method = exchange.getRequestMethod();
        final String[] parts = path.split("/");
        final Map<Long, JsonObject> kept = "setup".equals(parts[1]) ? setups : "keys".equals(parts[1]) ? keys : null;
        if (kept == null) {
            send(exchange, 404, error("Not found: " + path).toString());
        } else if ("POST".equals(method) && parts.length == 2) {
            final JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            final JsonObject answer = request.deepCopy();
            final String tenant = read("config.json").getAsJsonObject().get("tenant").getAsString();
            if (!request.has("tenant") || !tenant.equals(request.get("tenant").getAsString())) {
                answer.addProperty("state", "denied");
                answer.addProperty("error", "unknown_tenant");
                answer.addProperty("error_msg", "Unknown tenant");
            } else if (!request.has("device_id") || !occupied(request.get("room_number").getAsString())) {
                answer.addProperty("state", "denied");
                answer.addProperty("error", "room_not_occupied");
                answer.addProperty("error_msg", "No current stay in room " + request.get("room_number"));
            } else {
                final long id = nextId++;
                answer.addProperty("id", id);
                answer.addProperty("state", "created");
                answer.addProperty(kept == setups ? "invitation_id" : "credential_id", String.format("%s-%04d-%s", parts[1].toUpperCase(Locale.ROOT), id, Long.toHexString(System.nanoTime())));
                kept.put(id, answer);
                if (kept == keys) issueMobileKey(request.get("device_id").getAsString(), request.get("room_number").getAsString());
                if (kept == keys && read("config.json").getAsJsonObject().has("lock_system")
                        && "jwm".equals(read("config.json").getAsJsonObject().get("lock_system").getAsString())) {
                    final JsonObject extended = request.has("extended") && request.get("extended").isJsonObject() ? request.getAsJsonObject("extended").deepCopy() : new JsonObject();
                    // These are random bytes of the stated lengths, derived from no lock secret
                    // and no room. They have the sizes of real key data and are new on each
                    // request, but they would not open an actual JWM lock.
                    extended.addProperty("key_data_hex", randomHex(58));
                    extended.addProperty("short_key_data_hex", randomHex(20));
                    extended.addProperty("bluetooth_name", "JWM-" + request.get("room_number").getAsString());
                    answer.add("extended", extended);
                }
            }
            send(exchange, 200, answer.toString());
        } else if (parts.length == 3 && ("GET".equals(method) || "DELETE".equals(method))) {
            final JsonObject found = kept.get(Long.parseLong(parts[2]));
            if (found == null) {
                send(exchange, 404, error("No " + parts[1] + " " + parts[2]).toString());
                return;
            }
            if ("DELETE".equals(method)) found.addProperty("state", "deleted");
            send(exchange, 200, found.toString());
        } else {
            send(exchange, 405, error("Method " + method + " " + path).toString());
        }
    }

    private void issueMobileKey(String deviceId, String room) {
        // The key reaches the phone through a direct call into the lock SDK's endpoint in the same
        // process, which a real key server cannot do. A real server delivers keys to the device
        // through its own service, and the SDK picks them up when it updates. Here a setup has to
        // match both the device id and the endpoint's current invitation code. Without such a
        // match no mobile key is issued, though the key record has already been created.
        final com.assaabloy.mobilekeys.api.MobileKeys endpoint = com.assaabloy.mobilekeys.api.MobileKeysApi.getInstance().getMobileKeys();
        for (JsonObject setup : setups.values()) {
            if (deviceId.equals(setup.get("device_id").getAsString())
                    && setup.get("invitation_id").getAsString().equals(endpoint.getInvitationCode())) {
                endpoint.issueMobileKey(room + "|1");
                return;
            }
        }
    }

    private boolean occupied(String room) throws IOException {
        for (JsonElement element : read("reservations.json").getAsJsonArray()) {
            final JsonObject r = element.getAsJsonObject();
            if (r.get("room").getAsString().equals(room) && current(r)) return true;
        }
        return false;
    }

    /** A stay is current from its arrival day to its departure day, unless checked out. */
    private synchronized boolean current(JsonObject r) {
        final LocalDate today = LocalDate.now();
        return !checkedOut.contains(r.get("reservation_nr").getAsString())
                && !today.isBefore(today.plusDays(r.get("arrival_days").getAsLong()))
                && !today.isAfter(today.plusDays(r.get("departure_days").getAsLong()));
    }

    private static String randomHex(int bytes) {
        final byte[] data = new byte[bytes];
        new java.security.SecureRandom().nextBytes(data);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, data));
    }

    private static JsonObject error(String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("status", "error");
        error.addProperty("error", message);
        return error;
    }

    private JsonElement read(String name) throws IOException {
        return StandIns.json(new File(dataDir, name));
    }

    private static String md5(String s) throws Exception {
        final byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/javascript; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
