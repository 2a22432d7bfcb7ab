/*
 * Client for the licensing backend. insert records a store purchase for an email. search checks
 * whether an email holds a license and writes the result to local state through PurchaseManager.
 * refund posts a refund request for an email. Every call posts a JSON body to the licenses
 * endpoint plus a function name, and results go to OnFinishedListener as a success flag and a
 * server message.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import mic.app.gastosdiarios.utils.PurchaseManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLicense extends Services {

    private static final String TAG         = "REQUEST_LICENSE";
    private static final String URL         = "https://server.example/gastos-diarios-backend/request_licenses.php?function=";

    private final Context context;

    public RequestLicense(Context context) {
        this.context = context;
    }

    // Entry points used by the response and error listener classes.
    public static void handleRefundResponse(RequestLicense license, OnFinishedListener listener, JSONObject response) {
        license.onRefundResponse(listener, response);
    }

    public static void handleRefundError(VolleyError error) {
        onRefundError(error);
    }

    public static void handleInsertError(OnFinishedListener listener, VolleyError error) {
        onInsertError(listener, error);
    }

    public static void handleSearchResponse(RequestLicense license, OnFinishedListener listener, JSONObject response) {
        license.onSearchResponse(listener, response);
    }

    public static void handleInsertResponse(RequestLicense license, OnFinishedListener listener, JSONObject response) {
        license.onInsertResponse(listener, response);
    }

    public static void handleSearchError(OnFinishedListener listener, VolleyError error) {
        onSearchError(listener, error);
    }

    /**
     * Records a purchase by sending the store's order id and purchase token together with the
     * email. The listener gets the server's success flag and message.
     */
    public void insert(String email, String orderId,  String purchaseToken, OnFinishedListener listener) {
        Log.i(TAG, "insert()");
        final String url = URL + "insert";
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                url, getParamsInsert(email, orderId , purchaseToken),
                new LicenseResponseListener(this, listener, 0),
                new LicenseErrorListener(listener, 0));
        sendRequest(stringRequest);
    }

    /**
     * version is the string "3", while store (1) and apk_license (0) are put as numbers, so
     * purchases recorded here always carry apk_license 0.
     */
    private JSONObject getParamsInsert(String email, String orderId, String purchaseToken) {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("version", "3");
            params.put("order_id", orderId);
            params.put("token", purchaseToken);
            params.put("store", 1);
            params.put("apk_license", 0);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: " + e.getMessage());
        }
        return params;
    }

    private void onInsertResponse(OnFinishedListener listener, JSONObject response) {
        listener.finish(success(response), getString("message", response));
        Log.i(TAG, response.toString());
    }

    /**
     * The listener receives Volley's raw message, which can be null. Only the Log.e call is
     * guarded against that.
     */
    private static void onInsertError(OnFinishedListener listener, VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());
        listener.finish(false, error.getMessage());
    }

    /**
     * Sends the same email-and-version body as search, but to the refund function.
     */
    public void refund(String email, OnFinishedListener listener) {
        Log.i(TAG, "refund()");
        final String url = URL + "refund";
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                url, getParamsSearch(email),
                new LicenseResponseListener(this, listener, 1),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRefundError(error);
                    }
                });
        sendRequest(stringRequest);
    }

    private void onRefundResponse(OnFinishedListener listener, JSONObject response) {
        Log.i(TAG, response.toString());
        listener.finish(success(response), getString("message", response));
    }

    private static void onRefundError(final VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());
    }

    /**
     * Checks the license for an email. On success the local PurchaseManager state is rewritten
     * before the listener is called.
     */
    public void search(String email, OnFinishedListener listener) {
        Log.i(TAG, "search()");
        final String url = URL + "search";
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                url, getParamsSearch(email),
                new LicenseResponseListener(this, listener, 2),
                new LicenseErrorListener(listener, 1));
        sendRequest(stringRequest);
    }

    /**
     * Body is {"email": email, "version": "3"}. It is shared by search and refund.
     */
    private JSONObject getParamsSearch(String email) {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("version", "3");
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get params: " + e.getMessage());
        }
        return params;
    }

    /**
     * After a successful call, the stored license is overwritten even when no record is found. The
     * listener's flag is found(), so false with an empty message means "no license" rather than a
     * failed request.
     */
    private void onSearchResponse(OnFinishedListener listener, JSONObject response) {
        if (success(response)) {
            updateLicense(response);
            listener.finish(found(response), "");
        } else {
            listener.finish(false, getString("message", response));
        }
    }

    private static void onSearchError(OnFinishedListener listener, VolleyError error) {
        VolleyLog.d(TAG, error.getMessage());
        if (error.getMessage() != null)
            Log.e(TAG, error.getMessage());
        listener.finish(false, error.getMessage());
    }

    /**
     * Returns an empty object when "record" is missing or is not an object.
     */
    private JSONObject getRecord(JSONObject response) {
        JSONObject json = new JSONObject();
        try {
            json = response.getJSONObject("record");
        } catch (JSONException e) {
            Log.e(TAG, "getRecord(): ", e);
        }
        return  json;
    }

    /**
     * When found, order_id and apk_license come from the record. Otherwise the order id becomes
     * empty and the license flag false. Exactly one of the APK and in-app flags ends up true:
     * apk_license "1" sets APK true and in-app false. Any other value, including the not-found
     * default "0", sets in-app true.
     */
    private void updateLicense(JSONObject response) {
        String orderId = "";
        String apk = "0";
        if (found(response)) {
            final JSONObject record = getRecord(response);
            orderId = getString("order_id", record);
            apk = getString("apk_license", record);
        }
        final PurchaseManager manager = new PurchaseManager(context);
        manager.setOrderId(orderId);
        manager.setLicense(found(response));
        if (apk.equals("1")) {
            manager.setApkLicense(true);
            manager.setInAppLicense(false);
        } else {
            manager.setApkLicense(false);
            manager.setInAppLicense(true);
        }
    }

    public interface OnFinishedListener {
        void finish(boolean success, String message);
    }

}
