/*
 * Sends a View click to one of five static DialogCalendar handlers, chosen by the action index set
 * in the constructor, passing the dialog and the clicked view.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdiarios.dialogs.DialogCalendar;

/**
 * Click listener that runs the {@link DialogCalendar} handler chosen by {@code action}.
 */
public final class CalendarClickListener implements View.OnClickListener {

    public final DialogCalendar dialog;
    public final int action;

    public CalendarClickListener(final DialogCalendar dialog, final int action) {

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Actions 0 to 3 pick the first to fourth handlers. For example, 2 runs
        // onThirdButtonClick, while 4 and every value outside 0 to 3 run onFifthButtonClick.
        switch (action) {
            case 0:
                DialogCalendar.onFirstButtonClick(dialog, v);
                break;
            case 1:
                DialogCalendar.onSecondButtonClick(dialog, v);
                break;
            case 2:
                DialogCalendar.onThirdButtonClick(dialog, v);
                break;
            case 3:
                DialogCalendar.onFourthButtonClick(dialog, v);
                break;
            default:
                DialogCalendar.onFifthButtonClick(dialog, v);
        }
    }
}
