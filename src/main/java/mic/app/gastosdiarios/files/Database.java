/*
 * Creates the app's seven tables the first time the file is opened, and seeds the cash account
 * with its expense and income categories. Each public method gets its database from the helper.
 * Currencies are filled in a separate step by createCurrencies. The row whose selected flag is 1
 * is the currency that getISOCode returns, that new accounts take, and that updateCurrencyAccounts
 * can write to every account.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelCurrency;

/**
 * The app's SQLite database, file "database": movements, categories, automatic movements, card
 * views, accounts, budgets and currencies.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = "DATABASE";
    private static final String NAME = "database";
    /**
     * Passed to the helper, which compares it with the version stored in the file and calls
     * onUpgrade when it is higher.
     */
    private static final int VERSION = 1;

    // ISO code, name, symbol.
    private static final String[][] CURRENCIES = {
            {"USD", "US Dollar", "$"},
            {"EUR", "Euro", "\u20AC"},
            {"GBP", "British Pound", "\u00A3"},
            {"JPY", "Japanese Yen", "\u00A5"},
            {"CNY", "Chinese Yuan", "\u00A5"},
            {"INR", "Indian Rupee", "\u20B9"},
            {"CAD", "Canadian Dollar", "$"},
            {"AUD", "Australian Dollar", "$"},
            {"CHF", "Swiss Franc", "CHF"},
            {"MXN", "Mexican Peso", "$"},
            {"BRL", "Brazilian Real", "R$"},
            {"ARS", "Argentine Peso", "$"},
            {"CLP", "Chilean Peso", "$"},
            {"COP", "Colombian Peso", "$"},
            {"PEN", "Peruvian Sol", "S/"}
    };

    /**
     * Needed by createCategories for the cash account name and the category arrays.
     */
    private final Context context;

    public Database(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    /**
     * The helper calls this only when the file has no schema yet, and runs it inside a
     * transaction, so a failure leaves no half-built tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table has an AUTOINCREMENT _id. Signs are stored as text, and flags such as
        // transfer, confirmed and selected are stored as integers.
        db.execSQL("CREATE TABLE table_movements (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT, category TEXT, amount REAL, sign TEXT, detail TEXT, "
                + "date TEXT, time TEXT, date_idx TEXT, day INTEGER, week INTEGER, "
                + "fortnight INTEGER, month INTEGER, year INTEGER, "
                + "transfer INTEGER, confirmed INTEGER, selected INTEGER)");
        db.execSQL("CREATE TABLE table_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT, category TEXT, sign TEXT)");
        db.execSQL("CREATE TABLE table_automatics (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT, category TEXT, amount REAL, sign TEXT, detail TEXT, "
                + "initial_date TEXT, next_date TEXT, final_date TEXT, "
                + "repeat_number INTEGER, each_number INTEGER, automatic INTEGER)");
        db.execSQL("CREATE TABLE table_cardviews (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, show_card INTEGER)");
        db.execSQL("CREATE TABLE table_accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT, icon_name TEXT, iso_code TEXT, "
                + "positive_limit REAL, negative_limit REAL, selected INTEGER)");
        db.execSQL("CREATE TABLE table_budgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "account TEXT, category TEXT, period INTEGER, balance REAL, amount REAL, "
                + "initial_date TEXT, final_date TEXT, selected INTEGER)");
        db.execSQL("CREATE TABLE table_currencies (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "iso_code TEXT, name TEXT, symbol TEXT, selected INTEGER)");

        // A new user starts with the cash account and its categories.
        createCategories(db, context.getString(R.string.cash));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one so far: nothing to migrate.
    }

    public int getVersion() {
        // Reads the user_version that the helper wrote, which equals VERSION once the file is
        // open.
        return getReadableDatabase().getVersion();
    }

    public boolean isTableEmpty(String table) {
        // Counts rows with SELECT COUNT(*); the table name goes into the SQL exactly as given.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table) == 0;
    }

    // type "cols" gives the number of columns of the table, "rows" the number of rows.
    public int getCount(String table, String type) {
        SQLiteDatabase db = getReadableDatabase();
        if (type.equals("cols")) {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so this
            // counts columns without reading any data.
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
                return cursor.getColumnCount();
            }
        }
        // Any type other than "cols" counts rows.
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    /*
     * Categories and budgets.
     */
    public void createCategories(String account) {
        // Callers outside onCreate get the writable database here.
        createCategories(getWritableDatabase(), account);
    }

    // An account comes into being with its categories, in the chosen currency.
    private void createCategories(SQLiteDatabase db, String account) {
        // Takes the database as a parameter because onCreate runs while the helper is still
        // opening it, and calling getWritableDatabase there throws IllegalStateException.
        Log.i(TAG, "createCategories(): " + account);
        // The account row is added only when no account has this name. It takes the selected
        // currency, or USD when none is selected, as is always the case during onCreate because
        // table_currencies is still empty then.
        if (DatabaseUtils.queryNumEntries(db, "table_accounts", "account = ?", new String[]{account}) == 0) {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("iso_code", getISOCode(db));
            db.insert("table_accounts", null, values);
        }
        // Expense names get the sign "-" and income names get "+", inserted in the order of the
        // resource arrays.
        for (String category : context.getResources().getStringArray(R.array.categories_expense)) {
            insertCategory(db, account, category, "-");
        }
        for (String category : context.getResources().getStringArray(R.array.categories_income)) {
            insertCategory(db, account, category, "+");
        }
    }

    private void insertCategory(SQLiteDatabase db, String account, String category, String sign) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("sign", sign);
        db.insert("table_categories", null, values);
    }

    // id 0 adds a new budget, any other id updates that row.
    public void writeBudget(int id, String account, String category, int period, double balance,
                            double amount, String initialDate, String finalDate, boolean selected) {
        // selected goes in as a boolean, which SQLite stores as 1 or 0.
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("period", period);
        values.put("balance", balance);
        values.put("amount", amount);
        values.put("initial_date", initialDate);
        values.put("final_date", finalDate);
        values.put("selected", selected);

        SQLiteDatabase db = getWritableDatabase();
        if (id == 0) {
            db.insert("table_budgets", null, values);
        } else {
            // An id that matches no row changes nothing and adds nothing.
            db.update("table_budgets", values, "_id = ?", new String[]{String.valueOf(id)});
        }
    }

    /*
     * Currencies.
     */
    public void createCurrencies() {
        Log.i(TAG, "createCurrencies()");
        SQLiteDatabase db = getWritableDatabase();
        // Rows go in the order of CURRENCIES, all unselected, so getISOCode keeps returning USD
        // until setISOCode marks one.
        for (String[] currency : CURRENCIES) {
            ContentValues values = new ContentValues();
            values.put("iso_code", currency[0]);
            values.put("name", currency[1]);
            values.put("symbol", currency[2]);
            values.put("selected", false);
            db.insert("table_currencies", null, values);
        }
    }

    /**
     * setISOCode only sets flags and never clears them, so clearing them all here first leaves a
     * single selected currency.
     */
    public void unSelectAllCurrencies() {
        ContentValues values = new ContentValues();
        values.put("selected", false);
        getWritableDatabase().update("table_currencies", values, null, null);
    }

    public void setISOCode(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("selected", true);
        // Only rows with this code change; an unknown code selects nothing.
        getWritableDatabase().update("table_currencies", values, "iso_code = ?", new String[]{isoCode});
    }

    // The chosen currency; USD until one is chosen.
    public String getISOCode() {
        return getISOCode(getReadableDatabase());
    }

    private String getISOCode(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery(
                "SELECT iso_code FROM table_currencies WHERE selected = 1", null)) {
            // With no selected row, an empty table included, the result falls back to USD; with
            // several, the first row the query returns is used.
            return cursor.moveToFirst() ? cursor.getString(0) : "USD";
        }
    }

    // Every account shows its amounts in the chosen currency.
    public void updateCurrencyAccounts(String isoCode) {
        ContentValues values = new ContentValues();
        values.put("iso_code", isoCode);
        // There is no WHERE clause, so every account row gets the code.
        getWritableDatabase().update("table_accounts", values, null, null);
    }

    // All currencies by name, with isoCodeFirst at the top of the list.
    public List<ModelCurrency> getListRowCurrencies(String isoCodeFirst) {
        List<ModelCurrency> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT iso_code, name FROM table_currencies "
                        + "ORDER BY iso_code = ? DESC, name", new String[]{isoCodeFirst})) {
            while (cursor.moveToNext()) {
                // Only the code and name are read; symbol and selected are left out.
                list.add(new ModelCurrency(cursor.getString(0), cursor.getString(1)));
            }
        }
        return list;
    }
}
