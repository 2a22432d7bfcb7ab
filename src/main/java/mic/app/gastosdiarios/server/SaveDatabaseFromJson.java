/*
 * Runs the save on a new worker thread through SaveDatabaseRunnable. runSaveProcess calls save,
 * then posts a SaveDatabaseRunnable to the main looper. The saved flag is written on the worker
 * and read in notifyProcessEnd after that post, so it tells the main thread whether the restore
 * went through.
 */
package mic.app.gastosdiarios.server;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.files.Database;

/**
 * Writes a server backup (the "content" of the restore answer, as CreateJsonBackup built it) over
 * the tables of the database, off the main thread, then ends on the main thread.
 */
public class SaveDatabaseFromJson extends Services {

    private final Context context;
    private final JSONObject response;
    private final DialogLoading dialogLoading;
    /**
     * False until the transaction is marked successful, and never reset.
     */
    private boolean saved;

    public SaveDatabaseFromJson(Context context, JSONObject response, DialogLoading dialogLoading) {
        this.context = context;
        this.response = response;
        this.dialogLoading = dialogLoading;
    }

    public void execute(OnProcessEnd onProcessEnd) {
        Executors.newSingleThreadExecutor().execute(new SaveDatabaseRunnable(this, onProcessEnd, 0));
    }

    static void runSaveProcess(SaveDatabaseFromJson database, OnProcessEnd onProcessEnd) {
        database.save();
        // The ending is posted to the main looper because onEnd and the dialog update touch the
        // UI.
        new Handler(Looper.getMainLooper()).post(new SaveDatabaseRunnable(database, onProcessEnd, 1));
    }

    /**
     * Only a saved backup ends the process; otherwise the loading dialog shows the error.
     */
    static void notifyProcessEnd(SaveDatabaseFromJson database, OnProcessEnd onProcessEnd) {
        if (database.saved) onProcessEnd.onEnd();
        else database.dialogLoading.setMessage(database.context.getString(R.string.message_error_try_again));
    }

    /**
     * All tables are replaced in one transaction, so a bad answer leaves the database as it was.
     */
    private void save() {
        Log.i(TAG, "SaveDatabaseFromJson.save()");
        JSONObject content = getObjectContent(response);
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : CreateJsonBackup.TABLES) {
                // A table missing from the content throws before its delete runs, so the whole
                // transaction rolls back.
                JSONArray rows = content.getJSONArray(table);
                db.delete(table, null, null);
                for (int i = 0; i < rows.length(); i++)
                    db.insertOrThrow(table, null, getValues(rows.getJSONObject(i)));
            }
            db.setTransactionSuccessful();
            // Set only after every table was written, and after the transaction was marked
            // successful.
            saved = true;
        } catch (JSONException | SQLException e) {
            captureException("save()", e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back every delete and insert.
            db.endTransaction();
        }
    }

    /**
     * Turns JSON values back into column values: NULL becomes putNull, Integer and Long become
     * long, other numbers become double, and anything else becomes its text. For example
     * {"id":3,"amount":12.5} gives id 3 as a long and amount 12.5 as a double.
     */
    private static ContentValues getValues(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = row.get(key);
            if (value == JSONObject.NULL) values.putNull(key);
            else if (value instanceof Integer || value instanceof Long) values.put(key, ((Number) value).longValue());
            else if (value instanceof Number) values.put(key, ((Number) value).doubleValue());
            else values.put(key, value.toString());
        }
        return values;
    }
}
