/*
 * Shared helpers and constants for the server package: JSON key and backup-file name constants,
 * the callback interfaces the listener classes implement, and methods that add Volley requests to
 * the application-wide queue from AppController. The JSON accessors never throw. Each catches
 * JSONException, logs it under the SERVER_RESPONSE tag and returns a neutral default (false, empty
 * string, empty array or object), so callers cannot tell a missing field from a real false or
 * empty value. writeToFile saves raw bytes into FileManager's temporary folder.
 */
package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import mic.app.gastosdiarios.AppController;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.models.ModelFileBackup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

    public static final String TAG = "SERVER_RESPONSE";

    public static final int UPLOAD_FILE = 0;
    public static final int GET_FILE_LIST = 2;
    public static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    public static final int SEND_EMAIL_PASSWORD = 4;
    public static final int SEND_EMAIL_FILE = 5;

    /** App settings backup filename */
    public static final String BACKUP_PREFERENCES = "backup_preferences";
    /** Backup cardviews filename */
    public static final String BACKUP_CARDVIEWS = "backup_cardviews";
    /** Backup accounts filename */
    public static final String BACKUP_ACCOUNTS = "backup_accounts";
    /** Backup currencies filename */
    public static final String BACKUP_CURRENCIES = "backup_currencies";
    /** Backup categories filename */
    public static final String BACKUP_CATEGORIES = "backup_categories";
    /** Backup movements filename */
    public static final String BACKUP_MOVEMENTS = "backup_movements";
    /** Backup automatics movements filename */
    public static final String BACKUP_AUTOMATICS = "backup_automatics";
    /** Backup budgets filename */
    public static final String BACKUP_BUDGETS = "backup_budgets";
    /** Backup extras filename */
    public static final String BACKUP_EXTRAS = "backup_extras";

    // KEYS
    public static final String KEY_NAME = "name";
    /**
     * Distinct from KEY_NAME: the JSON key is "key_name", not "name".
     */
    public static final String KEY_NAME2 = "key_name";

    public static final String KEY_ID_USER = "id_user";
    public static final String KEY_ID_ACCOUNT = "id_account";
    public static final String KEY_ID_CATEGORY = "id_category";
    public static final String KEY_ID_OPERATION = "id_operation";
    public static final String KEY_ID_EXTRA = "id_extra";
    public static final String KEY_ID_BACKUP = "id_backup";

    public static final String KEY_ICON = "icon_name";

    public static final String KEY_POSITIVE = "positive_limit";
    public static final String KEY_NEGATIVE = "negative_limit";

    public static final String KEY_SHOW = "show_card";

    public static final String KEY_DATE = "date_record";
    public static final String KEY_TIME = "time_record";
    public static final String KEY_DATE_CREATION = "date_creation";

    public static final String KEY_DATE_INITIAL = "initial_date";
    public static final String KEY_DATE_FINAL = "final_date";
    public static final String KEY_DATE_NEXT = "next_date";

    public static final String KEY_CODE = "operation_code";
    public static final String KEY_REPEAT = "repeat_number";
    public static final String KEY_AUTOMATIC = "automatic";
    public static final String KEY_EACH = "each_number";

    public static final String KEY_BALANCE_FINAL = "final_balance";

    public static final String KEY_CREATED_IN = "created_in";

    /**
     * Logs only e.getMessage(), so the stack trace is dropped; found() below passes the exception
     * itself to Log.e and keeps it.
     */
    public static void captureException(String text, Exception e) {
        Log.e(TAG, text + ": " + e.getMessage());
    }

    /**
     * success is a boxed Boolean, so an implementation receives whatever the caller passes,
     * including null.
     */
    public interface OnFinished {
        void onFinish(Boolean success, String message);
    }

    public interface OnBackupFinished {
        void onFinish(Boolean success, String message, List<ModelFileBackup> backupList);
    }

    public interface OnDownloadFinished {
        void onFinish(Boolean success, String message, JSONObject backup);
    }

    /**
     * Argument-free signal that a process has ended, used by the ServerBackups and
     * SaveDatabaseFromJson flows.
     */
    public interface OnProcessEnd {
        void onEnd();
    }

    /**
     * All three overloads add to the same AppController queue; they differ only in parameter type
     * so that each Volley request class is accepted.
     */
    public void sendRequest(VolleyMultipartRequest jsonObjReq) {
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void sendRequest(JsonObjectRequest jsonObjReq) {
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    public void sendRequest(ImageRequest request) {
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * True only when "status" reads as the integer 1. For example {"status":2} gives false, and a
     * missing key also gives false.
     */
    public boolean status(JSONObject object) {
        try {
            return object.getInt("status") == 1;
        } catch (JSONException e) {
            captureException("status(): ", e);
            return false;
        }
    }

    /**
     * A missing "found" key yields false, the same as a server answer of false.
     */
    public boolean found(JSONObject object) {
        try {
            return object.getBoolean("found");
        } catch (JSONException e) {
            Log.e(TAG, "found(): ", e);
            return false;
        }
    }

    /**
     * The same pattern for "success": an absent or unparseable value is reported as failure.
     */
    public boolean success(JSONObject object) {
        try {
            return object.getBoolean("success");
        } catch (JSONException e) {
            captureException("success(): ", e);
            return false;
        }
    }

    /**
     * Returns "" when the key is missing, so an absent field cannot be told apart from an empty
     * one.
     */
    public String getString(String key, JSONObject object) {
        try {
            return object.getString(key);
        } catch (JSONException e) {
            captureException("getString(): ", e);
            return "";
        }
    }

    /**
     * Reads "content" as an array; on failure an empty JSONArray lets callers loop zero times
     * without a null check.
     */
    public JSONArray getArrayContent(JSONObject object) {
        try {
            return object.getJSONArray("content");
        } catch (JSONException e) {
            captureException("getContent(): ", e);
            return new JSONArray();
        }
    }

    /**
     * Object variant of the same "content" read. Both variants log under the same getContent()
     * label.
     */
    public JSONObject getObjectContent(JSONObject object) {
        try {
            return object.getJSONObject("content");
        } catch (JSONException e) {
            captureException("getContent(): ", e);
            return new JSONObject();
        }
    }

    /**
     * An out-of-range position or a non-object element returns an empty JSONObject rather than
     * throwing; position 5 in a 3-element array is one example.
     */
    public JSONObject getJSON(int position, JSONArray array) {
        try {
            return array.getJSONObject(position);
        } catch (JSONException e) {
            captureException("getJSON(): ", e);
            return new JSONObject();
        }
    }

    /**
     * A put failure is logged with its key and value and otherwise ignored.
     */
    public void insert(String key, String value, JSONObject object) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            String text = "Failed to insert: " + value + " in key: " + key;
            captureException(text, e);
        }
    }

    /**
     * FileOutputStream replaces any existing file of that name. An IOException is logged, not
     * rethrown, so the caller gets no sign of failure.
     */
    public void writeToFile(Context context, String name, byte[] data) {
        Log.i(TAG, "writeToFile()");
        try {
            FileManager fileManager = new FileManager(context);
            File file = new File(fileManager.getFolderTemporary(), name);

            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(data);
            }
        } catch (IOException e) {
            captureException("File write failed: ", e);
        }
    }
}
