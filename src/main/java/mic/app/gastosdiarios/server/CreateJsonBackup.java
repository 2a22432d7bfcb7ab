package mic.app.gastosdiarios.server;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mic.app.gastosdiarios.files.Database;

/**
 * Builds the content of a server backup: each table of {@link #TABLES} as an array of rows, each
 * row an object of its columns.
 */
public class CreateJsonBackup {

    /**
     * The tables a backup holds; SaveDatabaseFromJson writes back the same ones.
     */
    static final String[] TABLES = {"table_accounts", "table_categories", "table_movements",
            "table_automatics", "table_budgets", "table_cardviews", "table_currencies"};

    private final Context context;

    public CreateJsonBackup(Context context) {
        this.context = context;
    }

    public JSONObject getJsonDatabase(String idBackup) throws JSONException {
        // The same tables CreateJsonDatabase sends, plus the id that names this backup.
        JSONObject json = getTables(context);
        json.put("id_backup", idBackup);
        return json;
    }

    /**
     * Each table of {@link #TABLES} as an array of rows; also the database CreateJsonDatabase sends.
     */
    static JSONObject getTables(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        for (String table : TABLES) {
            JSONArray rows = new JSONArray();
            // Null columns select every column, so the row keys are the column names
            // SaveDatabaseFromJson inserts back.
            try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++)
                        row.put(cursor.getColumnName(i), getValue(cursor, i));
                    rows.put(row);
                }
            }
            json.put(table, rows);
        }
        return json;
    }

    /**
     * Keeps SQLite's storage types: integers as long, reals as double, and NULL as JSONObject.NULL
     * so the key stays in the row; text takes the string branch.
     */
    private static Object getValue(Cursor cursor, int column) {
        switch (cursor.getType(column)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(column);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(column);
            default:
                return cursor.getString(column);
        }
    }
}
