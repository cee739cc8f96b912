// Stand-in for the Uniworld cruise service (api.cruise-service.example, or the "uniworld_url"
// setting), which com.zalletra.requests.newRequests.UniworldApi calls: every call is a POST of JSON
// under api/. pms/stays/search finds the guest's stay of data/stays.json by tenant, room number
// and booking (400 when there is none) and answers its account and number of guests.
// cru/excursions/list answers the tenant's excursions of data/excursions.json that start between
// start and end (yyyyMMdd), whose dates are days relative to today ("day", "time", "hours"), with
// the seats booked and the places left of their capacity. cru/excursions/book keeps a booking
// (bookings()) when the excursion has the places for its adults and children, and otherwise
// refuses it with state acknowledged 3 and the places left in its description. cru/gifts/order keeps
// an order (orders()) of a product that the tenant's outlet of data/gifts.json sells at the price
// asked, and otherwise refuses it with state acknowledged 3.
package cruise;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class CruiseApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final File dataDir;
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();

    public CruiseApi() {
        this(new File(System.getProperty("cruise.data", "stubs/cruise/data")));
    }

    public CruiseApi(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The excursion bookings accepted, as they were answered. */
    public synchronized List<JsonObject> bookings() {
        return new ArrayList<>(bookings);
    }

    /** The gift orders accepted, as they were answered. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error("Method " + exchange.getRequestMethod()));
                return;
            }
            final JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            switch (path) {
                case "api/pms/stays/search": searchStay(exchange, request); break;
                case "api/cru/excursions/list": send(exchange, 200, listExcursions(request).toString()); break;
                case "api/cru/excursions/book": send(exchange, 200, book(request).toString()); break;
                case "api/cru/gifts/order": send(exchange, 200, order(request).toString()); break;
                default: send(exchange, 404, error("Not found: " + path));
            }
        } catch (Exception e) {
            send(exchange, 500, error(e.toString()));
        }
    }

    private void searchStay(HttpExchange exchange, JsonObject request) throws IOException {
        final JsonObject filter = request.getAsJsonObject("filter");
        final String booking = string(filter, "booking").trim();
        for (JsonElement element : read("stays.json").getAsJsonArray()) {
            final JsonObject stay = element.getAsJsonObject();
            if (string(stay, "tenant").equals(string(request, "tenant"))
                    && string(stay, "room_number").equalsIgnoreCase(string(filter, "room_number").trim())
                    && (booking.isEmpty() || string(stay, "booking").equalsIgnoreCase(booking))) {
                final JsonObject answer = new JsonObject();
                answer.add("account_id", stay.get("account_id"));
                answer.add("guest_count", stay.get("guest_count"));
                send(exchange, 200, answer.toString());
                return;
            }
        }
        send(exchange, 400, error("No stay found"));
    }

    private JsonArray listExcursions(JsonObject request) throws IOException {
        final LocalDate start = LocalDate.parse(string(request, "start"), DAY);
        final LocalDate end = LocalDate.parse(string(request, "end"), DAY);
        final JsonArray answer = new JsonArray();
        for (JsonObject excursion : excursions()) {
            final LocalDate day = startOf(excursion).toLocalDate();
            if (string(excursion, "tenant").equals(string(request, "tenant")) && !day.isBefore(start) && !day.isAfter(end)) {
                answer.add(excursion(excursion));
            }
        }
        return answer;
    }

    private JsonObject book(JsonObject request) throws IOException {
        final JsonObject participants = request.getAsJsonObject("participants");
        final JsonObject answer = new JsonObject();
        answer.addProperty("id", "BK-" + (bookings.size() + 1));
        answer.add("tenant", request.get("tenant"));
        answer.add("account_id", request.get("account_id"));
        answer.add("excursion_id", request.get("excursion_id"));
        answer.addProperty("last_modified", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME));
        answer.add("participants", participants);
        final JsonObject state = new JsonObject();
        answer.add("state", state);
        for (JsonObject excursion : excursions()) {
            if (!string(excursion, "id").equals(string(request, "excursion_id")) || !string(excursion, "tenant").equals(string(request, "tenant"))) continue;
            final JsonObject left = excursion(excursion).getAsJsonObject("seats").getAsJsonObject("available");
            final int adults = left.get("adult").getAsInt();
            final int children = left.get("child").getAsInt();
            if (participants.get("adult").getAsInt() > adults || participants.get("child").getAsInt() > children) {
                state.addProperty("acknowledged", 3);
                state.addProperty("description", "Only " + adults + " adult and " + children + " child places are left on this excursion.");
            } else {
                state.addProperty("acknowledged", 1);
                state.addProperty("description", "Booked");
                bookings.add(answer);
            }
            return answer;
        }
        state.addProperty("acknowledged", 3);
        state.addProperty("description", "No excursion " + string(request, "excursion_id"));
        return answer;
    }

    private JsonObject order(JsonObject request) throws IOException {
        final JsonObject answer = new JsonObject();
        answer.addProperty("id", "OR-" + (orders.size() + 1));
        for (String field : new String[]{"tenant", "account_id", "outlet_id", "product_id", "price"}) {
            answer.add(field, request.get(field));
        }
        answer.addProperty("last_modified", OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME));
        final JsonObject state = new JsonObject();
        answer.add("state", state);
        state.addProperty("acknowledged", 3);
        state.addProperty("description", "No product " + string(request, "product_id") + " at " + string(request, "outlet_id"));
        for (JsonElement outlet : read("gifts.json").getAsJsonArray()) {
            if (!string(outlet.getAsJsonObject(), "tenant").equals(string(request, "tenant"))
                    || !string(outlet.getAsJsonObject(), "outlet_id").equals(string(request, "outlet_id"))) continue;
            for (JsonElement product : outlet.getAsJsonObject().getAsJsonArray("products")) {
                if (!string(product.getAsJsonObject(), "id").equals(string(request, "product_id"))) continue;
                if (string(product.getAsJsonObject(), "price").equals(string(request, "price"))) {
                    state.addProperty("acknowledged", 1);
                    state.addProperty("description", "Ordered");
                    orders.add(answer);
                } else {
                    state.addProperty("description", "The price of " + string(request, "product_id") + " is " + string(product.getAsJsonObject(), "price"));
                }
            }
        }
        return answer;
    }

    /** The excursion as the service answers it: its dates, and the seats booked and left. */
    private JsonObject excursion(JsonObject data) {
        final LocalDateTime start = startOf(data);
        int adults = 0;
        int children = 0;
        for (JsonObject booking : bookings) {
            if (string(booking, "excursion_id").equals(string(data, "id"))) {
                adults += booking.getAsJsonObject("participants").get("adult").getAsInt();
                children += booking.getAsJsonObject("participants").get("child").getAsInt();
            }
        }
        final JsonObject capacity = data.getAsJsonObject("capacity");
        final JsonObject excursion = new JsonObject();
        excursion.add("id", data.get("id"));
        excursion.add("code", data.get("code"));
        excursion.add("details", data.get("details"));
        excursion.addProperty("start", start.toString());
        excursion.addProperty("end", start.plusHours(data.get("hours").getAsLong()).toString());
        excursion.add("pricing", data.get("pricing"));
        final JsonObject seats = new JsonObject();
        seats.add("available", adultChild(capacity.get("adult").getAsInt() - adults, capacity.get("child").getAsInt() - children));
        seats.add("booked", adultChild(adults, children));
        excursion.add("seats", seats);
        excursion.add("state", data.get("state"));
        return excursion;
    }

    private static JsonObject adultChild(int adult, int child) {
        final JsonObject object = new JsonObject();
        object.addProperty("adult", String.valueOf(adult));
        object.addProperty("child", String.valueOf(child));
        return object;
    }

    private static LocalDateTime startOf(JsonObject excursion) {
        return LocalDate.now().plusDays(excursion.get("day").getAsLong()).atTime(LocalTime.parse(string(excursion, "time")));
    }

    private List<JsonObject> excursions() throws IOException {
        final List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : read("excursions.json").getAsJsonArray()) list.add(element.getAsJsonObject());
        return list;
    }

    private JsonElement read(String name) throws IOException {
        return StandIns.json(new File(dataDir, name));
    }

    private static String string(JsonObject object, String key) {
        final JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String error(String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }
}
