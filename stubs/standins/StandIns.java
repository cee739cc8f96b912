// The stand-in servers of a run, on this machine: the hosts that the app names are pointed at
// 127.0.0.1 by the hosts file that the build writes (target/hosts, from stubs/standins/hosts), and
// this answers them by the Host header, http on port 80 and https on port 443 with the build's
// self-signed certificate (target/standins.p12, trusted through target/standins-trust.p12):
// the content server (ContentServer), the REST backend (PreStayHub for the pre-stay stay validation,
// GuestApi for the guest's paths, BackOffice for the rest), the backoffice and Google reachability
// pings, the time-zone service, weather
// (OpenWeatherMap), news and flights (NewsFeed), the radio catalogue (RadioCatalogue), table links
// (LinkService), the Nonius cloud (NoniusCloud) and the Google Chat webhook (GoogleChat). Started
// once per JVM by the tests and by the start command; setReachable(false) takes them all off the
// network, as when the servers are down.
package standins;

import backoffice.BackOffice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import contentserver.ContentServer;
import guestapi.GuestApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    public static final String CONTENT_HOST = "app.hospitality-portal.example";
    public static final String PASSWORD = "changeit";

    private static StandIns running;

    public final ContentServer content = new ContentServer().servedAt("http://" + CONTENT_HOST + "/");
    public final BackOffice backOffice = new BackOffice();
    public final GuestApi guestApi = new GuestApi(backOffice::handle);
    public final hub.PreStayHub hub = new hub.PreStayHub(guestApi::handle);
    public final radio.RadioCatalogue radios = new radio.RadioCatalogue();
    public final newsfeed.NewsFeed news = new newsfeed.NewsFeed();
    public final nonius.NoniusCloud nonius = new nonius.NoniusCloud();
    public final membership.MembershipCard membership = new membership.MembershipCard();
    public final pestana.PestanaApi pestana = new pestana.PestanaApi();
    public final bguest.BGuest bGuest = new bguest.BGuest();
    public final googlechat.GoogleChat chat = new googlechat.GoogleChat();
    public final cruise.CruiseApi cruise = new cruise.CruiseApi();

    private final Map<String, HttpHandler> http = new LinkedHashMap<>();
    private final Map<String, HttpHandler> https = new LinkedHashMap<>();
    private HttpServer httpServer;
    private HttpsServer httpsServer;

    private StandIns() {
        http.put(CONTENT_HOST, content::handle);
        http.put("api.timezonedb.com", StandIns::timeZone);
        https.put("ops.backoffice.example", StandIns::ping);
        https.put("staging-ops.backoffice.example", StandIns::ping);
        https.put("clients3.google.com", exchange -> send(exchange, 204, ""));
        https.put("api.backoffice.example", hub::handle);
        https.put("staging-api.backoffice.example", hub::handle);
        https.put("api.openweathermap.org", new weather.OpenWeatherMap()::handle);
        https.put("services.newsfeed.example", news::handle);
        https.put(radio.RadioCatalogue.HOST, radios::handle);
        https.put("link.lodging.example", new lodginglinks.LinkService()::handle);
        https.put("madison.cloud.noniussoftware.com", nonius::handle);
        https.put("members.hotelgroup.example", membership::handle);
        https.put("instaysvc.guestspectrum.com", pestana::handle);
        for (String host : bguest.BGuest.HOSTS) https.put(host, bGuest::handle);
        https.put("chat.googleapis.com", chat::handle);
        https.put("api.cruise-service.example", cruise::handle);
    }

    /** The stand-ins of this JVM, started on first use. */
    public static synchronized StandIns get() {
        if (running == null) {
            running = new StandIns();
            running.setReachable(true);
        }
        return running;
    }

    /** Starts the servers (true) or takes them off the network (false). */
    public synchronized void setReachable(boolean reachable) {
        try {
            if (reachable && httpServer == null) {
                // The address that the hosts file gives the stand-ins' hosts.
                final InetAddress loopback = InetAddress.getByName(CONTENT_HOST);
                httpServer = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("standins.httpPort", 80)), 0);
                httpServer.createContext("/", exchange -> dispatch(http, exchange));
                httpServer.start();
                httpsServer = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("standins.httpsPort", 443)), 0);
                httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                httpsServer.createContext("/", exchange -> dispatch(https, exchange));
                httpsServer.start();
            } else if (!reachable && httpServer != null) {
                httpServer.stop(0);
                httpsServer.stop(0);
                httpServer = null;
                httpsServer = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in servers: " + e, e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standins.keystore", "target/standins.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(Map<String, HttpHandler> handlers, HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        final HttpHandler handler = host == null ? null : handlers.get(host.toLowerCase());
        if (handler == null) send(exchange, 404, "{\"error\":\"No stand-in for " + host + "\"}");
        else handler.handle(exchange);
    }

    private static void ping(HttpExchange exchange) throws IOException {
        send(exchange, 200, "");
    }

    /** timezonedb's answer for a coordinate: the zone of the nearest place in data/timezones.json. */
    private static void timeZone(HttpExchange exchange) throws IOException {
        final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        final JsonObject answer = new JsonObject();
        try {
            final double lat = Double.parseDouble(query.get("lat"));
            final double lng = Double.parseDouble(query.get("lng"));
            final File file = new File(System.getProperty("standins.data", "stubs/standins/data"), "timezones.json");
            final JsonArray zones = json(file).getAsJsonArray();
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : zones) {
                final JsonObject zone = element.getAsJsonObject();
                final double d = Math.pow(zone.get("lat").getAsDouble() - lat, 2) + Math.pow(zone.get("lng").getAsDouble() - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = zone;
                }
            }
            answer.addProperty("status", "OK");
            answer.addProperty("message", "");
            answer.addProperty("zoneName", nearest.get("zoneName").getAsString());
        } catch (RuntimeException e) {
            answer.addProperty("status", "FAILED");
            answer.addProperty("message", "Invalid lat/lng: " + exchange.getRequestURI().getRawQuery());
        }
        send(exchange, 200, answer.toString());
    }

    /** The parameters of a raw query string ("a=1&b=x"), decoded, in order. */
    public static Map<String, String> query(String raw) throws IOException {
        final Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** The JSON of a stand-in's data file. */
    public static JsonElement json(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The SHA-256 of [s] (UTF-8), in lower-case hex, as the services' hashes are checked. */
    public static String sha256(String s) throws Exception {
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    /** Sends [body] as the JSON answer of [exchange]; the stand-in servers answer through it. */
    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
