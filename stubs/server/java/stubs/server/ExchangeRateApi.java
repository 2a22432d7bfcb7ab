package stubs.server;

import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the exchange-rate API (https://www.alphavantage.co/query?function=CURRENCY_EXCHANGE_RATE,
 * called by RequestExchangeRate): the rate is computed from a small table of units per US dollar.
 */
public final class ExchangeRateApi {

    private static final Map<String, Double> PER_USD = Map.of(
            "USD", 1.0, "EUR", 0.92, "GBP", 0.79, "MXN", 17.0, "CAD", 1.36,
            "JPY", 150.0, "ARS", 850.0, "COP", 3900.0, "BRL", 5.0, "CLP", 950.0);

    private ExchangeRateApi() {
    }

    static void register() {
        StubServer.handle("www.alphavantage.co", "/query", ExchangeRateApi::serve);
    }

    /** The rate the stand-in answers, as text; null for a currency not in its table. */
    public static String rate(String from, String to) {
        Double perUsdFrom = PER_USD.get(from);
        Double perUsdTo = PER_USD.get(to);
        if (perUsdFrom == null || perUsdTo == null)
            return null;
        return String.format(Locale.US, "%.8f", perUsdTo / perUsdFrom);
    }

    /**
     * The apikey query parameter is never checked here, while Alpha Vantage refuses calls without
     * one.
     */
    private static StubServer.Reply serve(StubServer.Req req) {
        String from = String.valueOf(req.query.get("from_currency")).toUpperCase(Locale.US);
        String to = String.valueOf(req.query.get("to_currency")).toUpperCase(Locale.US);
        String rate = rate(from, to);
        if (!"CURRENCY_EXCHANGE_RATE".equals(req.query.get("function")) || rate == null)
            return StubServer.Reply.json(Json.obj("Error Message", "Invalid API call: " + from + " to " + to));
        return StubServer.Reply.json(Json.obj("Realtime Currency Exchange Rate", Json.obj(
                "1. From_Currency Code", from, "3. To_Currency Code", to, "5. Exchange Rate", rate)));
    }
}
