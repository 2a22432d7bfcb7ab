/*
 * Shows a six-week month grid for picking a date and hands the chosen date back to the caller.
 * init stores the context, callback and date, and sets month to the first day of that date's
 * month. onViewCreated builds the 42 cells and the buttons, then showMonth fills the cells from
 * per-day sums that getDayTotals reads from the database. Tapping a day only changes selectedDate
 * and repaints the cells; the caller's listener hears of it only through the OK handler. The
 * fields month and selectedDate are shared by the button handlers, showMonth, paintCell and
 * onCellClick.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.listeners.CalendarClickListener;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCell;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Month calendar for the date of a record; each day shows its income, expense and balance from
 * table_movements (transfers left out). Buttons: previous month, next month, today, cancel, OK.
 */
public class DialogCalendar extends DialogFragment {

    private static final String TAG = "DIALOG_CALENDAR";
    /**
     * Six rows of seven days, which is enough for any month: a 31-day month that starts on
     * Saturday has offset 6, and its last day lands in cell 36.
     */
    private static final int CELLS = 42;

    /**
     * Button ids in the order of their CalendarClickListener action.
     */
    private static final int[] BUTTONS = {R.id.buttonPrevious, R.id.buttonNext, R.id.buttonToday,
            R.id.buttonCancel, R.id.buttonOk};

    public interface OnDateListener {
        void onDateSelected(String date);
    }

    private Context context;
    private DlgAttr dlgAttr;
    private OnDateListener listener;
    private final List<ModelCell> cells = new ArrayList<>();
    private TextView textMonth;

    // First day of the month shown and the chosen date (dd/MM/yyyy)
    private Calendar month;
    private String selectedDate;

    public DialogCalendar() {
    }

    /**
     * Use this instead of the bare constructor, because the fields set here are not kept in
     * arguments and onCreateView closes a dialog that lacks them. Calendar months count from zero,
     * hence the minus one. Day 1 is set so that showMonth can take the weekday of the first of the
     * month.
     */
    public static DialogCalendar init(Context context, String date, OnDateListener listener) {

        Log.i(TAG, "init()");
        DialogCalendar dialog = new DialogCalendar();
        dialog.context = context;
        dialog.dlgAttr = new DlgAttr(context);
        dialog.listener = listener;
        dialog.selectedDate = date;
        Functions functions = new Functions(context);
        dialog.month = Calendar.getInstance();
        dialog.month.set(functions.getYearInteger(date), functions.getMonthInteger(date) - 1, 1);
        return dialog;
    }

    /* BUTTON HANDLERS, called by CalendarClickListener */

    public static void onFirstButtonClick(DialogCalendar dialog, View v) {
        // Calendar.add rolls the year as well, so one month back from January gives December of
        // the year before.
        dialog.month.add(Calendar.MONTH, -1);
        dialog.showMonth();
    }

    public static void onSecondButtonClick(DialogCalendar dialog, View v) {
        dialog.month.add(Calendar.MONTH, 1);
        dialog.showMonth();
    }

    public static void onThirdButtonClick(DialogCalendar dialog, View v) {
        dialog.month = Calendar.getInstance();
        // The date is taken before the day is moved to 1, so today stays selected; in the other
        // order the first of the month would be selected.
        dialog.selectedDate = formatDate(dialog.month);
        dialog.month.set(Calendar.DAY_OF_MONTH, 1);
        dialog.showMonth();
    }

    public static void onFourthButtonClick(DialogCalendar dialog, View v) {
        dialog.dismiss();
    }

    public static void onFifthButtonClick(DialogCalendar dialog, View v) {
        // Sends selectedDate, which is still the date given to init unless a day or Today was
        // tapped.
        dialog.listener.onDateSelected(dialog.selectedDate);
        dialog.dismiss();
    }

    /* CALENDAR */

