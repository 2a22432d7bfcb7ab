/*
 * Wires the views of one page: the amount and date open dialogs that write back into their text
 * views, and the two pickers open lists read from table_accounts or table_categories. The page
 * code decides what the second picker holds: categories of the current account with the page's
 * sign, or accounts for a transfer. The picked texts are the state that save reads. save checks
 * the amount, writes one row for income or expense or two for a transfer, then clears the amount
 * and detail. A writable database is opened once in the constructor and used for every query and
 * insert.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.OnSaveListener;
import mic.app.gastosdiarios.dialogs.DialogCalculator;
import mic.app.gastosdiarios.dialogs.DialogCalendar;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The form of a page of ActivityAddRecords (income, expense or transfer): the amount is typed in
 * DialogCalculator, the date chosen in DialogCalendar, accounts and categories picked from lists;
 * save writes the movement, or the pair of a transfer, to table_movements.
 */
final class RecordForm implements OnSaveListener {

    private final Context context;
    private final int page;
    private final SQLiteDatabase db;
    private final Functions functions;
    private final CustomDialog customDialog;

    private final TextView textAmount;
    private final TextView textDate;
    private final EditText editDetail;
    private final TextView spinnerAccount;
    // The category, or the account a transfer goes to
    private final TextView spinnerOther;

    RecordForm(Fragment fragment, View view, int page) {
        this.page = page;
        context = fragment.requireContext();
        db = new Database(context).getWritableDatabase();
        functions = new Functions(context);
        customDialog = new CustomDialog(context);

        Theme theme = new Theme(context, view);
        textAmount = theme.setTextView(R.id.textAmount);
        textDate = theme.setTextView(R.id.textDate);
        editDetail = theme.setEditText(R.id.editDetail);
        textDate.setText(functions.getDate());

        FragmentManager manager = fragment.getParentFragmentManager();
        // The calculator starts from the current amount text, and its result replaces that text
        // through textAmount::setText.
        textAmount.setOnClickListener(v -> DialogCalculator.init(context, textAmount.getText().toString(),
                textAmount::setText).show(manager, ""));
        textDate.setOnClickListener(v -> DialogCalendar.init(context, textDate.getText().toString(),
                textDate::setText).show(manager, ""));
        theme.setButton(R.id.buttonSave).setOnClickListener(v -> save());

        spinnerAccount = theme.setSpinner(R.id.spinnerAccount);
        spinnerOther = theme.setSpinner(R.id.spinnerOther);
        List<String> accounts = getAccounts();
        if (page == ActivityAddRecords.FRAGMENT_TRANSFER) {
            spinnerAccount.setHint(R.string.add_account_from);
            spinnerOther.setHint(R.string.add_account_to);
            spinnerOther.setOnClickListener(v -> showChoices(spinnerOther, accounts));
            // Preselects the second account by name so that source and destination differ when
            // there are two or more accounts. For example, with "Bank" and "Cash" the form shows
            // Bank to Cash. With a single account, both pickers show it.
            spinnerOther.setText(accounts.get(accounts.size() > 1 ? 1 : 0));
        } else {
            // getCategories runs on every click instead of once, so the list always follows the
            // account chosen at that moment.
            spinnerOther.setOnClickListener(v -> showChoices(spinnerOther, getCategories()));
        }
        spinnerAccount.setOnClickListener(v -> showChoices(spinnerAccount, accounts));
        // accounts.get(0) throws IndexOutOfBoundsException when table_accounts is empty, so the
        // constructor needs at least one account.
        setAccount(accounts.get(0));
    }

    private List<String> getList(String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    private List<String> getAccounts() {
        return getList("SELECT account FROM table_accounts ORDER BY account");
    }

    private List<String> getCategories() {
        // The income page uses '+' categories, and every other page uses '-' categories.
        String sign = page == ActivityAddRecords.FRAGMENT_ADD_INCOME ? "+" : "-";
        return getList("SELECT category FROM table_categories WHERE account = ? AND sign = ? ORDER BY _id",
                spinnerAccount.getText().toString(), sign);
    }

    private void setAccount(String account) {
        spinnerAccount.setText(account);
        // For income and expense, changing the account resets the category to the first one of
        // that account and sign. It is left empty when there is none, so a category of the
        // previous account is never kept.
        if (page != ActivityAddRecords.FRAGMENT_TRANSFER) {
            List<String> categories = getCategories();
            spinnerOther.setText(categories.isEmpty() ? "" : categories.get(0));
        }
    }

    private void showChoices(TextView spinner, List<String> items) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // A choice in the account picker goes through setAccount so the category is refreshed,
            // while the other picker just takes the chosen text.
            if (spinner == spinnerAccount) {
                setAccount(items.get(position));
            } else {
                spinner.setText(items.get(position));
            }
            dialog.dismiss();
        });
    }

    private void writeMovement(String account, String category, String amount, String sign, boolean transfer) {
        String date = textDate.getText().toString();
        String time = functions.getTime();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("time", time);
        values.put("date", date);
        values.put("date_idx", functions.getDateIdxRandom(date, functions.getTimeIdx(time)));
        // The day, week, fortnight, month and year columns are all derived by Functions from the
        // same date text as date_idx.
        values.put("day", functions.getDayInteger(date));
        values.put("week", functions.getWeekInteger(date));
        values.put("fortnight", functions.getBiweekInteger(date));
        values.put("month", functions.getMonthInteger(date));
        values.put("year", functions.getYearInteger(date));
        // ContentValues stores these booleans in SQLite as 1 and 0.
        values.put("transfer", transfer);
        values.put("confirmed", false);
        values.put("selected", false);
        values.put("detail", editDetail.getText().toString());
        db.insert("table_movements", null, values);
    }

    /**
     * An empty amount, or one not above zero, is refused with a message.
     */
    @Override
    public void save() {
        String amount = textAmount.getText().toString();
        // The empty check must come first, because new BigDecimal("") throws
        // NumberFormatException. For example, "0" and "0.00" have signum 0 and are refused,
        // negative amounts are refused, and "12.5" is accepted.
        if (amount.isEmpty() || new BigDecimal(amount).signum() <= 0) {
            functions.toast(R.string.add_message_amount_empty);
            return;
        }
        String account = spinnerAccount.getText().toString();
        String other = spinnerOther.getText().toString();
        switch (page) {
            case ActivityAddRecords.FRAGMENT_ADD_INCOME:
                writeMovement(account, other, amount, "+", false);
                break;
            case ActivityAddRecords.FRAGMENT_ADD_EXPENSE:
                writeMovement(account, other, amount, "-", false);
                break;
            // The default branch handles the transfer page and any other page code.
            default:
                // Out of one account and into the other
                String category = context.getString(R.string.title_transfer);
                // Both rows get the same amount, date, detail and title_transfer category, with
                // transfer set to true, so moving 50 from Bank to Cash writes Bank -50 and Cash
                // +50. Each row reads its own time.
                writeMovement(account, category, amount, "-", true);
                writeMovement(other, category, amount, "+", true);
        }
        // The date and both pickers keep their values, so several records for the same day and
        // accounts can be entered one after another.
        textAmount.setText("");
        editDetail.setText("");
        functions.toast(R.string.add_message_saved);
    }
}
