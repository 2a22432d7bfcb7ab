/*
 * Holds the CustomDialog, the Dialog to pass along and a fixed action index, which onClick uses to
 * pick between two handlers.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.view.View;

// Forwards a click to the CustomDialog handler chosen by action, passing the dialog along.
public final class CustomDialogActionListener implements View.OnClickListener {


    public final CustomDialog customDialog;
    public final int action;
    public final Dialog dialog;

    public CustomDialogActionListener(final CustomDialog customDialog, final Dialog dialog, final int action) {
        this.action = action;
        this.customDialog = customDialog;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // Action 0 runs onFirstDialogButtonClick; every other value runs
        // onSecondDialogButtonClick. Each receives the CustomDialog, the stored Dialog and the
        // clicked view.
        switch (action) {
            case 0:
                CustomDialog.onFirstDialogButtonClick(customDialog, dialog, v);
                break;
            default:
                CustomDialog.onSecondDialogButtonClick(customDialog, dialog, v);
        }
    }

}
