package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that passes a {@link Dialog} to the {@link FragmentDatabase} handler chosen by
 * {@code action}.
 */
public final class DialogButtonListener implements View.OnClickListener {

    public final FragmentDatabase fragment;
    public final Dialog dialog;
    /**
     * 0 confirms test mode, 1 confirms the reset; every other value is a tap on the version text.
     */
    public final int action;

    /**
     * The dialog is passed on to the handler together with the clicked view.
     */
    public DialogButtonListener(final FragmentDatabase fragment, final Dialog dialog, final int action) {

        this.action = action;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Codes 0 and 1 confirm; any other code, not just 2, lands on the handler for the version
        // text.
        switch (action) {
            case 0:
                FragmentDatabase.confirmTestMode(fragment, dialog, v);
                break;
            case 1:
                FragmentDatabase.confirmResetDatabase(fragment, dialog, v);
                break;
            default:
                FragmentDatabase.onDetailsTestClick(fragment, dialog, v);
        }
    }
}
