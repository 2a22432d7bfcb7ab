package stubs.server;

/**
 * Stands in for the licence server (https://server.example/gastos-diarios-backend/request_licenses.php,
 * called by RequestLicense): it holds no licences and always refuses, so search never answers
 * found and no function answers success.
 */
public final class LicenseServer {

    private LicenseServer() {
    }

    static void register() {
        StubServer.handle("server.example", "/gastos-diarios-backend/request_licenses.php", LicenseServer::serve);
    }

    private static StubServer.Reply serve(StubServer.Req req) {
        String email = Json.str(req.json(), "email");
        String function = String.valueOf(req.query.get("function"));
        String message;
        switch (function) {
            case "search":
                message = "no licence found for " + email;
                break;
            case "insert":
                message = "licence not registered for " + email;
                break;
            case "refund":
                message = "no licence to refund for " + email;
                break;
            default:
                message = "unknown function: " + function;
        }
        return StubServer.Reply.json(Json.obj("success", false, "found", false, "message", message));
    }
}
