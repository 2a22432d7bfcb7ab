/*
 * Shows a progress dialog that cannot be cancelled, then empties each table in TABLES on a single
 * background thread. It then recreates the cash categories through Database and posts back to the
 * main thread, which shows a toast and dismisses the dialog. executeOnBackground builds and shows
 * a dialog, so it must be called on the main thread. progressDialog is the state it shares with
 * showResetResult, which needs it to close the dialog.
 */
package mic.app.gastosdiarios.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Deletes every row of the user's tables (the ones the details dialog counts) in the background,
 * then gives back the cash account with its categories, as a new user has it.
 */
public class ResetDatabase {

    private static final String TAG = "RESET_DATABASE";
    private static final String[] TABLES = {"table_movements", "table_categories",
            "table_automatics", "table_cardviews", "table_accounts", "table_budgets"};

    private final Context context;
    private ProgressDialog progressDialog;

    public ResetDatabase(Context context) {
        this.context = context;
    }

    public void executeOnBackground() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.database_reset));
        // Because the dialog cannot be cancelled, it stays up until showResetResult dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        Executors.newSingleThreadExecutor().execute(this::resetInBackground);
    }

    private void resetInBackground() {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        for (String table : TABLES) {
            Log.i(TAG, "delete: " + table);
            // A null where clause and null arguments delete every row, while the table and its
            // columns remain.
            db.delete(table, null, null);
        }
        // This runs only after the loop has emptied every table, so the loop cannot wipe the
        // recreated categories.
        database.createCategories(context.getString(R.string.cash));
        // The toast and the dismiss touch views, so they are posted to the main looper instead of
        // running on the worker thread.
        new Handler(Looper.getMainLooper()).post(this::showResetResult);
    }

    private void showResetResult() {
        new Functions(context).toast(R.string.database_reset_done);
        progressDialog.dismiss();
    }
}
