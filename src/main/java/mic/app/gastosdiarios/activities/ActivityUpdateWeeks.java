/*
 * Recomputes the week column of table_movements with Functions.getWeekInteger. It does this
 * synchronously inside onCreate, before the screen can be used. It then opens main if asked to,
 * and always finishes itself. The work is done per distinct date, not per row, so each date's week
 * is computed once and written to all movements sharing that date.
 */
package mic.app.gastosdiarios.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Opened once by ActivitySplash: renumbers the week of every movement with the current rule,
 * then opens main when asked to.
 */
public class ActivityUpdateWeeks extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_UPDATE_WEEKS";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textMessage = new TextView(this);
        textMessage.setText(R.string.message_update_weeks);
        setContentView(textMessage);

        updateWeeks();

        // Main opens only when the caller set this extra. Otherwise the activity just closes and
        // returns to whatever started it.
        if (getIntent().getBooleanExtra("start_activity_main", false)) {
            Intent intent = new Intent(this, ActivityMain.class);
            // If main is already running in the task, the activities above it are closed instead
            // of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void updateWeeks() {
        Functions functions = new Functions(this);
        SQLiteDatabase db = new Database(this).getWritableDatabase();
        int count = 0;
        // DISTINCT collapses the dates: three movements on one date give one week computation and
        // one update. The count adds the rows each update changed, so it counts movements, not
        // dates.
        try (Cursor cursor = db.rawQuery("SELECT DISTINCT date FROM table_movements", null)) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                ContentValues values = new ContentValues();
                values.put("week", functions.getWeekInteger(date));
                count += db.update("table_movements", values, "date = ?", new String[]{date});
            }
        }
        Log.i(TAG, "updateWeeks(): " + count + " movements");
    }
}
