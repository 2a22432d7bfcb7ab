package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the new service's API (https://api.example/api_2.0/request.php, called by
 * ServerDailyExpenses4): "json_login" checks the users registered here and answers a session
 * token, found and the user's subscription; any other request must carry that token in x-token
 * and is stored as a received database.
 */
public final class NewServiceApi {

    /** email -> {password, pk_subscription} */
    private static final Map<String, String[]> USERS = new LinkedHashMap<>();
    /** token -> email */
    private static final Map<String, String> SESSIONS = new LinkedHashMap<>();
    private static final List<Map<String, Object>> DATABASES = new ArrayList<>();

    private NewServiceApi() {
    }

    /** Adds an account that json_login will find. */
    public static synchronized void registerUser(String email, String password, String pkSubscription) {
        USERS.put(email.toLowerCase(), new String[]{password, pkSubscription});
    }

    /** The database requests received so far, each with the "session_email" of the session that sent it. */
    public static synchronized List<Map<String, Object>> databases() {
        return new ArrayList<>(DATABASES);
    }

    static void register() {
        StubServer.handle("api.example", "/api_2.0/request.php", NewServiceApi::serve);
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) {
        Map<String, Object> in = req.json();
        if ("json_login".equals(in.get("type_request"))) {
            Map<String, Object> user = Json.map(in.get("user"));
            String email = Json.str(user, "email").toLowerCase();
            String[] account = USERS.get(email);
            if (account == null)
                return StubServer.Reply.json(Json.obj("status", 1, "found", 0, "message", "user not found"));
            if (!account[0].equals(Json.str(user, "password")))
                return StubServer.Reply.json(Json.obj("status", 0, "found", 0, "message", "wrong password"));
            String token = UUID.randomUUID().toString();
            SESSIONS.put(token, email);
            List<Object> subscription = new ArrayList<>();
            subscription.add(Json.obj("pk_subscription", account[1]));
            return StubServer.Reply.json(Json.obj("status", 1, "found", 1, "message", "welcome " + email,
                    "token", token, "data", Json.obj("email", email, "subscription", subscription)));
        }
        String email = SESSIONS.get(String.valueOf(req.header("x-token")));
        if (email == null)
            return StubServer.Reply.json(Json.obj("status", 0, "message", "invalid token"));
        Map<String, Object> received = new LinkedHashMap<>(in);
        received.put("session_email", email);
        DATABASES.add(received);
        return StubServer.Reply.json(Json.obj("status", 1, "message", "database received"));
    }
}
