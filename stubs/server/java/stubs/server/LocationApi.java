package stubs.server;

/**
 * Stands in for the IP location API (https://api.ipbase.com/v2/info, called by RequestLocationV2):
 * answers the caller's address with the city and country set here.
 */
public final class LocationApi {

    private static String city = "Springfield";
    private static String countryAlpha3 = "USA";

    private LocationApi() {
    }

    /** The location every caller is placed in. */
    public static synchronized void set(String cityName, String alpha3) {
        city = cityName;
        countryAlpha3 = alpha3;
    }

    static void register() {
        StubServer.handle("api.ipbase.com", "/v2/info", LocationApi::serve);
    }

    private static synchronized StubServer.Reply serve(StubServer.Req req) {
        return StubServer.Reply.json(Json.obj("data", Json.obj("ip", req.remoteAddress,
                "location", Json.obj("country", Json.obj("alpha3", countryAlpha3), "city", Json.obj("name", city)))));
    }
}
