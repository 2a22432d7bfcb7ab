/*
 * Seeds three movements on 10 December 2024 and opens the calendar dialog on a January 2025 date.
 * It steps back one month and checks the income, expense and balance shown in that day's cell. It
 * then checks the date string handed back when the day is tapped and OK is pressed.
 */
package mic.app.gastosdiarios.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

@RunWith(RobolectricTestRunner.class)
public class DialogCalendarTest {

    /**
     * Written by the selection callback given to init; the final assertion expects the dd/MM/yyyy
     * form.
     */
    private String date;

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void monthChangeShowsThatMonthsDayTotals() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // All three rows fall on 10/12/2024; only the amount, sign and transfer flag vary between
        // them.
        String insert = "INSERT INTO table_movements (amount, sign, day, month, year, transfer) VALUES (?, ?, 10, 12, 2024, ?)";
        SQLiteDatabase db = new Database(activity).getWritableDatabase();
        db.execSQL(insert, new Object[]{100, "+", 0});
        db.execSQL(insert, new Object[]{40, "-", 0});
        // A transfer row, so its 500 must not reach the cell totals.
        db.execSQL(insert, new Object[]{500, "-", 1});
        DialogCalendar calendar = DialogCalendar.init(activity, "15/01/2025", selected -> date = selected);
        calendar.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        View view = calendar.requireDialog().getWindow().getDecorView();

        assertEquals("January 2025", text(view, R.id.textMonth));
        view.findViewById(R.id.buttonPrevious).performClick();
        assertEquals("December 2024", text(view, R.id.textMonth));
        // 1 December 2024 is a Sunday, the first cell; transfers are left out
        View cell = ((ViewGroup) view.findViewById(R.id.layoutCells)).getChildAt(9);
        // The balance is 100 income minus 40 expense, which is 60.
        assertEquals("10 100 40 60", text(cell, R.id.textDay) + " " + text(cell, R.id.textIncome) + " "
                + text(cell, R.id.textExpense) + " " + text(cell, R.id.textBalance));

        cell.performClick();
        view.findViewById(R.id.buttonOk).performClick();
        assertEquals("10/12/2024", date);
    }
}
