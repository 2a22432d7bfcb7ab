package stubs.server;

/**
 * Stands in for the IP location API (https://api.ipbase.com/v2/info, called by RequestLocationV2):
 * answers the caller's address with the city and country set here.
 */
public final class LocationApi {

    private static final String CITY = "Springfield";
    private static final String COUNTRY_ALPHA3 = "USA";

    private LocationApi() {
    }

    static void register() {
        StubServer.handle("api.ipbase.com", "/v2/info", LocationApi::serve);
    }

    private static StubServer.Reply serve(StubServer.Req req) {
        return StubServer.Reply.json(Json.obj("data", Json.obj("ip", req.remoteAddress,
                "location", Json.obj("country", Json.obj("alpha3", COUNTRY_ALPHA3), "city", Json.obj("name", CITY)))));
    }
}
