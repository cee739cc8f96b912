// Stand-in for B-Guest's online check-in services (com.zalletra.checkinbguest.Apis.ApiCheckinBGuest),
// on their production and staging hosts (HOSTS). The registrations API
// (api/public/redeem/v1/reservation/by-reservation-details) and the web form
// (reservations/reservation/detail) check the request's hash, the hex SHA-256 of
// tenantId + reservationNumber + lastName + salt + the integration key of data/config.json, and
// find the reservation of that tenant, number and last name (any case) among data/reservations.json
// (dates are days relative to today); the form is an HTML page with the guest's details, and the
// forms served are kept (forms()). The integrator API (reservations/<id>) gives the profiles of a
// reservation that the registrations API named in its providers.
package bguest;

import static standins.StandIns.query;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BGuest {

    public static final String[] HOSTS = {"registrations.b-guest.com", "staging-registrations.b-guest.com",
            "integrator.b-guest.com", "staging-integrator.b-guest.com", "online.b-guest.com", "staging-online.b-guest.com"};

    private final File dataDir;
    private final List<String> forms = new ArrayList<>();

    public BGuest() {
        this(new File(System.getProperty("bguest.data", "stubs/bguest/data")));
    }

    public BGuest(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The reservation numbers whose web form was served, in order. */
    public synchronized List<String> forms() {
        return new ArrayList<>(forms);
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "").replaceFirst("^staging-", "");
        final String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (host.startsWith("registrations.") && path.equals("api/public/redeem/v1/reservation/by-reservation-details")) {
                final JsonObject r = find(query);
                if (r == null) send(exchange, 404, message("Reservation not found"));
                else send(exchange, 200, redeem(r, exchange.getRequestHeaders().getFirst("Host")).toString());
            } else if (host.startsWith("online.") && path.equals("reservations/reservation/detail")) {
                final JsonObject r = find(query);
                if (r == null) {
                    page(exchange, 403, "<html><body><h1>Invalid link</h1></body></html>");
                } else {
                    synchronized (this) {
                        forms.add(r.get("number").getAsString());
                    }
                    page(exchange, 200, "<html><body><h1>Online check-in</h1><form method=\"post\">"
                            + "<p>Reservation " + r.get("number").getAsString() + "</p>"
                            + "<p>" + r.get("firstName").getAsString() + " " + r.get("lastName").getAsString() + "</p>"
                            + "<input name=\"document\" type=\"file\"><button>Submit</button></form></body></html>");
                }
            } else if (host.startsWith("integrator.") && path.startsWith("reservations/")) {
                final JsonObject r = byId(path.substring("reservations/".length()));
                if (r == null) send(exchange, 404, message("Reservation not found"));
                else send(exchange, 200, profiles(r).toString());
            } else {
                send(exchange, 404, message("Not found: " + path));
            }
        } catch (Exception e) {
            send(exchange, 500, message(e.toString()));
        }
    }

    /** The reservation the query names, when its hash is the one of its details. */
    private JsonObject find(Map<String, String> q) throws Exception {
        final String key = read("config.json").getAsJsonObject().get("reservationKey").getAsString();
        final String tenant = q.getOrDefault("tenantId", "");
        final String number = q.getOrDefault("reservationNumber", "");
        final String lastName = q.getOrDefault("lastName", "");
        final String hash = StandIns.sha256(tenant + number + lastName + q.getOrDefault("salt", "") + key);
        if (!hash.equalsIgnoreCase(q.getOrDefault("hash", ""))) return null;
        for (JsonElement element : read("reservations.json").getAsJsonArray()) {
            final JsonObject r = element.getAsJsonObject();
            if (r.get("tenant").getAsString().equals(tenant) && r.get("number").getAsString().equalsIgnoreCase(number.trim())
                    && r.get("lastName").getAsString().equalsIgnoreCase(lastName.trim())) return r;
        }
        return null;
    }

    private JsonObject byId(String id) throws IOException {
        for (JsonElement element : read("reservations.json").getAsJsonArray()) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject redeem(JsonObject r, String host) {
        final JsonObject status = new JsonObject();
        status.addProperty("code", 1);
        status.addProperty("name", "PENDING");
        final JsonObject providers = new JsonObject();
        providers.addProperty("reservation", "https://" + host.replaceAll(":\\d+$", "").replace("registrations.", "integrator.")
                .replaceFirst("\\.com$", ".com/") + "reservations/" + r.get("id").getAsString());
        providers.addProperty("tenant", r.get("tenant").getAsString());
        final JsonObject info = new JsonObject();
        info.addProperty("externalKey", r.get("id").getAsString());
        info.addProperty("firstName", r.get("firstName").getAsString());
        info.addProperty("lastName", r.get("lastName").getAsString());
        info.addProperty("name", r.get("firstName").getAsString() + " " + r.get("lastName").getAsString());
        info.addProperty("number", r.get("number").getAsString());
        info.addProperty("email", r.get("email").getAsString());
        info.addProperty("periodStart", LocalDate.now().plusDays(r.get("arrival_days").getAsLong()).atTime(14, 0).atOffset(ZoneOffset.UTC).toString());
        info.addProperty("periodEnd", LocalDate.now().plusDays(r.get("departure_days").getAsLong()).atTime(12, 0).atOffset(ZoneOffset.UTC).toString());
        info.addProperty("room", r.get("room").getAsString());
        info.addProperty("languageCode", r.get("language").getAsString());
        info.addProperty("countryCode", r.get("country").getAsString());
        final JsonObject answer = new JsonObject();
        answer.addProperty("id", r.get("id").getAsString());
        answer.addProperty("redeem", r.get("number").getAsString());
        answer.addProperty("token", Integer.toHexString(r.get("id").getAsString().hashCode()));
        answer.add("status", status);
        answer.add("providers", providers);
        answer.add("reservation", info);
        return answer;
    }

    private static JsonObject profiles(JsonObject r) {
        final JsonObject extended = new JsonObject();
        extended.addProperty("mobile_phone_number", r.get("phone").getAsString());
        final JsonObject personal = new JsonObject();
        personal.addProperty("title", r.get("title").getAsString());
        personal.addProperty("first_name", r.get("firstName").getAsString());
        personal.addProperty("last_name", r.get("lastName").getAsString());
        personal.add("extended", extended);
        final JsonObject profile = new JsonObject();
        profile.addProperty("id", r.get("id").getAsString() + "-guest");
        profile.addProperty("primary", true);
        profile.addProperty("email", r.get("email").getAsString());
        profile.add("personal", personal);
        final JsonArray list = new JsonArray();
        list.add(profile);
        final JsonObject answer = new JsonObject();
        answer.addProperty("id", r.get("id").getAsString());
        answer.add("profiles", list);
        return answer;
    }

    private static String message(String text) {
        final JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message.toString();
    }

    private JsonElement read(String name) throws IOException {
        return StandIns.json(new File(dataDir, name));
    }

    /** Sends an HTML page, as the web form is. */
    private static void page(HttpExchange exchange, int code, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
