/*
 * Client for the remote backup service. Each public method builds a JSON body, posts it with a
 * Volley JsonObjectRequest to one function of a shared base endpoint, and reports the result
 * through a callback. The user email is read once from shared preferences when the object is
 * built, and searchUser, getList and insertUser send that copy. insert needs an id_user, which
 * insertUser and searchUser return on success. sendTables needs the id_backup that insert returns.
 * getList, restore and deleteAll work on backups that already exist.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  RequestBackups extends Services {

    /**
     * Every endpoint below is this base plus a function name in the query string. Only that name
     * differs between requests.
     */
    private static final String URL                 = "https://server.example/gastos-diarios-backend/request_backups.php?function=";
    private static final String SEARCH_USER         = URL + "search_user";
    private static final String INSERT_USER         = URL + "insert_user";
    private static final String INSERT_BACKUP       = URL + "insert_backup";
    private static final String INSERT_ALL_RECORDS  = URL + "insert_all_records";
    private static final String GET_BACKUPS_FROM_USER = URL + "get_backups_from_user";
    private static final String GET_ALL_RECORDS     = URL + "get_all_records";
    private static final String DELETE_BACKUPS      = URL + "delete_backups";

    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Snapshot taken in the constructor. A later change to the backup_email preference is not seen
     * until a new instance is created.
     */
    private final String email;

    public RequestBackups(Context context) {
        this.context = context;
        this.functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
        // When no backup_email preference is stored, the text_empty string resource is used in its
        // place.
        this.email = preferences.getString("backup_email", context.getString(R.string.text_empty));
    }

    // Entry points used by the response and error listener classes.
    public static void handleInsertUserError(OnFinished listener, VolleyError error) {
        onInsertUserError(listener, error);
    }

    public static void handleGetListResponse(RequestBackups backups, OnBackupFinished listener, JSONObject response) {
        backups.onGetListResponse(listener, response);
    }

    public static void handleDeleteAllError(OnFinished listener, VolleyError error) {
        onDeleteAllError(listener, error);
    }

    public static void handleSearchUserResponse(RequestBackups backups, OnFinished listener, JSONObject response) {
        backups.onSearchUserResponse(listener, response);
    }

    public static void handleSendTablesResponse(RequestBackups backups, OnFinished listener, JSONObject response) {
        backups.onSendTablesResponse(listener, response);
    }

    public static void handleRestoreError(OnDownloadFinished listener, VolleyError error) {
        onRestoreError(listener, error);
    }

    public static void handleInsertError(OnFinished listener, VolleyError error) {
        onInsertError(listener, error);
    }

    public static void handleSendTablesError(OnFinished listener, VolleyError error) {
        onSendTablesError(listener, error);
    }

    public static void handleSearchUserError(OnFinished listener, VolleyError error) {
        onSearchUserError(listener, error);
    }

    public static void handleGetListError(OnBackupFinished listener, VolleyError error) {
        onGetListError(listener, error);
    }

    public static void handleInsertUserResponse(RequestBackups backups, OnFinished listener, JSONObject response) {
        backups.onInsertUserResponse(listener, response);
    }

    public static void handleInsertResponse(RequestBackups backups, OnFinished listener, JSONObject response) {
        backups.onInsertResponse(listener, response);
    }

    public static void handleRestoreResponse(RequestBackups backups, OnDownloadFinished listener, JSONObject response) {
        backups.onRestoreResponse(listener, response);
    }

    public static void handleDeleteAllResponse(RequestBackups backups, OnFinished listener, JSONObject response) {
        backups.onDeleteAllResponse(listener, response);
    }

    /**
     * Deletes every listed backup in a single request. The listener gets a localized confirmation
     * on success or the server's message on failure.
     */
    public void deleteAll(List<ModelFileBackup> backups, OnFinished listener) {
        Log.i("SERVER_RESPONSE", "deleteBackups()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                DELETE_BACKUPS, getParamsDeleteAll(backups),
                new BackupResponseListener(this, listener, 2),
                new BackupErrorListener(listener, 2));
        sendRequest(stringRequest);
    }

    /**
     * Builds {"content": [id, id, ...]} in list order, so an empty list gives an empty array. A
     * JSONException is only passed to captureException, and the partly built object is still
     * returned and sent.
     */
    private JSONObject getParamsDeleteAll(List<ModelFileBackup> backups) {
        final JSONObject params = new JSONObject();
        try {
            final JSONArray jsonArray = new JSONArray();
            for (ModelFileBackup backup : backups)
                jsonArray.put(backup.getIdBackup());
            params.put("content", jsonArray);
        } catch (JSONException e) {
            captureException("Failed to create json list: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * On failure, the server's message field is passed to the listener unchanged.
     */
    private void onDeleteAllResponse(OnFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        if (success(response))
            listener.onFinish(true, context.getString(R.string.message_deleted_backups));
        else
            listener.onFinish(false, getString("message", response));
    }

    /**
     * The listener text is the method name prefix plus Volley's message. When that message is
     * null, Java string concatenation yields "deleteBackups(): null".
     */
    private static void onDeleteAllError(OnFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "deleteBackups(): " + error.getMessage());
        listener.onFinish(false, "deleteBackups(): " + error.getMessage());
    }

    /**
     * Lists the backups stored for the current email. Unlike the other requests, it wires
     * anonymous Volley listeners straight to the private handlers.
     */
    public void getList(OnBackupFinished listener) {
        Log.i("SERVER_RESPONSE", "getList()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                GET_BACKUPS_FROM_USER, getParamsEmail(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onGetListResponse(listener, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetListError(listener, error);
            }
        });
        sendRequest(stringRequest);
    }

    /**
     * Body is {"email": email}. It is shared by getList and searchUser.
     */
    private JSONObject getParamsEmail() {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            captureException("Failed to get json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "getParamsEmail(): " + params);
        return params;
    }

    /**
     * Parsing is left to processList, which does not check the server's success flag.
     */
    private void onGetListResponse(OnBackupFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        processList(response, listener);
    }

    /**
     * On a network or HTTP error the list argument is null, so callers must check the flag before
     * using the list.
     */
    private static void onGetListError(OnBackupFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "getList(): " + error.getMessage());
        listener.onFinish(false, "getList(): " + error.getMessage(), null);
    }

    /**
     * Creates a backup record for idUser. On success the listener gets the new id_backup, which
     * sendTables then needs in order to upload the data.
     */
    public void insert(String idUser, boolean automatic, OnFinished listener) {
        Log.i("SERVER_RESPONSE", "insert()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                INSERT_BACKUP, getParamsInsertBackup(idUser, automatic),
                new BackupResponseListener(this, listener, 0),
                new BackupErrorListener(listener, 0));
        sendRequest(stringRequest);
    }

    /**
     * Fields are id_user, created_in fixed to "V3", automatic as "1" or "0", and message for
     * automatic backups only. For example, automatic=false yields three fields and no message. The
     * localized message is loaded even when it is not used.
     */
    private JSONObject getParamsInsertBackup(String idUser, boolean automatic) {
        final String message = context.getString(R.string.message_server_automatic_backup);
        final JSONObject json = new JSONObject();
        insert("id_user", idUser, json);
        insert("created_in", "V3", json);
        insert("automatic", automatic ? "1" : "0", json);
        if (automatic)
            insert("message", message, json);
        Log.i("SERVER_RESPONSE", "params: " + json);
        return json;
    }

    /**
     * On success the text argument of onFinish carries the new backup id, not a readable message.
     * On failure it carries the server's message.
     */
    private void onInsertResponse(OnFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        if (success(response)) {
            String idBackup = getString("id_backup", response);
            listener.onFinish(true, idBackup);
        } else {
            String message = getString("message", response);
            listener.onFinish(false, message);
        }
    }

    private static void onInsertError(OnFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "insert(): " + error.getMessage());
        listener.onFinish(false, "insert(): " + error.getMessage());
    }

    /**
     * Registers the current email as a user, together with license, app version and device
     * details. On success the listener gets the new id_user.
     */
    public void insertUser(OnFinished listener) {
        Log.i("SERVER_RESPONSE", "insertUser()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                INSERT_USER, getParamsInsertUser(),
                new BackupResponseListener(this, listener, 1),
                new BackupErrorListener(listener, 1));
        sendRequest(stringRequest);
    }

    /**
     * Marks the client as Android V3: android_v3 is "1", android_v2 and ios are "0", and only
     * version_v3 has a version name. license is "1" only when PurchaseManager reports a license.
     * Country code and city default to empty strings when the preferences are not set.
     */
    private JSONObject getParamsInsertUser() {
        final JSONObject params = new JSONObject();
        final PurchaseManager manager = new PurchaseManager(context);
        final String license = manager.isLicensed() ? "1" : "0";
        final String versionV2 = "0";
        final String versionV3 = "1";
        final String versionIos = "0";
        final String versionNameV2 = "";
        final String versionNameV3 = functions.getAppVersion();
        final String versionNameIos = "";
        try {
            params.put("email", email);
            params.put("password", "");
            params.put("license", license);
            params.put("android_v2", versionV2);
            params.put("android_v3", versionV3);
            params.put("ios", versionIos);
            params.put("version_v2", versionNameV2);
            params.put("version_v3", versionNameV3);
            params.put("version_ios", versionNameIos);
            params.put("country_code", preferences.getString("user_country_code", ""));
            params.put("city", preferences.getString("user_city", ""));
            // DEVICE is the device code name, MODEL the end-user model name, and VERSION.RELEASE
            // the user-visible Android version string.
            params.put("device_name", Build.DEVICE);
            params.put("device_model", Build.MODEL);
            params.put("device_os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            captureException("Failed to create json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    /**
     * Same shape as onInsertResponse: the new id_user on success, the server message otherwise.
     */
    private void onInsertUserResponse(OnFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "params: " + response);
        if (success(response)) {
            String id = getString("id_user", response);
            listener.onFinish(true, id);
        } else {
            String message = getString("message", response);
            listener.onFinish(false, message);
        }
    }

    private static void onInsertUserError(OnFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "insertUser(): " + error.getMessage());
        listener.onFinish(false, "insertUser(): " + error.getMessage());
    }

    /**
     * Downloads all records of one backup. The whole response object is handed to the listener,
     * which must parse the tables itself.
     */
    public void restore(String idBackup, OnDownloadFinished listener) {
        Log.i("SERVER_RESPONSE", "restore()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                GET_ALL_RECORDS, getParamsId(idBackup),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        onRestoreResponse(listener, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRestoreError(listener, error);
            }
        });
        sendRequest(stringRequest);
    }

    /**
     * Body is {"id_backup": idBackup}.
     */
    private JSONObject getParamsId(String idBackup) {
        final JSONObject json = new JSONObject();
        try {
            json.put("id_backup", idBackup);
        } catch (JSONException e) {
            captureException("Failed to get json user: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + json);
        return json;
    }

    /**
     * Passes the full response whatever success() says, so the listener gets a non-null object
     * even on a server-side failure. Only the Volley error path passes null.
     */
    private void onRestoreResponse(OnDownloadFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        listener.onFinish(success(response), getString("message", response), response);
    }

    private static void onRestoreError(OnDownloadFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "restore(): " + error.getMessage());
        listener.onFinish(false, "restore(): " + error.getMessage(), null);
    }

    /**
     * Looks up the user id registered for the current email.
     */
    public void searchUser(OnFinished listener) {
        Log.i("SERVER_RESPONSE", "searchUser()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                SEARCH_USER, getParamsEmail(),
                new BackupResponseListener(this, listener, 3),
                new BackupErrorListener(listener, 3));
        sendRequest(stringRequest);
    }

    /**
     * Only the first element of content is read. Content [] gives onFinish(false, ""), and
     * [{"id_user":"42"}, ...] gives onFinish(true, "42"). A false result therefore means either no
     * user, with an empty id, or a server failure, with its message.
     */
    private void onSearchUserResponse(OnFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        if (success(response)) {
            final JSONArray array = getArrayContent(response);
            String id = array.length() > 0 ? getString("id_user", getJSON(0, array)) : "";
            listener.onFinish(!id.isEmpty(), id);
        } else {
            String message = getString("message", response);
            listener.onFinish(false, message);
        }
    }

    private static void onSearchUserError(OnFinished listener, VolleyError error) {
        String msg = "searchUser(): " + error.getMessage();
        listener.onFinish(false, msg);
    }

    /**
     * Uploads the local database as JSON under an existing id_backup. On success the listener gets
     * the localized saved-backup message.
     */
    public void sendTables(String idBackup, OnFinished listener) {
        Log.i("SERVER_RESPONSE", "sendTables()");
        final JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST,
                INSERT_ALL_RECORDS, getParamsTables(idBackup),
                new BackupResponseListener(this, listener, 4),
                new BackupErrorListener(listener, 4));
        sendRequest(stringRequest);
    }

    /**
     * id_backup is added outside the try, so it is present even if building content throws.
     * CreateJsonBackup receives the same id for getJsonDatabase.
     */
    private JSONObject getParamsTables(String idBackup) {
        final JSONObject params = new JSONObject();
        insert("id_backup", idBackup, params);
        try {
            CreateJsonBackup createBackup = new CreateJsonBackup(context);
            JSONObject json = createBackup.getJsonDatabase(idBackup);
            params.put("content", json);
        } catch (JSONException e) {
            captureException("Failed to create json tables: ", e);
        }
        Log.i("SERVER_RESPONSE", "params: " + params);
        return params;
    }

    private void onSendTablesResponse(OnFinished listener, JSONObject response) {
        Log.i("SERVER_RESPONSE", "response: " + response);
        if (success(response)) {
            listener.onFinish(true, context.getString(R.string.message_saved_backup));
        } else {
            String message = getString("message", response);
            listener.onFinish(false, message);
        }
    }

    private static void onSendTablesError(OnFinished listener, VolleyError error) {
        VolleyLog.d("SERVER_RESPONSE", "sendTables(): " + error.getMessage());
        listener.onFinish(false, "sendTables(): " + error.getMessage());
    }

    /**
     * Turns each element of content into a ModelFileBackup from id_backup, date_creation and
     * created_in, keeping the server's order. The listener always gets true and an empty message,
     * and an empty array gives an empty list.
     */
    private void processList(JSONObject response, OnBackupFinished listener) {
        JSONArray array = getArrayContent(response);
        ArrayList<ModelFileBackup> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = getJSON(i, array);
            final String idBackup = getString("id_backup", json);
            final String date = getString("date_creation", json);
            final String version = getString("created_in", json);
            ModelFileBackup backup = new ModelFileBackup(idBackup, date, version);
            records.add(backup);
        }
        listener.onFinish(true, "", records);
    }

}
