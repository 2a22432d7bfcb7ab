/*
 * Sends a View click to one of two static DialogBackups handlers, passing the stored dialog and
 * the clicked view.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdiarios.dialogs.DialogBackups;

/**
 * Click listener that runs the {@link DialogBackups} handler chosen by {@code action}.
 */
public final class BackupsClickListener implements View.OnClickListener {

    public final DialogBackups dialog;
    public final int action;

    public BackupsClickListener(final DialogBackups dialog, final int action) {

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Only action 0 picks the first handler; every other value, negatives included, falls to
        // the second.
        switch (action) {
            case 0:
                DialogBackups.onFirstButtonClick(dialog, v);
                break;
            default:
                DialogBackups.onSecondButtonClick(dialog, v);
        }
    }
}
