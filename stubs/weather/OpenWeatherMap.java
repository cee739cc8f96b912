// Stand-in for openweathermap (api.openweathermap.org, https): answers /data/2.5/weather and
// /data/2.5/forecast/daily for a position (lat, lon: the nearest place of stubs/weather/data/places.json)
// or a city name (q, "City" or "City,CC"), with the temperatures (kept in Celsius in the data) in the
// requested units (metric, imperial, else Kelvin as the real service), and a wrong-key or unknown-city
// error as openweathermap gives it.
package weather;

import static standins.StandIns.query;

import static standins.StandIns.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class OpenWeatherMap {

    private static final long DAY = 24 * 60 * 60;

    private final File dataDir;

    public OpenWeatherMap() {
        this(new File(System.getProperty("weather.data", "stubs/weather/data")));
    }

    public OpenWeatherMap(File dataDir) {
        this.dataDir = dataDir;
    }

    public void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final String path = exchange.getRequestURI().getPath();
        // Any non-empty appid is accepted in this stub, unlike the real service, which checks the
        // key and also answers 401 for a key it does not know.
        if (query.get("appid") == null || query.get("appid").isEmpty()) {
            send(exchange, 401, error(401, "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
            return;
        }
        final JsonObject place = find(query);
        if (place == null) {
            send(exchange, 404, error(404, "city not found"));
            return;
        }
        final String units = query.get("units");
        if (path.equals("/data/2.5/weather")) {
            send(exchange, 200, current(place, units).toString());
        } else if (path.equals("/data/2.5/forecast/daily") || path.equals("/data/2.5/forecast")) {
            final int count = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
            send(exchange, 200, forecast(place, units, count).toString());
        } else {
            send(exchange, 404, error(404, "Internal error"));
        }
    }

    /** The place named by q, or the one nearest to lat/lon. */
    private JsonObject find(Map<String, String> query) throws IOException {
        final JsonArray places = StandIns.json(new File(dataDir, "places.json")).getAsJsonArray();
        final String q = query.get("q");
        if (q != null) {
            final String[] parts = q.split(",");
            for (JsonElement element : places) {
                final JsonObject place = element.getAsJsonObject();
                if (place.get("name").getAsString().equalsIgnoreCase(parts[0].trim())
                        && (parts.length < 2 || place.get("country").getAsString().equalsIgnoreCase(parts[1].trim()))) return place;
            }
            return null;
        }
        final double lat;
        final double lon;
        try {
            lat = Double.parseDouble(query.get("lat"));
            lon = Double.parseDouble(query.get("lon"));
        } catch (RuntimeException e) {
            return null;
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            final JsonObject place = element.getAsJsonObject();
            final double d = Math.pow(place.get("lat").getAsDouble() - lat, 2) + Math.pow(place.get("lon").getAsDouble() - lon, 2);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    private static JsonObject current(JsonObject place, String units) {
        final JsonObject answer = new JsonObject();
        answer.add("coord", coord(place));
        answer.add("weather", weather(place));
        final JsonObject main = new JsonObject();
        // The main object here carries only temp and humidity, fewer fields than the real service
        // sends (such as feels_like, temp_min, temp_max and pressure).
        main.addProperty("temp", temperature(place.get("temp").getAsDouble(), units));
        main.addProperty("humidity", place.get("humidity").getAsDouble());
        answer.add("main", main);
        final JsonObject wind = new JsonObject();
        wind.addProperty("speed", "imperial".equals(units) ? round(place.get("wind").getAsDouble() * 2.23694) : place.get("wind").getAsDouble());
        answer.add("wind", wind);
        answer.addProperty("dt", System.currentTimeMillis() / 1000);
        answer.addProperty("id", place.get("id").getAsLong());
        answer.addProperty("name", place.get("name").getAsString());
        answer.addProperty("cod", 200);
        return answer;
    }

    private static JsonObject forecast(JsonObject place, String units, int count) {
        final JsonObject answer = new JsonObject();
        final JsonObject city = new JsonObject();
        city.addProperty("id", place.get("id").getAsLong());
        city.addProperty("name", place.get("name").getAsString());
        city.add("coord", coord(place));
        city.addProperty("country", place.get("country").getAsString());
        answer.add("city", city);
        answer.addProperty("cod", "200");
        final JsonArray days = place.getAsJsonArray("days");
        final JsonArray list = new JsonArray();
        final long today = System.currentTimeMillis() / 1000 / DAY * DAY + 12 * 60 * 60;
        for (int i = 0; i < Math.min(count, days.size()); i++) {
            final JsonObject day = days.get(i).getAsJsonObject();
            final JsonObject item = new JsonObject();
            item.addProperty("dt", today + i * DAY);
            final JsonObject temp = new JsonObject();
            temp.addProperty("day", temperature(day.get("temp").getAsDouble(), units));
            item.add("temp", temp);
            item.add("weather", weather(day));
            list.add(item);
        }
        answer.addProperty("cnt", list.size());
        answer.add("list", list);
        return answer;
    }

    private static JsonObject coord(JsonObject place) {
        final JsonObject coord = new JsonObject();
        coord.addProperty("lon", place.get("lon").getAsDouble());
        coord.addProperty("lat", place.get("lat").getAsDouble());
        return coord;
    }

    private static JsonArray weather(JsonObject reading) {
        final JsonObject weather = new JsonObject();
        weather.addProperty("main", reading.get("main").getAsString());
        weather.addProperty("icon", reading.get("icon").getAsString());
        final JsonArray array = new JsonArray();
        array.add(weather);
        return array;
    }

    /** A Celsius value in the requested units: Fahrenheit for imperial, Kelvin when none is named. */
    private static double temperature(double celsius, String units) {
        if ("metric".equals(units)) return celsius;
        if ("imperial".equals(units)) return round(celsius * 9 / 5 + 32);
        return round(celsius + 273.15);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String error(int code, String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("cod", code);
        error.addProperty("message", message);
        return error.toString();
    }

}
