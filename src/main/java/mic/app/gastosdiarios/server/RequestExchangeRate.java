/*
 * Fetches the current exchange rate between two currency codes from a public rate service and
 * returns it as text through OnFinished. The constructor itself sends the request, so creating an
 * instance starts it. On any parse or network failure the listener gets false with the rate "1.0",
 * so callers can apply the fallback rate without a null check.
 */
package mic.app.gastosdiarios.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExchangeRate extends Services {

    private static final String TAG = "REQUEST_EXCHANGE_RATE";
    
    public static void handleResponse(OnFinished listener, JSONObject response) {
        onResponse(listener, response);
    }

    public static void handleError(OnFinished listener, VolleyError error) {
        onError(listener, error);
    }

    public RequestExchangeRate(String currencyFrom, String currencyTo, OnFinished listener) {
        Log.i(TAG, "RequestExchangeRate()");
        // Both currency codes are concatenated into the query without URL encoding.
        String url = "https://www.alphavantage.co/query?function=CURRENCY_EXCHANGE_RATE&from_currency="
                + currencyFrom + "&to_currency=" + currencyTo + "&apikey=YOUR_ALPHAVANTAGE_API_KEY";
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new ExchangeRateListener(listener),
                new ExchangeRateListener(listener));
        sendRequest(stringRequest);
    }

    /**
     * The body is copied into a new JSONObject before reading. The rate is the "5. Exchange Rate"
     * string inside the "Realtime Currency Exchange Rate" object, returned as raw text without
     * parsing it as a number.
     */
    private static void onResponse(OnFinished listener, JSONObject response) {
        Log.i(TAG, "response: " + response.toString());
        try {
            JSONObject realtimeExchangeRate = new JSONObject(response.toString())
                    .getJSONObject("Realtime Currency Exchange Rate");
            String exchangeRate = realtimeExchangeRate.getString("5. Exchange Rate");
            Log.i(TAG, "rate: " + exchangeRate);
            listener.onFinish(true, exchangeRate);
        } catch (JSONException e) {
            Log.e(TAG, "error: " + e.getMessage());
            listener.onFinish(false, "1.0");
        }
    }

    private static void onError(OnFinished listener, VolleyError error) {
        VolleyLog.d(TAG, "error: " + error.getMessage());
        listener.onFinish(false,  "1.0");
    }

    public interface OnFinished {
        void onFinish(Boolean success, String rate);
    }

}
