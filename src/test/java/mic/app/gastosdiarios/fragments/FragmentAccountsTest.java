/*
 * Tests the accounts screen. setUp seeds two accounts in other currencies, sets USD as the app
 * currency and opens the screen from the main activity. Tapping a currency total opens a rate
 * dialog that fetches its rate in the background, and the tests check the converted total as well
 * as the error case. A last test resets the database, fills it in test mode and compares each
 * account row's total with a sum over its movements.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import mic.app.gastosdiarios.MainLooper;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.files.Database;
import stubs.server.ExchangeRateApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentAccountsTest {

    private ActivityMain activity;
    private ViewGroup layoutTotals;

    /**
     * Creates the account with its currency plus one positive movement, so the account's balance
     * equals the given amount.
     */
    private static void addAccount(SQLiteDatabase db, String account, String isoCode, double balance) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("iso_code", isoCode);
        db.insert("table_accounts", null, values);
        values = new ContentValues();
        values.put("account", account);
        values.put("amount", balance);
        values.put("sign", "+");
        db.insert("table_movements", null, values);
    }

    @Before
    public void openAccountsFromMain() {
        StubServer.start();
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.createCurrencies();
        database.setISOCode("USD");
        addAccount(database.getWritableDatabase(), "Euros", "EUR", 40);
        // The stand-in has no rate for this currency
        addAccount(database.getWritableDatabase(), "Soles", "PEN", 20);

        // The screen opens after seeding, so its currency totals include both accounts.
        activity = Screens.startMain().get();
        activity.findViewById(R.id.buttonAccounts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layoutTotals = activity.findViewById(R.id.layoutTotals);
    }

    // Opens the rate dialog of a currency total and waits for the answer
    private Dialog askRate(String isoCode) {
        // Clicks each row in layoutTotals whose name equals the ISO code.
        for (int i = 0; i < layoutTotals.getChildCount(); i++) {
            View row = layoutTotals.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(isoCode)) {
                row.performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String loading = RuntimeEnvironment.getApplication().getString(R.string.accounts_rate_loading);
        // The rate line shows the loading text until the request answers with either a rate or the
        // error.
        MainLooper.waitUntil(() -> !text(dialog, R.id.textRate).equals(loading));
        return dialog;
    }

    // Taps the button in the dialog and waits for the background work it starts
    private static void runInBackground(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Treats the latest dialog after the click as the progress dialog; once it stops showing,
        // the background work is done.
        Dialog progress = ShadowDialog.getLatestDialog();
        MainLooper.waitUntil(() -> !progress.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rateFromTheStandInConvertsTheTotal() {
        Dialog dialog = askRate("EUR");
        String rate = ExchangeRateApi.rate("EUR", "USD");
        assertEquals("1 EUR = " + rate + " USD", text(dialog, R.id.textRate));
        // The total is 40 EUR times the rate, formatted to two decimals in the US locale; a rate
        // of 1.10 would give 44.00 USD.
        assertEquals(String.format(Locale.US, "%.2f USD", 40 * Double.parseDouble(rate)), text(dialog, R.id.textTotal));
    }

    @Test
    public void failedRateShowsTheError() {
        Dialog dialog = askRate("PEN");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accounts_rate_error), text(dialog, R.id.textRate));
        // On failure the total stays unconverted: 20 with two decimals and the account currency's
        // symbol.
        assertEquals("S/ 20.00", text(dialog, R.id.textTotal));
    }

    @Test
    public void afterResetAndTestModeTheAccountsAreTheMovementsOnes() {
        activity.findViewById(R.id.buttonDatabase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonReset).performClick();
        runInBackground(ShadowDialog.getLatestDialog(), R.id.buttonOk);
        activity.findViewById(R.id.buttonDetails).performClick();
        // Three taps on the version line open the test-mode confirmation.
        for (int i = 0; i < 3; i++) ShadowDialog.getLatestDialog().findViewById(R.id.textVersion).performClick();
        runInBackground(ShadowDialog.getLatestDialog(), R.id.buttonOk);

        activity.findViewById(R.id.buttonAccounts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layoutAccounts = activity.findViewById(R.id.layoutAccounts);
        SQLiteDatabase db = new Database(activity).getReadableDatabase();
        String[] accounts = {"Cash", "Card", "Savings"};
        // After reset and test mode, exactly these three accounts are listed, in this order.
        assertEquals(accounts.length, layoutAccounts.getChildCount());
        for (int i = 0; i < accounts.length; i++) {
            View row = layoutAccounts.getChildAt(i);
            assertEquals(accounts[i], ((TextView) row.findViewById(R.id.textName)).getText().toString());
            // The expected total adds '+' amounts and subtracts all others, then formats to two
            // decimals in the US locale.
            Cursor cursor = db.rawQuery("SELECT SUM(CASE sign WHEN '+' THEN amount ELSE -amount END)"
                    + " FROM table_movements WHERE account = ?", new String[]{accounts[i]});
            cursor.moveToFirst();
            assertEquals(String.format(Locale.US, "%.2f", cursor.getDouble(0)),
                    ((TextView) row.findViewById(R.id.textTotal)).getText().toString());
            cursor.close();
        }
    }
}