    private static String formatDate(Calendar calendar) {
        // Uses the same dd/MM/yyyy form as selectedDate, so paintCell can compare the two strings
        // directly.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    private static String formatAmount(double amount) {
        // Rounds to cents and drops trailing zeros: 12.345 gives 12.35, 12.50 gives 12.5, and
        // 10.00 gives 10.
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Income and expense of each day of the month shown, indexed by day.
     */
    private double[][] getDayTotals() {
        // Row 0 is never filled because days start at 1; column 0 holds income and column 1 holds
        // expense.
        double[][] totals = new double[32][2];
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        // Returns one row per day and sign, each the sum of that day's amounts. Calendar months
        // are zero-based, so one is added before matching the month column.
        Cursor cursor = db.rawQuery("SELECT day, sign, SUM(amount) FROM table_movements"
                        + " WHERE month = ? AND year = ? AND transfer = 0 GROUP BY day, sign",
                new String[]{String.valueOf(month.get(Calendar.MONTH) + 1), String.valueOf(month.get(Calendar.YEAR))});
        while (cursor.moveToNext()) {
            // A sign of "+" adds to income and any other sign adds to expense; for example, rows
            // (5, +, 100) and (5, -, 30) give totals[5] = {100, 30}.
            totals[cursor.getInt(0)][cursor.getString(1).equals("+") ? 0 : 1] += cursor.getDouble(2);
        }
        cursor.close();
        return totals;
    }

    private void showMonth() {
        textMonth.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        double[][] totals = getDayTotals();
        // Weeks start on Sunday
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A copy, so setting the day for each cell leaves month on the first.
        Calendar day = (Calendar) month.clone();
        for (ModelCell cell : cells) {
            cell.clear();
            // Cell ids run from 0 to 41. With offset 3, cells 0 to 2 give days below 1 and cells
            // past the last day give numbers above days; both become blank, unused cells.
            int number = cell.getId() - offset + 1;
            if (number < 1 || number > days) {
                cell.updateCellData("", "", "", "");
                cell.showIncome(View.GONE);
                cell.showExpense(View.GONE);
                cell.setCellUnused();
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, number);
            double income = totals[number][0];
            double expense = totals[number][1];
            // The cell keeps its date string, which paintCell and onCellClick read later, and its
            // balance as income minus expense.
            cell.setCellData(formatDate(day), number, income, expense, income - expense);
            cell.setCalendarDay(true);
            cell.setSunday(day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            cell.updateCellData(String.valueOf(number), formatAmount(income), formatAmount(expense),
                    formatAmount(income - expense));
            // A zero total hides its line, so days without movements show only their number.
            cell.showIncome(income > 0 ? View.VISIBLE : View.GONE);
            cell.showExpense(expense > 0 ? View.VISIBLE : View.GONE);
            paintCell(cell);
        }
    }

    /**
     * The chosen day gets the focused background.
     */
    private void paintCell(ModelCell cell) {
        // Resets first so a cell that was selected or styled as Sunday does not keep that look;
        // the selected style is applied last, so it wins on a Sunday.
        cell.setCellNormal();
        if (cell.isSunday()) {
            cell.setCellSunday();
        }
        if (cell.getDate().equals(selectedDate)) {
            cell.setCellSelected();
        }
    }

    private void onCellClick(ModelCell cell) {
        // Blank cells outside the month ignore taps.
        if (cell.isCalendarDay()) {
            selectedDate = cell.getDate();
            // Every day cell is repainted so the previous selection loses its background.
            for (ModelCell other : cells) {
                if (other.isCalendarDay()) {
                    paintCell(other);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rebuilt by the system with the bare constructor after the process died: what it was
        // opened with is gone, so it closes before it has a view.
        if (context == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_calendar, container);
        try {
            // A failure to size the window is only logged; the dialog still opens at its default
            // size.
            dlgAttr.setAttributes(getDialog());
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): ", e);
        }

        // The instance survives a configuration change, so the context, listener and month set by
        // init stay in place.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Theme theme = new Theme(context, view);
        textMonth = theme.setTextView(R.id.textMonth);
        for (int i = 0; i < BUTTONS.length; i++) {
            theme.setButton(BUTTONS[i]).setOnClickListener(new CalendarClickListener(this, i));
        }

        ViewGroup layoutCells = view.findViewById(R.id.layoutCells);
        LayoutInflater inflater = LayoutInflater.from(context);
        // onViewCreated runs again when a retained dialog gets a new view, so the old cells are
        // dropped instead of 42 more being added.
        cells.clear();
        for (int i = 0; i < CELLS; i++) {
            // The id is the cell's grid position, which showMonth turns into a day number.
            ModelCell cell = new ModelCell(i);
            cell.setCellView(context, layoutCells, inflater.inflate(R.layout.cell_calendar, layoutCells, false));
            cell.getLayoutCell().setOnClickListener(v -> onCellClick(cell));
            cells.add(cell);
        }
        // Runs last because it writes to textMonth and to the cells built above.
        showMonth();
    }
}
