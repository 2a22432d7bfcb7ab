/*
 * Builds two groups of rows when the view is created: each account with its balance, and one total
 * for each currency code. Both queries use BALANCE, which adds '+' movements and subtracts all
 * others. The totals are also kept in listTotals, so the static onServicesFinished can find the
 * total of the requested currency when the exchange rate arrives. isoCode, read from Database, is
 * the chosen currency that totals are compared with and converted to.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callbacks.MultiCallback;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.server.RequestExchangeRate;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The accounts with their balances, then the total of each currency; a total in a currency other
 * than the chosen one opens a dialog with the exchange rate and the total converted.
 */
public class FragmentAccounts extends Fragment {

    private static final String TAG = "FRAGMENT_ACCOUNTS";

    /**
     * For example, movements of +100 and -30 on one account give 70. Any sign other than '+'
     * counts as a subtraction.
     */
    private static final String BALANCE = "SUM(CASE m.sign WHEN '+' THEN m.amount ELSE -m.amount END)";

    private Context context;
    private CustomDialog customDialog;
    // The chosen currency
    private String isoCode;
    /**
     * Filled in onCreateView and read by onServicesFinished. It is cleared before each fill, so a
     * recreated view does not add the same totals twice.
     */
    private final List<ModelAccounts> listTotals = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        customDialog = new CustomDialog(context);
        new Theme(context, view).setScrollMain(R.id.scrollMain);
        Database database = new Database(context);
        SQLiteDatabase db = database.getReadableDatabase();
        isoCode = database.getISOCode();

        LinearLayout layoutAccounts = view.findViewById(R.id.layoutAccounts);
        // The LEFT JOIN keeps accounts that have no movements. Their SUM is NULL, and getDouble
        // reads it as 0, so they show 0.00.
        Cursor cursor = db.rawQuery("SELECT a.account, a.selected, " + BALANCE + " FROM table_accounts a"
                + " LEFT JOIN table_movements m ON m.account = a.account GROUP BY a._id ORDER BY a._id", null);
        while (cursor.moveToNext()) {
            ModelAccounts account = new ModelAccounts(cursor.getString(0), R.drawable.account, cursor.getInt(1) == 1);
            account.setTotal(cursor.getDouble(2));
            addRow(inflater, layoutAccounts, account.getResource(), account.getAccount(), format(account.getTotal()));
        }
        cursor.close();

        LinearLayout layoutTotals = view.findViewById(R.id.layoutTotals);
        listTotals.clear();
        // This inner join drops accounts without movements. Grouping by the account's currency
        // adds accounts that share a code into one total. The LEFT JOIN on table_currencies keeps
        // a code that has no currency row, and its symbol then comes back null.
        cursor = db.rawQuery("SELECT " + BALANCE + ", a.iso_code, c.symbol FROM table_accounts a"
                + " JOIN table_movements m ON m.account = a.account"
                + " LEFT JOIN table_currencies c ON c.iso_code = a.iso_code GROUP BY a.iso_code", null);
        while (cursor.moveToNext()) {
            ModelAccounts total = new ModelAccounts(cursor.getDouble(0), cursor.getString(1), cursor.getString(2));
            listTotals.add(total);
            View row = addRow(inflater, layoutTotals, R.drawable.account, total.getIsoCode(),
                    total.getSymbol() + " " + format(total.getTotal()));
            // Only totals in a currency other than the chosen one get a click handler, since a
            // total already in the chosen currency needs no conversion.
            if (!total.getIsoCode().equals(isoCode)) {
                row.setOnClickListener(v -> showDialogRate(total));
            }
        }
        cursor.close();
        return view;
    }

    private static String format(double amount) {
        // Locale.US fixes the decimal separator as '.' whatever the device locale, so 1234.5
        // becomes "1234.50".
        return String.format(Locale.US, "%.2f", amount);
    }

    private View addRow(LayoutInflater inflater, LinearLayout layout, int icon, String name, String total) {
        View row = inflater.inflate(R.layout.row_account, layout, false);
        layout.addView(row);
        ((ImageView) row.findViewById(R.id.imageIcon)).setImageResource(icon);
        Theme theme = new Theme(context, row);
        theme.setTextView(R.id.textName).setText(name);
        theme.setTextView(R.id.textTotal).setText(total);
        return row;
    }

    private void showDialogRate(ModelAccounts total) {
        Log.i(TAG, "showDialogRate(): " + total.getIsoCode());
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_exchange_rate, true);
        customDialog.setTitleDialog(R.id.textTitle).setText(total.getIsoCode() + " - " + isoCode);
        // Until the answer arrives, the dialog shows the loading text for the rate and the total
        // still in its own currency.
        customDialog.setTextDialog(R.id.textRate).setText(R.string.accounts_rate_loading);
        customDialog.setTextDialog(R.id.textTotal).setText(total.getSymbol() + " " + format(total.getTotal()));
        customDialog.setButtonDialog(R.id.buttonClose).setOnClickListener(v -> dialog.dismiss());
        // The fragment, currency and dialog given to MultiCallback match the first three
        // parameters of onServicesFinished.
        new RequestExchangeRate(total.getIsoCode(), isoCode, new MultiCallback(1, this, total.getIsoCode(), dialog));
    }

    /**
     * Answer of the exchange rate, called by MultiCallback: shows the rate and the total of that
     * currency converted to the chosen one, or the error.
     */
    public static void onServicesFinished(FragmentAccounts fragment, String isoCode, Dialog dialog,
                                          Boolean success, String rate) {
        Log.i(TAG, "onServicesFinished(): " + success);
        TextView textRate = dialog.findViewById(R.id.textRate);
        // The method is static, so it reaches the totals and the chosen currency through the
        // fragment it is given.
        if (success) {
            // The totals are grouped by iso_code, so at most one entry matches. For example, a
            // total of 50 with rate "0.9" shows "45.00" followed by the chosen code.
            for (ModelAccounts total : fragment.listTotals) {
                if (total.getIsoCode().equals(isoCode)) {
                    textRate.setText("1 " + isoCode + " = " + rate + " " + fragment.isoCode);
                    ((TextView) dialog.findViewById(R.id.textTotal)).setText(
                            format(total.getTotal() * Double.parseDouble(rate)) + " " + fragment.isoCode);
                }
            }
        } else {
            // On failure only the rate text changes, and the total keeps showing its unconverted
            // amount.
            textRate.setText(R.string.accounts_rate_error);
        }
    }
}
