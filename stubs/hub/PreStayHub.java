// Stand-in for the backend's pre-stay hub (Server.api: GET pre-stay/stay), which validates a
// guest's stay for the check-in dialog when the settings name authenticate_with_hub
// (com.zalletra.checkinnonius.NoniusCloudApi.hubAuthenticate). It checks the request's hash (sha256
// of entityId + room or reservation + lastName + the shared secret of data/config.json + salt) and
// answers the stays of that room or reservation number and last name among data/stays.json, as the
// hotel's PMS gives them (guest, rights, extended fields with the room's digital door-lock data
// dlk_serial_code / dlk_digital_key / dlk_access_code); 404 when none is current. Stay dates are
// days relative to today (arrival_days, departure_days). Any other path goes on to [others].
package hub;

import static standins.StandIns.query;
import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public final class PreStayHub {

    private final File dataDir;
    private final HttpHandler others;

    /** [others] answers the paths that are not the hub's. */
    public PreStayHub(HttpHandler others) {
        this(new File(System.getProperty("hub.data", "stubs/hub/data")), others);
    }

    public PreStayHub(File dataDir, HttpHandler others) {
        this.dataDir = dataDir;
        this.others = others;
    }

    /** The stay of a reservation number, as data/stays.json has it (the room's door-lock data with it). */
    public JsonObject stay(String reservationNr) throws IOException {
        for (JsonElement element : read("stays.json").getAsJsonArray()) {
            final JsonObject stay = element.getAsJsonObject();
            if (reservationNr.equals(extended(stay).get("reservation_number").getAsString())) return stay;
        }
        return null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").equals("pre-stay/stay")) {
            others.handle(exchange);
            return;
        }
        try {
            final String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= "Bearer ".length()) {
                send(exchange, 401, "{\"error\":\"No bearer token\"}");
                return;
            }
            final Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            final String room = q.getOrDefault("room", "").trim();
            final String reservation = q.getOrDefault("reservation", "").trim();
            final String lastName = q.getOrDefault("lastName", "");
            final String secret = read("config.json").getAsJsonObject().get("secret").getAsString();
            final String expected = StandIns.sha256(q.getOrDefault("entityId", "") + (room.isEmpty() ? reservation : room) + lastName
                    + secret + q.getOrDefault("salt", ""));
            if (!expected.equalsIgnoreCase(q.getOrDefault("hash", ""))) {
                send(exchange, 403, "{\"error\":\"invalid_hash\"}");
                return;
            }
            final JsonArray found = new JsonArray();
            for (JsonElement element : read("stays.json").getAsJsonArray()) {
                final JsonObject stay = element.getAsJsonObject();
                final boolean sameName = stay.getAsJsonObject("guest").get("lastName").getAsString().equalsIgnoreCase(lastName.trim());
                final boolean sameStay = room.isEmpty()
                        ? extended(stay).get("reservation_number").getAsString().equalsIgnoreCase(reservation)
                        : stay.get("roomNumber").getAsString().equals(room);
                final LocalDate today = LocalDate.now();
                final LocalDate arrival = today.plusDays(stay.get("arrival_days").getAsLong());
                final LocalDate departure = today.plusDays(stay.get("departure_days").getAsLong());
                if (sameName && sameStay && !today.isBefore(arrival) && !today.isAfter(departure)) {
                    final JsonObject answer = stay.deepCopy();
                    answer.remove("arrival_days");
                    answer.remove("departure_days");
                    answer.addProperty("arrival", arrival.toString());
                    answer.addProperty("departure", departure.toString());
                    found.add(answer);
                }
            }
            if (found.size() == 0) send(exchange, 404, "{\"error\":\"stay_not_found\"}");
            else send(exchange, 200, found.toString());
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":\"" + e.toString().replace("\"", "'") + "\"}");
        }
    }

    private static JsonObject extended(JsonObject stay) {
        return stay.has("extended") ? stay.getAsJsonObject("extended") : new JsonObject();
    }

    private JsonElement read(String name) throws IOException {
        return StandIns.json(new File(dataDir, name));
    }

}
