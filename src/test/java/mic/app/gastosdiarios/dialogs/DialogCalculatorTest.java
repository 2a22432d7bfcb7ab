/*
 * Drives the calculator dialog through its buttons inside a Robolectric activity and checks the
 * display text after each run of presses. It then presses OK and checks the value handed to the
 * callback given to init.
 */
package mic.app.gastosdiarios.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mic.app.gastosdiarios.R;

@RunWith(RobolectricTestRunner.class)
public class DialogCalculatorTest {

    private DialogCalculator calculator;
    /**
     * Written by the callback passed to DialogCalculator.init; the test reads it only after OK has
     * been pressed.
     */
    private String result;

    /**
     * Clicks each button id in order on the dialog's views and then returns the display text, so
     * one call checks the state after a whole key sequence.
     */
    private String press(int... buttons) {
        for (int button : buttons) {
            calculator.requireDialog().findViewById(button).performClick();
        }
        return ((TextView) calculator.requireDialog().findViewById(R.id.textDisplay)).getText().toString();
    }

    @Test
    public void calculatesAndHandsTheResultToThePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        calculator = DialogCalculator.init(activity, "", amount -> result = amount);
        calculator.show(activity.getSupportFragmentManager(), "");
        // Runs pending main-looper tasks so the show transaction completes and the dialog's views
        // exist before the first findViewById.
        shadowOf(Looper.getMainLooper()).idle();

        // 12 + 3 = 15.
        assertEquals("15", press(R.id.button1, R.id.button2, R.id.buttonPlus, R.id.button3, R.id.buttonEquals));
        // A second operator in a row replaces the first
        assertEquals("15 × ", press(R.id.buttonMinus, R.id.buttonTimes));
        assertEquals("30", press(R.id.button2, R.id.buttonEquals));
        // Division carries on from the 30 left on the display: 30 / 4 = 7.5.
        assertEquals("7.5", press(R.id.buttonDivide, R.id.button4, R.id.buttonEquals));
        assertEquals(activity.getString(R.string.calculator_division_by_zero),
                press(R.id.buttonDivide, R.id.button0, R.id.buttonEquals));
        // After the error it starts over; OK works out what is pending
        assertEquals("0.5 + 9", press(R.id.buttonPoint, R.id.button5, R.id.buttonPlus, R.id.button9,
                R.id.button1, R.id.buttonDelete));
        press(R.id.buttonOk);
        assertEquals("9.5", result);
    }
}
