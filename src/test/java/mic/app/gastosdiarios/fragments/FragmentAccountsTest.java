package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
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

    private ViewGroup layoutTotals;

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
        addAccount(database.getWritableDatabase(), "Cash", "USD", 100);
        addAccount(database.getWritableDatabase(), "Euros", "EUR", 40);
        // The stand-in has no rate for this currency
        addAccount(database.getWritableDatabase(), "Soles", "PEN", 20);

        ActivityMain activity = Screens.startMain().get();
        activity.findViewById(R.id.buttonAccounts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layoutTotals = activity.findViewById(R.id.layoutTotals);
    }

    // Opens the rate dialog of a currency total and waits for the answer
    private Dialog askRate(String isoCode) {
        for (int i = 0; i < layoutTotals.getChildCount(); i++) {
            View row = layoutTotals.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(isoCode)) {
                row.performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String loading = RuntimeEnvironment.getApplication().getString(R.string.accounts_rate_loading);
        MainLooper.waitUntil(() -> !text(dialog, R.id.textRate).equals(loading));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void rateFromTheStandInConvertsTheTotal() {
        Dialog dialog = askRate("EUR");
        String rate = ExchangeRateApi.rate("EUR", "USD");
        assertEquals("1 EUR = " + rate + " USD", text(dialog, R.id.textRate));
        assertEquals(String.format(Locale.US, "%.2f USD", 40 * Double.parseDouble(rate)), text(dialog, R.id.textTotal));
    }

    @Test
    public void failedRateShowsTheError() {
        Dialog dialog = askRate("PEN");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.accounts_rate_error), text(dialog, R.id.textRate));
        assertEquals("S/ 20.00", text(dialog, R.id.textTotal));
    }
}
