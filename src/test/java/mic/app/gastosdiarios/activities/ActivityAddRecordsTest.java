/*
 * Robolectric tests for the screen that records expenses, incomes and transfers. Each test picks
 * the first page through the "pager_index" preference and drives the page's amount field,
 * calculator dialog and save button. It then reads table_movements straight from the database to
 * check the stored rows, and also checks the toast, the dialogs after a restore and the first-run
 * tour. Robolectric starts each test with a fresh application, so rows() sees only what that test
 * saved.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivityAddRecordsTest {

    /**
     * The same preferences file the app reads, so values written here steer the activity.
     */
    private final SharedPreferences preferences =
            new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityAddRecords open(int page) {
        return start(page).get();
    }

    private ActivityController<ActivityAddRecords> start(int page) {
        // Written before setup so the activity reads the starting page while it is created.
        preferences.edit().putInt("pager_index", page).apply();
        ActivityController<ActivityAddRecords> controller = Robolectric.buildActivity(ActivityAddRecords.class).setup();
        // Running the main looper lets posted work finish before the test reads views.
        idle();
        return controller;
    }

    private static View lastDialog(ActivityAddRecords activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Assumes the newest fragment is the dialog just opened; its decor view holds the dialog's
        // buttons.
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
    }

    // Types the amount with the page's calculator and saves with the page's own button
    private static void typeAndSave(ActivityAddRecords activity, int page, int... buttons) {
        // Page fragments are found by the tag "f" plus the page index; the tests pair page 0 with
        // income, 1 with expense and 2 with transfer.
        View view = activity.getSupportFragmentManager().findFragmentByTag("f" + page).requireView();
        view.findViewById(R.id.textAmount).performClick();
        idle();
        View calculator = lastDialog(activity);
        for (int button : buttons) {
            calculator.findViewById(button).performClick();
        }
        // OK closes the calculator; the looper run lets the typed amount reach the page before
        // save is pressed.
        calculator.findViewById(R.id.buttonOk).performClick();
        idle();
        view.findViewById(R.id.buttonSave).performClick();
    }

    private static String rows() {
        StringBuilder rows = new StringBuilder();
        Database database = new Database(RuntimeEnvironment.getApplication());
        // ORDER BY _id keeps rows in insert order, which the transfer test relies on to find the
        // taken-from row first.
        Cursor cursor = database.getReadableDatabase().rawQuery(
                "SELECT account, category, amount, sign, transfer, date, year FROM table_movements ORDER BY _id", null);
        while (cursor.moveToNext()) {
            // Each row becomes account|category|amount|sign|transfer|date|year; getDouble makes
            // 12.5 read as "12.5" and 300 as "300.0".
            rows.append(cursor.getString(0)).append('|').append(cursor.getString(1)).append('|')
                    .append(cursor.getDouble(2)).append('|').append(cursor.getString(3)).append('|')
                    .append(cursor.getInt(4)).append('|').append(cursor.getString(5)).append('|')
                    .append(cursor.getInt(6)).append('\n');
        }
        cursor.close();
        database.close();
        return rows.toString();
    }

    private String today() {
        return new Functions(RuntimeEnvironment.getApplication()).getDate();
    }

    @Test
    public void expensePageSavesTheMovement() {
        ActivityAddRecords activity = open(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        // Keys 1, 2, point and 5 type 12.5; the row is expected under the first expense category
        // with sign "-" and transfer flag 0.
        typeAndSave(activity, 1, R.id.button1, R.id.button2, R.id.buttonPoint, R.id.button5);
        String[] categories = activity.getResources().getStringArray(R.array.categories_expense);
        // substring(6) of "dd/MM/yyyy" is the year, which is expected in the year column.
        assertEquals(activity.getString(R.string.cash) + "|" + categories[0] + "|12.5|-|0|" + today() + "|"
                + today().substring(6) + "\n", rows());
        assertEquals(activity.getString(R.string.add_message_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomePageSavesTheMovement() {
        ActivityAddRecords activity = open(ActivityAddRecords.FRAGMENT_ADD_INCOME);
        // Key 3 followed by the double-zero key gives 300.
        typeAndSave(activity, 0, R.id.button3, R.id.buttonDoubleZero);
        String[] categories = activity.getResources().getStringArray(R.array.categories_income);
        assertEquals(activity.getString(R.string.cash) + "|" + categories[0] + "|300.0|+|0|" + today() + "|"
                + today().substring(6) + "\n", rows());
    }

    @Test
    public void transferPageSavesThePair() {
        // Accounts are listed by name: the first is taken from, the second given to
        new Database(RuntimeEnvironment.getApplication()).createCategories("Bank");
        ActivityAddRecords activity = open(ActivityAddRecords.FRAGMENT_TRANSFER);
        typeAndSave(activity, 2, R.id.button7);
        String cash = activity.getString(R.string.cash);
        String from = "Bank".compareTo(cash) < 0 ? "Bank" : cash;
        String to = from.equals(cash) ? "Bank" : cash;
        String transfer = "|" + activity.getString(R.string.title_transfer) + "|7.0|";
        String date = "|1|" + today() + "|" + today().substring(6) + "\n";
        // The two rows share amount, category and transfer flag 1: "-" on the taken-from account
        // first, then "+" on the given-to one.
        assertEquals(from + transfer + "-" + date + to + transfer + "+" + date, rows());
    }

    @Test
    public void calculatorAndCalendarRestoredAfterTheProcessDiedClose() {
        // After the rebuild neither dialog is shown, so a dialog that was open when the process
        // died does not come back.
        assertNull(Screens.shown(restoreWithDialog(R.id.textAmount), DialogCalculator.class));
        assertNull(Screens.shown(restoreWithDialog(R.id.textDate), DialogCalendar.class));
    }

    // Opens the expense page's dialog from the view and rebuilds the screen as after the process died
    private ActivityAddRecords restoreWithDialog(int id) {
        ActivityController<ActivityAddRecords> controller = start(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        // Tag "f1" is the expense page that start opened.
        controller.get().getSupportFragmentManager().findFragmentByTag("f1").requireView().findViewById(id).performClick();
        idle();
        return Screens.restoreInNewProcess(controller);
    }

    @Test
    public void emptyAmountIsRefused() {
        ActivityAddRecords activity = open(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        activity.getSupportFragmentManager().findFragmentByTag("f1").requireView()
                .findViewById(R.id.buttonSave).performClick();
        // An empty string means no row was written.
        assertEquals("", rows());
        assertEquals(activity.getString(R.string.add_message_amount_empty), ShadowToast.getTextOfLatestToast());
    }

    private static TapTargetView tapTarget(ActivityAddRecords activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are searched, where the tour overlay is expected.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstRunTourShowsTwoPagesThenStops() {
        preferences.edit().putBoolean("tour_add_expense", true).apply();
        ActivityAddRecords activity = open(ActivityAddRecords.FRAGMENT_ADD_EXPENSE);
        // Two seconds of looper time let the tour show its first target.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        tapTarget(activity).dismiss(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // After the first target the flag stays on, so the tour goes on.
        assertTrue(preferences.getBoolean("tour_add_expense", false));
        tapTarget(activity).dismiss(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The second dismissal turns the flag off and leaves no target on screen.
        assertFalse(preferences.getBoolean("tour_add_expense", true));
        assertEquals(null, tapTarget(activity));
    }
}
