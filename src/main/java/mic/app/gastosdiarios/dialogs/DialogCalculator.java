/*
 * init stores the context, the listener and the starting amount. onViewCreated gives each id in
 * BUTTONS a CalculatorClickListener carrying its index, and the static handlers below map those
 * indexes to actions. All state lives in three fields: the entry text, the accumulator and the
 * pending operator, where 0 means none. Digits grow the entry, an operator moves the entry into
 * the accumulator, and calculate combines the two and puts the two-decimal result back into the
 * entry. OK runs calculate and hands the entry over. Every change redraws the display from these
 * fields.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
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

import app.listeners.CalculatorClickListener;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Calculator for the amount of a record: digits, the four operations, clear, backspace; OK hands
 * the result to the listener. A second operator in a row replaces the first; a division by zero
 * shows an error and starts over.
 */
public class DialogCalculator extends DialogFragment {

    private static final String TAG = "DIALOG_CALCULATOR";

    /**
     * Button ids in the order of their CalculatorClickListener action.
     */
    private static final int[] BUTTONS = {
            R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
            R.id.buttonPoint, R.id.buttonDoubleZero, R.id.buttonPlus, R.id.buttonMinus,
            R.id.buttonTimes, R.id.buttonDivide, R.id.buttonEquals, R.id.buttonClear,
            R.id.buttonDelete, R.id.buttonCancel, R.id.buttonOk};

    public interface OnResultListener {
        void onResult(String amount);
    }

    private Context context;
    private DlgAttr dlgAttr;
    private OnResultListener listener;
    private TextView textDisplay;

    // The number being typed, the result so far and the operator waiting for the next number
    private String entry;
    /**
     * Non-null whenever operator is non-zero, because setOperator sets it first and clear and
     * calculate reset both together. updateDisplay relies on this.
     */
    private BigDecimal accumulator;
    private char operator;

    public DialogCalculator() {
    }

    public static DialogCalculator init(Context context, String amount, OnResultListener listener) {

        Log.i(TAG, "init()");
        DialogCalculator dialog = new DialogCalculator();
        dialog.context = context;
        dialog.dlgAttr = new DlgAttr(context);
        dialog.listener = listener;
        // The starting amount becomes the entry and is edited just as if it had been typed.
        dialog.entry = amount;
        return dialog;
    }

    /* BUTTON HANDLERS, called by CalculatorClickListener */

