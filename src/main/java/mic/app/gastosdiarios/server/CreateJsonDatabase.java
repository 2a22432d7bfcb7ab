package mic.app.gastosdiarios.server;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body of ServerDailyExpenses4.requestSendDatabase: the tables of the database as a
 * backup holds them.
 */
public class CreateJsonDatabase {

    private static final String TAG = "CREATE_JSON_DATABASE";

    private final Context context;

    public CreateJsonDatabase(Context context) {
        this.context = context;
    }

    /**
     * Same envelope as the login request; type 1 is a whole database of this app.
     */
    public JSONObject getParamsDatabase(int subscription, int type, String fkUser) {
        JSONObject params = new JSONObject();
        // A JSONException skips the remaining fields; the params are returned as far as they were
        // filled.
        try {
            params.put("type_request", "json_database");
            params.put("server", "MAIN");
            params.put("set", "database");
            params.put("fk_subscription", subscription);
            params.put("fk_user", fkUser);
            params.put("type", type);
            // Read at call time, so the request holds the database as it is now.
            params.put("database", CreateJsonBackup.getTables(context));
        } catch (JSONException e) {
            Log.e(TAG, "getParamsDatabase(): " + e.getMessage());
        }
        return params;
    }
}
