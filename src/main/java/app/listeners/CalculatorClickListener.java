/*
 * Sends a View click to one of twenty-one static DialogCalculator handlers. The dialog and the
 * clicked view reach the chosen handler unchanged. Each instance is tied to one handler by the
 * action index set in the constructor.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdiarios.dialogs.DialogCalculator;

/**
 * Click listener that runs the {@link DialogCalculator} handler chosen by {@code action}.
 */
public final class CalculatorClickListener implements View.OnClickListener {

    public final DialogCalculator dialog;
    /**
     * The handler index is final, so a listener never changes handler after it is built; the same
     * dialog can be shared by many listeners with different indexes.
     */
    public final int action;

    public CalculatorClickListener(final DialogCalculator dialog, final int action) {

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Values 0 to 19 map in order to the first to twentieth handlers, so action 4 runs
        // onFifthButtonClick and action 19 runs onTwentiethButtonClick. Any value of 20 or more,
        // or below 0, reaches the default.
        switch (action) {
            case 0:
                DialogCalculator.onFirstButtonClick(dialog, v);
                // Each case ends in break; without it, one click would fall into the next case and
                // also run the next handler.
                break;
            case 1:
                DialogCalculator.onSecondButtonClick(dialog, v);
                break;
            case 2:
                DialogCalculator.onThirdButtonClick(dialog, v);
                break;
            case 3:
                DialogCalculator.onFourthButtonClick(dialog, v);
                break;
            case 4:
                DialogCalculator.onFifthButtonClick(dialog, v);
                break;
            case 5:
                DialogCalculator.onSixthButtonClick(dialog, v);
                break;
            case 6:
                DialogCalculator.onSeventhButtonClick(dialog, v);
                break;
            case 7:
                DialogCalculator.onEighthButtonClick(dialog, v);
                break;
            case 8:
                DialogCalculator.onNinthButtonClick(dialog, v);
                break;
            case 9:
                DialogCalculator.onTenthButtonClick(dialog, v);
                break;
            case 10:
                DialogCalculator.onEleventhButtonClick(dialog, v);
                break;
            case 11:
                DialogCalculator.onTwelfthButtonClick(dialog, v);
                break;
            case 12:
                DialogCalculator.onThirteenthButtonClick(dialog, v);
                break;
            case 13:
                DialogCalculator.onFourteenthButtonClick(dialog, v);
                break;
            case 14:
                DialogCalculator.onFifteenthButtonClick(dialog, v);
                break;
            case 15:
                DialogCalculator.onSixteenthButtonClick(dialog, v);
                break;
            case 16:
                DialogCalculator.onSeventeenthButtonClick(dialog, v);
                break;
            case 17:
                DialogCalculator.onEighteenthButtonClick(dialog, v);
                break;
            case 18:
                DialogCalculator.onNineteenthButtonClick(dialog, v);
                break;
            case 19:
                DialogCalculator.onTwentiethButtonClick(dialog, v);
                break;
            // No explicit case 20: the default serves both the last button and any out-of-range
            // action, so a bad index runs onTwentyFirstButtonClick instead of being rejected.
            default:
                DialogCalculator.onTwentyFirstButtonClick(dialog, v);
        }
    }
}
