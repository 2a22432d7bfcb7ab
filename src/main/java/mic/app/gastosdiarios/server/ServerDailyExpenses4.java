/*
 * Sends JSON POST requests with Volley to one endpoint for two operations: logging a user in and
 * uploading the database. requestSearchUser builds a login envelope, and a successful reply stores
 * the session token in shared preferences and returns the first subscription key.
 * requestSendDatabase reads that stored token into an x-token header, so it depends on an earlier
 * successful login. The parsing helpers return false, an empty string or an empty JSON value when
 * a field is missing or malformed instead of throwing. Results come back through two callback
 * interfaces whose first boolean says whether the HTTP exchange itself worked.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDailyExpenses4 {

    /**
     * message is "subscription: N" on success, otherwise the server or Volley message.
     */
    public interface OnResponseServer {
        void onResponse(boolean status, String message);
    }

    /**
     * exists comes from the "found" field, and message carries the subscription key on success or
     * the error text otherwise.
     */
    public interface OnResponseUser {
        void onResponse(boolean volleyStatus, boolean exists, String message);
    }

    private static final String TAG = "SERVER_DE4";
    public static final String ROOT = "https://api.example/api_2.0/request.php";

    private final SharedPreferences preferences;
    private final Context context;

    public ServerDailyExpenses4(Context context) {
        this.context = context;
        Functions functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Headers for authenticated calls, using the token that handleSearchUserResponse saved.
     */
    private Map<String, String> getHeaders() {
        String token = preferences.getString("token", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-token", token);
        return headers;
    }

    /**
     * On JSONException the error is logged and the partly filled object is still returned.
     */
    private JSONObject getJsonUser(String user, String password, int type) {
        JSONObject jsonUser = new JSONObject();
        try {
            jsonUser.put("table", "user_accounts");
            jsonUser.put("email", user);
            jsonUser.put("password", password);
            jsonUser.put("service", type);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonUSer(): " + e.getMessage());
        }
        return jsonUser;
    }

    private String getMessage(JSONObject response) {
        try {
            if (response.has("message") && !response.isNull("message")) {
                return response.getString("message");
            }
        } catch (JSONException e) {
            Log.e(TAG, "getMessage(): " + e.getMessage());
        }
        return "";
    }

    /**
     * Login envelope with fixed request fields, the user object nested under "user" and an empty
     * "device" object.
     */
    private JSONObject getParamsLogin(String user, String password, int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("type_request", "json_login");
            params.put("server", "MAIN");
            params.put("get", "login");
            params.put("user", getJsonUser(user, password, type));
            params.put("device", new JSONObject());
        } catch (JSONException e) {
            Log.e(TAG, "getParamsLogin() " + e.getMessage());
        }
        return params;
    }

    /**
     * Returns the value only when the key is present and not JSON null, otherwise "".
     */
    private String getString(JSONObject response, String key) {
        try {
            if (response.has(key) && !response.isNull(key)) {
                return response.getString(key);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getString(): " + e.getMessage());
        }
        return "";
    }

    /**
     * Example:
     * {"status":1,"found":1,"token":"t","data":{"subscription":[{"pk_subscription":"7"}]}} stores
     * t and calls onResponse(true, true, "7"). Without data, each helper falls back and the key
     * becomes "". A failed status still reports true for the transport.
     */
    private void handleSearchUserResponse(OnResponseUser processEnded, JSONObject response) {
        // The response carries the session token, so only its message is logged
        Log.i(TAG, "response: "+ getMessage(response));
        if (success(response)) {
            String token = getToken(response);
            JSONObject data = getData(response);
            JSONArray subscription = getSubscription(data);
            String fkSubscription = getPkSubscription(subscription);
            preferences.edit().putString("token", token).apply();
            processEnded.onResponse(true, found(response), fkSubscription);
        } else {
            processEnded.onResponse(true, false, getMessage(response));
        }
    }

    /**
     * The Volley message may be null, and it is passed on unchanged.
     */
    private static void handleSearchUserError(OnResponseUser processEnded, VolleyError error) {
        if (error.getMessage() != null) {
            Log.e(TAG, error.getMessage());
        }
        processEnded.onResponse(false, false, error.getMessage());
    }

    /**
     * The full response is logged here; for example subscription 3 reports "subscription: 3". Both
     * branches report a working transport.
     */
    private void handleSendDatabaseResponse(OnResponseServer processEnded, int subscription, JSONObject response) {
        Log.i(TAG, "response: "+ response);
        if (success(response)) {
            processEnded.onResponse(true, "subscription: "+ subscription);
        } else {
            processEnded.onResponse(true, getMessage(response));
        }
    }

    /**
     * Any NullPointerException raised in the try leads to a second callback with an empty message.
     */
    private static void handleSendDatabaseError(OnResponseServer processEnded, VolleyError error) {
        try {
            if (error.getMessage() != null) {
                Log.e(TAG, error.getMessage());
            }
            processEnded.onResponse(false, error.getMessage());
        } catch (NullPointerException e) {
            processEnded.onResponse(false, "");
        }
    }

    /**
     * Replaces Volley's default policy with a 0 ms initial timeout plus the default retry count
     * and backoff multiplier, then queues the request on the queue held by the AppController
     * singleton.
     */
    private void sendRequest(JsonObjectRequest request) {
        // Set the retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Only status 1 counts as success; a missing or unreadable status is logged and treated as
     * failure.
     */
    private boolean success(JSONObject response) {
        boolean status = false;
        try {
            status = response.getInt("status") == 1;
        } catch (JSONException e) {
            Log.e(TAG, "success(): "+ e.getMessage());
        }
        return status;
    }

    /**
     * Writes the bytes to fileName in the temporary folder and replaces any existing file; an
     * IOException is logged, not rethrown.
     */
    private void writeToFile(String fileName, byte[] response) {
        Log.i(TAG, "writeToFile()");
        try {
            FileManager fileManager = new FileManager(context);
            File outputDir = fileManager.getFolderTemporary();
            File outputFile = new File(outputDir, fileName);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(response);
            outputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "writeToFile(): "+ e.getMessage());
        }
    }

    /**
     * Only found equal to 1 means the user exists; a missing field yields false.
     */
    public boolean found(JSONObject response) {
        boolean found = false;
        try {
            found = response.getInt("found") == 1;
        } catch (JSONException e) {
            Log.e(TAG, "found(): "+ e.getMessage());
        }
        return found;
    }

    /**
     * Returns an empty object when data is absent or null, so the subscription lookup can still
     * run and end in "".
     */
    public JSONObject getData(JSONObject response) {
        try {
            if (response.has("data") && !response.isNull("data")) {
                return response.getJSONObject("data");
            }
        } catch (JSONException ignored) {}
        return new JSONObject();
    }

    /**
     * Reads only the first subscription; an empty array makes getJSONObject(0) throw, giving "".
     */
    public String getPkSubscription(JSONArray response) {
        try {
            return getString(response.getJSONObject(0), "pk_subscription");
        } catch (JSONException e) {
            Log.e(TAG, "getFkSubscription(): " + e.getMessage());
            return "";
        }
    }

    /**
     * A missing "subscription" key yields an empty array rather than null.
     */
    public JSONArray getSubscription(JSONObject response) {
        try {
            return response.getJSONArray("subscription");
        } catch (JSONException e) {
            Log.e(TAG, "getSubscription(): " + e.getMessage());
            return new JSONArray();
        }
    }

    public String getToken(JSONObject response) {
        try {
            if (response.has("token") && !response.isNull("token")) {
                return response.getString("token");
            }
        } catch (JSONException e) {
            Log.e(TAG, "getToken(): "+ e.getMessage());
        }
        return "";
    }

    /**
     * getHeaders is not overridden here, so the login goes out without the stored token.
     */
    public void requestSearchUser(String user, String password, int type, final OnResponseUser processEnded) {
        Log.i(TAG, "requestSearchUser()");

        JSONObject params = getParamsLogin(user, password, type);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ROOT, params, (response) -> {
            handleSearchUserResponse(processEnded, response);
        }, error -> {
            handleSearchUserError(processEnded, error);
        });

        sendRequest(request);
    }

    /**
     * The headers map is built at call time, so the request uses whichever token is stored at that
     * moment; the anonymous subclass returns that map.
     */
    public void requestSendDatabase(int subscription, String fkUser, final OnResponseServer processEnded) {
        Log.i(TAG, "requestSendDatabase()");

        JSONObject params = new CreateJsonDatabase(context).getParamsDatabase(subscription, 1, fkUser);
        Map<String, String> headers = getHeaders();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ROOT, params, (response) -> {
            handleSendDatabaseResponse(processEnded, subscription, response);
        }, error -> {
            handleSendDatabaseError(processEnded, error);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        sendRequest(request);
    }
}