    public static void onFirstButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("0");
    }

    public static void onSecondButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("1");
    }

    public static void onThirdButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("2");
    }

    public static void onFourthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("3");
    }

    public static void onFifthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("4");
    }

    public static void onSixthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("5");
    }

    public static void onSeventhButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("6");
    }

    public static void onEighthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("7");
    }

    public static void onNinthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("8");
    }

    public static void onTenthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("9");
    }

    public static void onEleventhButtonClick(DialogCalculator dialog, View v) {
        // Allows at most one decimal point. On an empty entry "0." is added, so the entry is never
        // a bare ".".
        if (!dialog.entry.contains(".")) {
            dialog.addDigits(dialog.entry.isEmpty() ? "0." : ".");
        }
    }

    public static void onTwelfthButtonClick(DialogCalculator dialog, View v) {
        dialog.addDigits("00");
    }

    public static void onThirteenthButtonClick(DialogCalculator dialog, View v) {
        dialog.setOperator('+');
    }

    public static void onFourteenthButtonClick(DialogCalculator dialog, View v) {
        dialog.setOperator('-');
    }

    public static void onFifteenthButtonClick(DialogCalculator dialog, View v) {
        dialog.setOperator('×');
    }

    public static void onSixteenthButtonClick(DialogCalculator dialog, View v) {
        dialog.setOperator('÷');
    }

    public static void onSeventeenthButtonClick(DialogCalculator dialog, View v) {
        dialog.calculate();
    }

    public static void onEighteenthButtonClick(DialogCalculator dialog, View v) {
        dialog.clear();
        dialog.updateDisplay();
    }

    public static void onNineteenthButtonClick(DialogCalculator dialog, View v) {
        // Backspace changes only the entry and leaves the operator and accumulator alone. On an
        // empty entry it does nothing.
        if (!dialog.entry.isEmpty()) {
            dialog.entry = dialog.entry.substring(0, dialog.entry.length() - 1);
            dialog.updateDisplay();
        }
    }

    public static void onTwentiethButtonClick(DialogCalculator dialog, View v) {
        // Cancel closes without calling the listener.
        dialog.dismiss();
    }

    public static void onTwentyFirstButtonClick(DialogCalculator dialog, View v) {
        // Calculating first applies any pending operation, so "12 + 3" hands over "15". After a
        // division by zero it returns false, and the dialog stays open showing the error.
        if (dialog.calculate()) {
            dialog.listener.onResult(dialog.entry);
            dialog.dismiss();
        }
    }

    /* CALCULATOR */

    private void addDigits(String digits) {
        // A leading zero is replaced, except before the decimal point
        if (entry.equals("0") && !digits.startsWith(".")) {
            entry = "";
        }
        entry += digits;
        updateDisplay();
    }

    private void setOperator(char newOperator) {
        // Chaining example: with "12 + 3" pending, pressing × first calculates "15". Then the
        // accumulator becomes 15, the entry empties and the display reads "15 × ".
        if (!entry.isEmpty()) {
            if (operator != 0) {
                // A division by zero has already cleared everything, so returning here avoids
                // setting an operator with no accumulator.
                if (!calculate()) {
                    return;
                }
            }
            accumulator = new BigDecimal(entry);
            entry = "";
        } else if (accumulator == null) {
            // No number yet
            return;
        }
        // With an empty entry, pressing + and then × leaves the accumulator as it is and only
        // swaps the pending operator.
        operator = newOperator;
        updateDisplay();
    }

    /**
     * Applies the pending operator; the result becomes the entry. False after a division by zero,
     * which shows the error and clears everything.
     */
    private boolean calculate() {
        // Example: accumulator 10, operator ÷, entry "4" gives 2.50, which is shown as "2.5".
        if (operator != 0 && !entry.isEmpty()) {
            BigDecimal value = new BigDecimal(entry);
            BigDecimal result;
            switch (operator) {
                case '+':
                    result = accumulator.add(value);
                    break;
                case '-':
                    result = accumulator.subtract(value);
                    break;
                case '×':
                    result = accumulator.multiply(value);
                    break;
                default:
                    if (value.signum() == 0) {
                        clear();
                        // The entry is empty after clear, so the next digit replaces the error
                        // text with that digit.
                        textDisplay.setText(R.string.calculator_division_by_zero);
                        return false;
                    }
                    // The quotient is rounded half up to two places: 10 ÷ 3 gives 3.33, and 2 ÷ 3
                    // gives 0.67.
                    result = accumulator.divide(value, 2, RoundingMode.HALF_UP);
            }
            // The result becomes the only state, and a following digit appends to it: "15" then
            // "2" gives "152".
            clear();
            // Sums and products are rounded the same way: 1.234 × 2 = 2.468 becomes 2.47. Trailing
            // zeros are then removed in plain notation, so 100.00 shows as "100" and 2.50 as
            // "2.5".
            entry = result.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } else if (operator != 0) {
            // An operator with no second number is dropped
            entry = accumulator.stripTrailingZeros().toPlainString();
            accumulator = null;
            operator = 0;
        }
        // Also reached when nothing is pending, in which case the call only redraws.
        updateDisplay();
        return true;
    }

    private void clear() {
        entry = "";
        accumulator = null;
        operator = 0;
    }

    private void updateDisplay() {
        if (operator == 0) {
            textDisplay.setText(entry);
        } else {
            // Shows the whole pending operation, for example "12 + 3", or "12 + " before the
            // second number is typed.
            textDisplay.setText(accumulator.stripTrailingZeros().toPlainString() + " " + operator + " " + entry);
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

        View view = inflater.inflate(R.layout.dialog_calculator, container);
        try {
            dlgAttr.setAttributes(getDialog());
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): ", e);
        }

        // Keeps the instance and its plain fields across configuration changes such as rotation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Theme theme = new Theme(context, view);
        textDisplay = theme.setTextView(R.id.textDisplay);
        // Each listener carries its index i, which is how a button is tied to its numbered
        // handler.
        for (int i = 0; i < BUTTONS.length; i++) {
            theme.setButton(BUTTONS[i]).setOnClickListener(new CalculatorClickListener(this, i));
        }
        // Shows the starting amount given to init before any button is pressed.
        updateDisplay();
    }
}
