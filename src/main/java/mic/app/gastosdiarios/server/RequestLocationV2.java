/*
 * Asks a location web service for the caller's city and country, and returns the city name and the
 * three-letter country code, both upper-cased, through OnFinished. As with the exchange-rate
 * request, the constructor sends the request. A single LocationListener type is passed for both
 * the success and the error callback. On any failure the listener gets false with empty strings.
 */
package mic.app.gastosdiarios.server;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLocationV2 extends Services {

    private static final String TAG         = "REQUEST_LOCATION";
    private static final String URL_API     = "https://api.ipbase.com/v2/info?apikey=YOUR_IPBASE_API_KEY";

    public static void handleResponse(OnFinished listener, JSONObject response) {
        onResponse(listener, response);
    }

    public static void handleError(OnFinished listener, VolleyError error) {
        onError(listener, error);
    }

    public RequestLocationV2(OnFinished listener) {
        Log.i(TAG, "RequestLocationV2()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                URL_API, null,
                new LocationListener(listener),
                new LocationListener(listener));
        sendRequest(stringRequest);
    }

    /**
     * Reads data.location.country.alpha3 and data.location.city.name. If any level is missing, the
     * JSONException path reports false with empty city and code. toUpperCase uses the device's
     * default locale.
     */
    private static void onResponse(OnFinished listener, JSONObject response) {
        try {
            JSONObject location = response.getJSONObject("data").getJSONObject("location");
            JSONObject country = location.getJSONObject("country");
            JSONObject city = location.getJSONObject("city");
            String cc = country.getString("alpha3");
            listener.onFinish(true, city.getString("name").toUpperCase(), cc.toUpperCase());
        } catch (JSONException e) {
            Log.e(TAG, "catch -> RequestLocationV2(): " + e.getMessage());
            listener.onFinish(false, "", "");
        }
    }

    private static void onError(OnFinished listener, VolleyError error) {
        Log.e(TAG, "error -> RequestLocationV2(): " + error.getMessage());
        listener.onFinish(false, "", "");
    }

    public interface OnFinished {
        void onFinish(boolean success, String city, String countryCode);
    }

}
