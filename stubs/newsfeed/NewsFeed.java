// Stand-in for the news and flights feed (services.newsfeed.example, https): GET api/news/{lang}
// answers the items of data/news/{LANG}.json (dated "hoursAgo" before now, RFC 1123), an unknown
// language an empty list, and keeps the languages asked; GET flights/getAirport?airport=XXX answers
// the arrivals and departures of data/flights/XXX.json, timed "minutes" from now and kept between
// minhours and maxhours, each with its origin and destination filled from the airport's side; both
// refuse a request without a key.
package newsfeed;

import static standins.StandIns.query;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NewsFeed {

    private final File dataDir;

    /** The languages that the news were asked for, in order. */
    public final List<String> asked = new CopyOnWriteArrayList<>();

    public NewsFeed() {
        this(new File(System.getProperty("newsfeed.data", "stubs/newsfeed/data")));
    }

    public NewsFeed(File dataDir) {
        this.dataDir = dataDir;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        if (path.startsWith("/api/news/")) {
            final String language = path.substring("/api/news/".length());
            asked.add(language);
            if (query.get("key") == null || query.get("key").isEmpty()) send(exchange, 401, error("Missing key"));
            else send(exchange, 200, news(language).toString());
        } else if (path.equals("/flights/getAirport")) {
            if (query.get("apikey") == null || query.get("apikey").isEmpty()) {
                send(exchange, 401, error("Missing apikey"));
                return;
            }
            final String airport = query.get("airport");
            final File file = airport == null ? null : new File(dataDir, "flights/" + airport.toUpperCase(Locale.ROOT) + ".json");
            if (file == null || !airport.matches("[A-Za-z]{3}") || !file.isFile()) send(exchange, 404, error("Unknown airport " + airport));
            else send(exchange, 200, flights(file, airport.toUpperCase(Locale.ROOT), hours(query.get("minhours"), -1), hours(query.get("maxhours"), 6)).toString());
        } else {
            send(exchange, 404, error("Not found: " + path));
        }
    }

    private JsonArray news(String lang) throws IOException {
        final JsonArray answer = new JsonArray();
        final File file = new File(dataDir, "news/" + lang.toUpperCase(Locale.ROOT) + ".json");
        if (!lang.matches("[A-Za-z]{2}") || !file.isFile()) return answer;
        final ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        for (JsonElement element : read(file).getAsJsonArray()) {
            final JsonObject item = element.getAsJsonObject().deepCopy();
            // Each item's date is worked out again from the current time on every request, so a
            // sample item with hoursAgo 3 is always dated three hours back. A real feed's items
            // keep fixed publication dates.
            item.addProperty("date", now.minusHours(item.remove("hoursAgo").getAsLong()).format(DateTimeFormatter.RFC_1123_DATE_TIME));
            answer.add(item);
        }
        return answer;
    }

    private JsonObject flights(File file, String airport, int minHours, int maxHours) throws IOException {
        final JsonObject data = read(file).getAsJsonObject();
        final JsonArray arrivals = new JsonArray();
        final JsonArray departures = new JsonArray();
        final long now = System.currentTimeMillis() / 1000;
        for (JsonElement element : data.getAsJsonArray("flights")) {
            final JsonObject flight = element.getAsJsonObject();
            final long minutes = flight.get("minutes").getAsLong();
            if (minutes < minHours * 60L || minutes > maxHours * 60L) continue;
            final boolean arrival = "arrival".equals(flight.get("direction").getAsString());
            final String time = String.valueOf(now + minutes * 60);
            final JsonObject answer = new JsonObject();
            for (String field : new String[]{"aircrafttype", "ident", "airline", "status", "gate", "terminal", "ident_iata", "ident_icao"}) {
                answer.addProperty(field, flight.get(field).getAsString());
            }
            answer.addProperty("originIata", arrival ? flight.get("other").getAsString() : airport);
            answer.addProperty("originName", arrival ? flight.get("otherName").getAsString() : data.get("cityNameAirport").getAsString());
            answer.addProperty("originCity", arrival ? flight.get("otherCity").getAsString() : data.get("cityNameAirport").getAsString());
            answer.addProperty("destinationIata", arrival ? airport : flight.get("other").getAsString());
            answer.addProperty("destinationName", arrival ? data.get("cityNameAirport").getAsString() : flight.get("otherName").getAsString());
            answer.addProperty("destinationCity", arrival ? data.get("cityNameAirport").getAsString() : flight.get("otherCity").getAsString());
            // The time at the other end comes from fixed legs, not from a schedule. An arrival due
            // in 30 minutes left 120 minutes earlier, at now + (30 - 120) * 60 seconds, which is
            // 90 minutes ago. A departure always lands 90 minutes after it leaves, whatever the
            // route.
            answer.addProperty("departuretime", arrival ? String.valueOf(now + (minutes - 120) * 60) : time);
            answer.addProperty("arrivaltime", arrival ? time : String.valueOf(now + (minutes + 90) * 60));
            (arrival ? arrivals : departures).add(answer);
        }
        final JsonObject answer = new JsonObject();
        answer.add("arrivals", arrivals);
        answer.add("departures", departures);
        answer.addProperty("cityNameAirport", data.get("cityNameAirport").getAsString());
        return answer;
    }

    private static int hours(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonElement read(File file) throws IOException {
        return StandIns.json(file);
    }

    private static String error(String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

}
