/*
 * Seeds the app's SQLite database with sample accounts, budgets and movements so the screens have
 * data to show. executeOnBackground shows a modal progress dialog and runs fillInBackground on a
 * worker thread. fillInBackground writes data only when table_movements is empty; it opens the
 * shared db handle and then calls the month, trend and yearly generators. Every generator inserts
 * through writeMovement, which silently skips dates the calendar rejects. When the worker
 * finishes, showFillResult is posted to the main looper to show a toast and dismiss the dialog.
 */
package mic.app.gastosdiarios.files;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class FillDatabase {

    private static final String TAG = "FILL_DATABASE";

    private final Context context;
    private final Functions functions;
    private final Database database;
    /**
     * Writable handle, null until fillInBackground opens it. writeMovement and every generator use
     * it, so none of them may run before that assignment.
     */
    private SQLiteDatabase db;

    private final String accountCash;
    private final String accountCard;
    private final String accountSavings;
    private final String income;
    private final List<String> listExpenses;
    /**
     * Captured once at construction, so every generated movement carries the same time of day.
     */
    private final String time;

    /**
     * Written on the worker thread just before showFillResult is posted, and read by
     * showFillResult on the main thread to pick the toast.
     */
    private boolean finish;
    /**
     * Created in executeOnBackground and dismissed in showFillResult, so showFillResult only works
     * after executeOnBackground has run.
     */
    private ProgressDialog progressDialog;

    /**
     * Resolves the localized account names, the income category and the expense category list
     * once, so generated rows use the device's language. Categories for the card and savings
     * accounts are created here, on every construction, whether or not a fill later happens.
     */
    public FillDatabase(Context context) {
        this.context = context;
        functions = new Functions(context);
        database = new Database(context);
        accountCash = context.getString(R.string.cash);
        accountCard = context.getString(R.string.account_name_01);
        accountSavings = context.getString(R.string.account_name_02);
        time = functions.getTime();
        income = context.getString(R.string.sales);
        listExpenses = functions.getListFromResource(R.array.categories_expense);

        database.createCategories(accountCard);
        database.createCategories(accountSavings);
    }

    /**
     * Creates three budgets on the cash account for the expense categories at resource indexes 2,
     * 3 and 7, with limits of 1400, 1200 and 850. Index 7 needs the categories_expense array to
     * have at least eight entries.
     */
    private void createBudgets() {
        String category = functions.getElementFromResource(2, R.array.categories_expense);
        database.writeBudget(0, accountCash, category, 3, 0.0, 1400.0, "", "", false);

        category = functions.getElementFromResource(3, R.array.categories_expense);
        database.writeBudget(0, accountCash, category, 4, 0.0, 1200.0, "", "", false);

        category = functions.getElementFromResource(7, R.array.categories_expense);
        database.writeBudget(0, accountCash, category, 4, 0.0, 850.0, "", "", false);
    }

    /**
     * Picks a random localized string from the app's R.string class by reflection, to use as a
     * movement's detail text. nextInt(fields.length - 1) yields an index from 0 to length - 2, so
     * the last declared field is never chosen. getInt reads a static field, so the argument passed
     * is not used for the lookup. If reflection fails, the error is logged and an empty detail is
     * returned.
     */
    private String getDetailRandom() {
        String detail = "";
        Field[] fields = R.string.class.getFields();
        int idx = new Random().nextInt(fields.length - 1);
        try {
            detail = context.getString(fields[idx].getInt(R.string.class));
        } catch (IllegalAccessException e) {
            Log.i(TAG, "error: " + e.getMessage());
        }

        return detail;
    }

    /**
     * Checks that a dd/MM/yyyy string names a real calendar day. The non-lenient Calendar is given
     * month - 1 because Calendar months start at zero. getTime forces validation and throws for
     * impossible dates. For example, "30/02/2024" gives day 30 and month index 1, which is
     * rejected, so the date is logged and false is returned. Any exception counts as invalid.
     */
    private boolean isValid(String date) {
        int year = functions.getYearInteger(date);
        int month = functions.getMonthInteger(date);
        int day = functions.getDayInteger(date);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setLenient(false);
            calendar.set(year, month - 1, day);
            calendar.getTime();
        } catch (Exception e) {
            Log.i(TAG, "date: " + day + "/" + month + "/" + year);
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread because it shows a toast and touches the dialog. message_toast_01
     * reports a completed fill, and message_attention_20 is shown when the table already held
     * movements and nothing was written.
     */
    private void showFillResult() {
        if (finish) {
            functions.toast(R.string.message_toast_01);
        } else {
            functions.toast(R.string.message_attention_20);
        }

        progressDialog.dismiss();
    }

    /**
     * Fills the movements table only if it is empty, so running it twice does not duplicate data.
     * The order is: budgets, one card expense of 45000 dated today in expense category 8 (this
     * needs at least nine categories), incomes and expenses for the current month, trends for last
     * year, then yearly incomes and expenses for the two previous years. A NumberFormatException
     * is logged and skips the remaining steps, but finish is still set to true.
     */
    private void fillInBackground() {
        if (database.isTableEmpty("table_movements")) {
            db = database.getWritableDatabase();
            // Characters 3 to 5 of a dd/MM/yyyy date are the two-digit month. For example,
            // "15/06/2024" gives "06", which the month generators splice into their dates.
            String month = functions.getDate().substring(3, 5);
            int year;
            try {
                createBudgets();
                writeMovement(accountCard, listExpenses.get(8), "45000", "-", functions.getDate(), time);
                // The year is read from today's date. The trend and yearly generators are given
                // year - 1 and year - 2 as strings, so for 2024 they write 2023 and 2022.
                year = functions.getYearInteger(functions.getDate());

                setMonthIncomes(month, String.valueOf(year));

                setMonthExpenses(month, String.valueOf(year));

                setTrends(String.valueOf(year - 1));

                setYearIncomes(String.valueOf(year - 1));

                setYearExpenses(String.valueOf(year - 1));

                setYearIncomes(String.valueOf(year - 2));

                setYearExpenses(String.valueOf(year - 2));

            } catch (NumberFormatException e) {
                Log.i(TAG, "error: " + e.getMessage());
            }

            finish = true;
        } else {
            finish = false;
        }

        // The result is handed to the main looper because this method runs on the executor's
        // thread, and the UI calls in showFillResult must run on the main thread.
        new Handler(Looper.getMainLooper()).post(this::showFillResult);
    }

    /**
     * Writes expenses in the current month as two passes over days 01 to 30, alternating between
     * the cash and card accounts and using expense categories 0 to 7. It then adds six savings
     * expenses with decimal amounts on days 25 to 30. Days past the end of the month fail isValid
     * and are dropped; for example, in a non-leap February both day-29 and both day-30 rows
     * vanish. Nothing is compared with today, so days later in the current month are written as
     * well.
     */
    private void setMonthExpenses(String month, String year) {
        writeMovement(accountCash, listExpenses.get(2), "50",
                "-", "01/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150",
                "-", "02/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "500",
                "-", "03/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "250",
                "-", "04/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "50",
                "-", "05/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "500",
                "-", "06/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "50",
                "-", "07/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150",
                "-", "08/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(3), "550",
                "-", "09/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "500",
                "-", "10/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "543",
                "-", "11/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150",
                "-", "12/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "450",
                "-", "13/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(1), "10",
                "-", "14/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "150",
                "-", "15/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "250",
                "-", "16/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "990",
                "-", "17/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "650",
                "-", "18/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "150",
                "-", "19/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "350",
                "-", "20/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "250",
                "-", "21/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(3), "750",
                "-", "22/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "150",
                "-", "23/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "550",
                "-", "24/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(2), "350",
                "-", "25/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "789",
                "-", "26/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(3), "450",
                "-", "27/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "350",
                "-", "28/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(2), "250",
                "-", "29/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "567",
                "-", "30/" + month + "/" + year, time);

        // The second pass starts again at day 01, so most days of the month get two expense rows.
        writeMovement(accountCash, listExpenses.get(0), "50",
                "-", "01/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "950",
                "-", "02/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "500",
                "-", "03/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "250",
                "-", "04/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "550",
                "-", "05/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "500",
                "-", "06/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(6), "50",
                "-", "07/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "150",
                "-", "08/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(4), "250",
                "-", "09/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "900",
                "-", "10/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(6), "150",
                "-", "11/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150",
                "-", "12/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(4), "420",
                "-", "13/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "950",
                "-", "14/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150",
                "-", "15/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(7), "250",
                "-", "16/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1500",
                "-", "17/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "990",
                "-", "18/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(0), "150",
                "-", "19/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "350",
                "-", "20/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2500",
                "-", "21/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(1), "10",
                "-", "22/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "150",
                "-", "23/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "550",
                "-", "24/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(4), "630",
                "-", "25/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(0), "150",
                "-", "26/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(6), "450",
                "-", "27/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(7), "350",
                "-", "28/" + month + "/" + year, time);

        writeMovement(accountCard, listExpenses.get(5), "2500",
                "-", "29/" + month + "/" + year, time);

        writeMovement(accountCash, listExpenses.get(1), "15",
                "-", "30/" + month + "/" + year, time);

        // expenses with accountSavings
        writeMovement(accountSavings, listExpenses.get(2), "350.25",
                "-", "25/" + month + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(4), "1500.44",
                "-", "26/" + month + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(3), "450.17",
                "-", "27/" + month + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(2), "350.56",
                "-", "28/" + month + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(2), "677.99",
                "-", "29/" + month + "/" + year, time);

        writeMovement(accountSavings, listExpenses.get(4), "150.81",
                "-", "30/" + month + "/" + year, time);
    }

    /**
     * Writes 47 cash incomes in the income category for days 01 to 30 of the current month, with
     * several entries on some days. As with the expenses, days beyond the month's length are
     * skipped by writeMovement.
     */
    private void setMonthIncomes(String month, String year) {
        writeMovement(accountCash, income, "3800",
                "+", "01/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1700",
                "+", "01/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1200",
                "+", "02/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2500",
                "+", "03/" + month + "/" + year, time);

        writeMovement(accountCash, income, "3560",
                "+", "03/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "04/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1600",
                "+", "05/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "06/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2280",
                "+", "06/" + month + "/" + year, time);

        writeMovement(accountCash, income, "600",
                "+", "07/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1200",
                "+", "08/" + month + "/" + year, time);

        writeMovement(accountCash, income, "400",
                "+", "09/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1100",
                "+", "10/" + month + "/" + year, time);

        writeMovement(accountCash, income, "500",
                "+", "11/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "12/" + month + "/" + year, time);

        writeMovement(accountCash, income, "700",
                "+", "13/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2790",
                "+", "13/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1300",
                "+", "14/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "15/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1300",
                "+", "16/" + month + "/" + year, time);

        writeMovement(accountCash, income, "400",
                "+", "17/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2650",
                "+", "17/" + month + "/" + year, time);

        writeMovement(accountCash, income, "500",
                "+", "18/" + month + "/" + year, time);

        writeMovement(accountCash, income, "5750",
                "+", "18/" + month + "/" + year, time);

        writeMovement(accountCash, income, "600",
                "+", "19/" + month + "/" + year, time);

        writeMovement(accountCash, income, "8900",
                "+", "19/" + month + "/" + year, time);

        writeMovement(accountCash, income, "700",
                "+", "20/" + month + "/" + year, time);

        writeMovement(accountCash, income, "500",
                "+", "20/" + month + "/" + year, time);

        writeMovement(accountCash, income, "400",
                "+", "20/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "21/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2840",
                "+", "21/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1860",
                "+", "21/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1900",
                "+", "22/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "23/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1500",
                "+", "23/" + month + "/" + year, time);

        writeMovement(accountCash, income, "3400",
                "+", "23/" + month + "/" + year, time);

        writeMovement(accountCash, income, "900",
                "+", "24/" + month + "/" + year, time);

        writeMovement(accountCash, income, "4960",
                "+", "24/" + month + "/" + year, time);

        writeMovement(accountCash, income, "2780",
                "+", "24/" + month + "/" + year, time);

        writeMovement(accountCash, income, "600",
                "+", "25/" + month + "/" + year, time);

        writeMovement(accountCash, income, "6580",
                "+", "25/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "26/" + month + "/" + year, time);

        writeMovement(accountCash, income, "500",
                "+", "27/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1300",
                "+", "28/" + month + "/" + year, time);

        writeMovement(accountCash, income, "1200",
                "+", "29/" + month + "/" + year, time);

        writeMovement(accountCash, income, "800",
                "+", "30/" + month + "/" + year, time);
    }

    /**
     * Gives the first three expense categories one cash movement each on day 01 of every month of
     * the given year. Every date is valid, so all 36 rows are inserted and each month has a
     * comparable point per category.
     */
    private void setTrends(String year) {
        String category_01 = listExpenses.get(0);
        String category_02 = listExpenses.get(1);
        String category_03 = listExpenses.get(2);

        writeMovement(accountCash, category_01, "1516",
                "-", "01/01/" + year, time);

        writeMovement(accountCash, category_02, "3819",
                "-", "01/01/" + year, time);

        writeMovement(accountCash, category_03, "3474",
                "-", "01/01/" + year, time);

        writeMovement(accountCash, category_01, "623",
                "-", "01/02/" + year, time);

        writeMovement(accountCash, category_02, "4450",
                "-", "01/02/" + year, time);

        writeMovement(accountCash, category_03, "2739",
                "-", "01/02/" + year, time);

        writeMovement(accountCash, category_01, "697",
                "-", "01/03/" + year, time);

        writeMovement(accountCash, category_02, "5646",
                "-", "01/03/" + year, time);

        writeMovement(accountCash, category_03, "5081",
                "-", "01/03/" + year, time);

        writeMovement(accountCash, category_01, "1529",
                "-", "01/04/" + year, time);

        writeMovement(accountCash, category_02, "6452",
                "-", "01/04/" + year, time);

        writeMovement(accountCash, category_03, "3600",
                "-", "01/04/" + year, time);

        writeMovement(accountCash, category_01, "554",
                "-", "01/05/" + year, time);

        writeMovement(accountCash, category_02, "7702",
                "-", "01/05/" + year, time);

        writeMovement(accountCash, category_03, "3821",
                "-", "01/05/" + year, time);

        writeMovement(accountCash, category_01, "1005",
                "-", "01/06/" + year, time);

        writeMovement(accountCash, category_02, "5875",
                "-", "01/06/" + year, time);

        writeMovement(accountCash, category_03, "2700",
                "-", "01/06/" + year, time);

        writeMovement(accountCash, category_01, "2738",
                "-", "01/07/" + year, time);

        writeMovement(accountCash, category_02, "5289",
                "-", "01/07/" + year, time);

        writeMovement(accountCash, category_03, "2780",
                "-", "01/07/" + year, time);

        writeMovement(accountCash, category_01, "2318",
                "-", "01/08/" + year, time);

        writeMovement(accountCash, category_02, "4989",
                "-", "01/08/" + year, time);

        writeMovement(accountCash, category_03, "1981",
                "-", "01/08/" + year, time);

        writeMovement(accountCash, category_01, "3183",
                "-", "01/09/" + year, time);

        writeMovement(accountCash, category_02, "5550",
                "-", "01/09/" + year, time);

        writeMovement(accountCash, category_03, "2504",
                "-", "01/09/" + year, time);

        writeMovement(accountCash, category_01, "1233",
                "-", "01/10/" + year, time);

        writeMovement(accountCash, category_02, "6912",
                "-", "01/10/" + year, time);

        writeMovement(accountCash, category_03, "4332",
                "-", "01/10/" + year, time);

        writeMovement(accountCash, category_01, "2760",
                "-", "01/11/" + year, time);

        writeMovement(accountCash, category_02, "1878",
                "-", "01/11/" + year, time);

        writeMovement(accountCash, category_03, "2002",
                "-", "01/11/" + year, time);

        writeMovement(accountCash, category_01, "3875",
                "-", "01/12/" + year, time);

        writeMovement(accountCash, category_02, "2760",
                "-", "01/12/" + year, time);

        writeMovement(accountCash, category_03, "2360",
                "-", "01/12/" + year, time);
    }

    /**
     * Writes one cash expense in category 5 on the first of each month of the given year, 12 rows
     * in all. It is called for both previous years, so both get identical amounts.
     */
    private void setYearExpenses(String year) {
        writeMovement(accountCash, listExpenses.get(5), "3000",
                "-", "01/01/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1750",
                "-", "01/02/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2800",
                "-", "01/03/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "1000",
                "-", "01/04/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2300",
                "-", "01/05/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "7500",
                "-", "01/06/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2800",
                "-", "01/07/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "3900",
                "-", "01/08/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "3000",
                "-", "01/09/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "2300",
                "-", "01/10/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "8700",
                "-", "01/11/" + year, time);

        writeMovement(accountCash, listExpenses.get(5), "4500",
                "-", "01/12/" + year, time);
    }

    /**
     * Writes one income on the first of each month of the given year, split among the cash,
     * savings and card accounts. Like the yearly expenses, the same figures are repeated for both
     * previous years.
     */
    private void setYearIncomes(String year) {
        writeMovement(accountCash, income, "15000", "+",
                "01/01/" + year, time);

        writeMovement(accountSavings, income, "17500", "+",
                "01/02/" + year, time);

        writeMovement(accountSavings, income, "18000", "+",
                "01/03/" + year, time);

        writeMovement(accountCash, income, "16000", "+",
                "01/04/" + year, time);

        writeMovement(accountSavings, income, "13000", "+",
                "01/05/" + year, time);

        writeMovement(accountCash, income, "17000", "+",
                "01/06/" + year, time);

        writeMovement(accountSavings, income, "8000", "+",
                "01/07/" + year, time);

        writeMovement(accountSavings, income, "9000", "+",
                "01/08/" + year, time);

        writeMovement(accountCash, income, "14000", "+",
                "01/09/" + year, time);

        writeMovement(accountCash, income, "13000", "+",
                "01/10/" + year, time);

        writeMovement(accountCard, income, "25000", "+",
                "01/11/" + year, time);

        writeMovement(accountCash, income, "30000", "+",
                "01/12/" + year, time);
    }

    /**
     * Inserts one row into table_movements, or does nothing when isValid rejects the date. The
     * amount and sign are stored separately, with the amount kept as the given string. The day,
     * week, fortnight, month and year columns are all derived from the date through Functions, and
     * the transfer, confirmed and selected flags start false.
     */
    private void writeMovement(String account, String category, String amount,
                               String sign, String date, String time) {
        if (isValid(date)) {
            // The time index is computed first because getDateIdxRandom needs it to build the
            // date_idx value.
            String timeIdx = functions.getTimeIdx(time);

            // Random date_idx
            String dateIdx = functions.getDateIdxRandom(date, timeIdx);

            ContentValues values = new ContentValues();

            values.put("account", account);
            values.put("category", category);
            values.put("amount", amount);
            values.put("sign", sign);
            values.put("time", time);
            values.put("date", date);
            values.put("date_idx", dateIdx);
            values.put("day", functions.getDayInteger(date));
            values.put("week", functions.getWeekInteger(date));
            values.put("fortnight", functions.getBiweekInteger(date));
            values.put("month", functions.getMonthInteger(date));
            values.put("year", functions.getYearInteger(date));
            values.put("transfer", false);
            values.put("confirmed", false);
            values.put("selected", false);
            // Each row gets its own random detail, so two calls with identical arguments can still
            // differ in detail and date_idx.
            values.put("detail", getDetailRandom());

            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and that
            // result is not checked here.
            db.insert("table_movements", null, values);
        }
    }

    /**
     * Must be called on the main thread, because it builds and shows a dialog. The dialog cannot
     * be cancelled, so it stays up until showFillResult dismisses it after the worker finishes.
     */
    public void executeOnBackground() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_01));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A single-thread executor runs the fill off the main thread and is shut down after the
        // task.
        ExecutorService executor =
                Executors.newSingleThreadExecutor();
        // progressDialog is assigned before the task is submitted, so showFillResult always finds
        // it set when it runs.
        executor.execute(this::fillInBackground);
        // shutdown stops new submissions but lets the already queued fill run to completion. After
        // that the worker thread ends.
        executor.shutdown();
    }
}
