package mic.app.gastosdiarios.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import mic.app.gastosdiarios.files.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body of ServerDailyExpenses4.requestSendDatabase: every table of the database, each as
 * an array of its rows (column name to value).
 */
public class CreateJsonDatabase {

    private static final String TAG = "CREATE_JSON_DATABASE";

    private final Context context;

    public CreateJsonDatabase(Context context) {
        this.context = context;
    }

    private JSONArray getRows(SQLiteDatabase db, String table) throws JSONException {
        JSONArray rows = new JSONArray();
        Cursor cursor = db.query(table, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
            }
            rows.put(row);
        }
        cursor.close();
        return rows;
    }

    private JSONObject getTables() throws JSONException {
        JSONObject tables = new JSONObject();
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'table\\_%' ESCAPE '\\'", null);
        while (cursor.moveToNext()) {
            String table = cursor.getString(0);
            tables.put(table, getRows(db, table));
        }
        cursor.close();
        return tables;
    }

    /**
     * Same envelope as the login request; type 1 is a whole database of this app.
     */
    public JSONObject getParamsDatabase(int subscription, int type, String fkUser) {
        JSONObject params = new JSONObject();
        try {
            params.put("type_request", "json_database");
            params.put("server", "MAIN");
            params.put("set", "database");
            params.put("fk_subscription", subscription);
            params.put("fk_user", fkUser);
            params.put("type", type);
            params.put("database", getTables());
        } catch (JSONException e) {
            Log.e(TAG, "getParamsDatabase(): " + e.getMessage());
        }
        return params;
    }
}
