// Stand-in for a hotel group's membership (loyalty card) sign-in service, the address that the
// entity's additional config "membershipCard_authUrl" names (com.zalletra.membership.MembershipRepository).
// A POST of {"email", "password"} is checked against the members of data/members.json: a member
// whose email (any case) and password match gets {"profile": {"firstname", "lastname"}}; anyone
// else gets 401 with {"error": {"code", "message"}}. The emails that signed in are kept (signIns()).
package membership;

import static standins.StandIns.send;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import standins.StandIns;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class MembershipCard {

    private final File dataDir;
    private final List<String> signIns = new ArrayList<>();

    public MembershipCard() {
        this(new File(System.getProperty("membership.data", "stubs/membership/data")));
    }

    public MembershipCard(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The emails of the members that signed in, in order. */
    public synchronized List<String> signIns() {
        return new ArrayList<>(signIns);
    }

    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, error(405, "Method " + exchange.getRequestMethod()).toString());
            return;
        }
        try {
            final JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            final String email = request.has("email") ? request.get("email").getAsString().trim() : "";
            final String password = request.has("password") ? request.get("password").getAsString() : "";
            for (JsonElement element : StandIns.json(new File(dataDir, "members.json")).getAsJsonArray()) {
                final JsonObject member = element.getAsJsonObject();
                if (member.get("email").getAsString().equalsIgnoreCase(email) && member.get("password").getAsString().equals(password)) {
                    final JsonObject profile = new JsonObject();
                    profile.addProperty("firstname", member.get("firstname").getAsString());
                    profile.addProperty("lastname", member.get("lastname").getAsString());
                    final JsonObject answer = new JsonObject();
                    answer.add("profile", profile);
                    synchronized (this) {
                        signIns.add(email);
                    }
                    send(exchange, 200, answer.toString());
                    return;
                }
            }
            send(exchange, 401, error(401, "Username or Password is wrong!").toString());
        } catch (Exception e) {
            send(exchange, 400, error(400, e.toString()).toString());
        }
    }

    private static JsonObject error(int code, String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        final JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }
}
