// Stand-in for the Pestana guest API (instaysvc.guestspectrum.com, or the "pestana_qa_api_url"
// setting), which com.zalletra.checkinpestana.PestanaCloudApiClient calls: every call is a POST of
// JSON with HTTP basic credentials (data/config.json; others get 401). api/membership/login finds
// the member of data/members.json by email or membership number and password; the reservation
// searches (api/reservation/search/number: number and the guest's last name, and the hotel when
// given; api/reservation/search/membership: a member's reservations at a hotel) and
// api/reservation/status answer from data/reservations.json, whose dates are days relative to
// today (arrival_days, departure_days; online check-in opens 3 days before arrival and closes at
// the end of the arrival day). api/checkin/online checks the hotel, number and the main guest's
// last name, that the stay is open for online check-in and that every accompanying guest
// (totalguests - 1) is named; the reservation becomes CHECKED_IN and the check-in is kept
// (checkIns()). Answers carry {"status": {"cod": "OK"}} or an error code and description.
package pestana;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PestanaApi {

    private final File dataDir;
    /** Stages changed by online check-ins, by confirmation number. */
    private final Map<String, String> stages = new HashMap<>();
    private final List<JsonObject> checkIns = new ArrayList<>();

    public PestanaApi() {
        this(new File(System.getProperty("pestana.data", "stubs/pestana/data")));
    }

    public PestanaApi(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The online check-ins accepted, as they were posted. */
    public synchronized List<JsonObject> checkIns() {
        return new ArrayList<>(checkIns);
    }

    public void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            final JsonObject config = read("config.json").getAsJsonObject();
            final String expected = "Basic " + Base64.getEncoder().encodeToString(
                    (config.get("user").getAsString() + ":" + config.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, status("UNAUTHORIZED", "Invalid credentials").toString());
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, status("ERROR", "Method " + exchange.getRequestMethod()).toString());
                return;
            }
            final JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            final JsonObject answer;
            switch (path) {
                case "api/membership/login": answer = login(request); break;
                case "api/reservation/search/number": answer = searchByNumber(request); break;
                case "api/reservation/search/membership": answer = searchByMembership(request); break;
                case "api/reservation/status": answer = reservationStatus(request); break;
                case "api/checkin/online": answer = onlineCheckIn(request); break;
                default:
                    send(exchange, 404, status("ERROR", "Not found: " + path).toString());
                    return;
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 500, status("ERROR", e.toString()).toString());
        }
    }

    private JsonObject login(JsonObject request) throws IOException {
        final String user = string(request, "u").trim();
        final String password = string(request, "p");
        for (JsonElement element : read("members.json").getAsJsonArray()) {
            final JsonObject member = element.getAsJsonObject();
            final JsonObject profile = member.getAsJsonObject("profile");
            final boolean known = member.get("email").getAsString().equalsIgnoreCase(user)
                    || profile.get("membershipnumber").getAsString().equalsIgnoreCase(user);
            if (known && member.get("password").getAsString().equals(password)) {
                final JsonObject answer = status("OK", null);
                answer.add("profile", profile);
                return answer;
            }
        }
        return status("INVALID_LOGIN", "Invalid email/membership number or password");
    }

    private JsonObject searchByNumber(JsonObject request) throws IOException {
        final String hotel = string(request, "hotelcode");
        final JsonArray found = new JsonArray();
        for (JsonObject r : reservations()) {
            if (r.get("confirmationnumber").getAsString().equalsIgnoreCase(string(request, "number").trim())
                    && r.getAsJsonObject("guest").get("lastname").getAsString().equalsIgnoreCase(string(request, "lastname").trim())
                    && (hotel.isEmpty() || hotel.equals(r.get("hotelcode").getAsString()))) {
                found.add(reservation(r));
            }
        }
        return found.size() == 0 ? notFound() : reservations(found);
    }

    private JsonObject searchByMembership(JsonObject request) throws IOException {
        final String member = string(request, "membershipnumber");
        final String hotel = string(request, "hotelcode");
        final String number = string(request, "number");
        if (member.isEmpty()) return status("INVALID_REQUEST", "membershipnumber is required");
        final JsonArray found = new JsonArray();
        for (JsonObject r : reservations()) {
            if (member.equals(string(r, "membershipnumber"))
                    && (hotel.isEmpty() || hotel.equals(r.get("hotelcode").getAsString()))
                    && (number.isEmpty() || number.equals(r.get("confirmationnumber").getAsString()))) {
                found.add(reservation(r));
            }
        }
        return reservations(found);
    }

    private JsonObject reservationStatus(JsonObject request) throws IOException {
        for (JsonObject r : reservations()) {
            if (r.get("confirmationnumber").getAsString().equals(string(request, "number"))) {
                final JsonObject full = reservation(r);
                final JsonObject status = new JsonObject();
                for (String key : new String[]{"confirmationnumber", "stage", "onlinecheckinstart", "onlinecheckinend", "roomnumber"}) {
                    status.add(key, full.get(key));
                }
                status.addProperty("arrival", full.get("arrival").getAsString().substring(0, 10));
                status.addProperty("departure", full.get("departure").getAsString().substring(0, 10));
                final JsonObject answer = status("OK", null);
                answer.add("reservationstatus", status);
                return answer;
            }
        }
        return status("ERROR", "BOOKING_NOT_FOUND");
    }

    private synchronized JsonObject onlineCheckIn(JsonObject request) throws IOException {
        for (JsonObject r : reservations()) {
            if (!r.get("confirmationnumber").getAsString().equals(string(request, "number"))
                    || !r.get("hotelcode").getAsString().equals(string(request, "hotel"))) continue;
            final JsonObject full = reservation(r);
            final JsonObject guest = request.has("guest") && request.get("guest").isJsonObject() ? request.getAsJsonObject("guest") : new JsonObject();
            if (!r.getAsJsonObject("guest").get("lastname").getAsString().equalsIgnoreCase(string(guest, "lastname").trim())) {
                return status("INVALID_GUEST", "The main guest does not match the reservation");
            }
            final String stage = full.get("stage").getAsString();
            final LocalDateTime now = LocalDateTime.now();
            if (!("RESERVED".equals(stage) || "CHECKIN_READY".equals(stage))
                    || now.isBefore(LocalDateTime.parse(full.get("onlinecheckinstart").getAsString()))
                    || now.isAfter(LocalDateTime.parse(full.get("onlinecheckinend").getAsString()))) {
                return status("CHECKIN_UNAVAILABLE", "Online check-in is not available for this reservation");
            }
            final JsonArray companions = request.has("accompanyguests") && request.get("accompanyguests").isJsonArray()
                    ? request.getAsJsonArray("accompanyguests") : new JsonArray();
            int named = 0;
            for (JsonElement companion : companions) {
                if (companion.isJsonObject() && !string(companion.getAsJsonObject(), "firstname").trim().isEmpty()
                        && !string(companion.getAsJsonObject(), "lastname").trim().isEmpty()) named++;
            }
            if (named < r.get("totalguests").getAsInt() - 1) {
                return status("MISSING_GUESTS", "All accompanying guests must be identified");
            }
            stages.put(r.get("confirmationnumber").getAsString(), "CHECKED_IN");
            checkIns.add(request);
            final JsonObject answer = status("OK", null);
            answer.addProperty("roomnumber", Integer.parseInt(r.get("roomnumber").isJsonNull() ? "0" : r.get("roomnumber").getAsString()));
            return answer;
        }
        return status("ERROR", "BOOKING_NOT_FOUND");
    }

    /** A reservation as the API gives it: dates from today, the stage after any check-in. */
    private synchronized JsonObject reservation(JsonObject r) {
        final JsonObject out = r.deepCopy();
        final LocalDate arrival = LocalDate.now().plusDays(r.get("arrival_days").getAsLong());
        final LocalDate departure = LocalDate.now().plusDays(r.get("departure_days").getAsLong());
        out.remove("arrival_days");
        out.remove("departure_days");
        out.remove("membershipnumber");
        out.addProperty("arrival", arrival.atTime(14, 0).toString() + ":00");
        out.addProperty("departure", departure.atTime(12, 0).toString() + ":00");
        out.addProperty("onlinecheckinstart", arrival.minusDays(3).atStartOfDay().toString() + ":00");
        out.addProperty("onlinecheckinend", arrival.atTime(LocalTime.of(23, 59)).toString() + ":00");
        out.addProperty("stage", stages.getOrDefault(r.get("confirmationnumber").getAsString(), r.get("stage").getAsString()));
        out.add("accompanyguests", new JsonArray());
        return out;
    }

    private List<JsonObject> reservations() throws IOException {
        final List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : read("reservations.json").getAsJsonArray()) list.add(element.getAsJsonObject());
        return list;
    }

    private static JsonObject reservations(JsonArray found) {
        final JsonObject answer = status("OK", null);
        answer.add("reservations", found);
        return answer;
    }

    private static JsonObject notFound() {
        final JsonObject answer = status("ERROR", "BOOKING_NOT_FOUND");
        answer.add("reservations", JsonNull.INSTANCE);
        return answer;
    }

    private static JsonObject status(String cod, String desc) {
        final JsonObject status = new JsonObject();
        status.addProperty("cod", cod);
        status.addProperty("desc", desc);
        final JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private JsonElement read(String name) throws IOException {
        return StandIns.json(new File(dataDir, name));
    }
}
