/*
 * Keeps a CustomDialog and an action index, both set once in the constructor, and routes each
 * click to one of three static handlers.
 */
package mic.app.gastosdiarios.utils;

import android.view.View;

// Forwards a click to the CustomDialog handler chosen by action.
public final class CustomDialogClickListener implements View.OnClickListener {


    public final CustomDialog customDialog;
    public final int action;

    public CustomDialogClickListener(final CustomDialog customDialog, final int action) {
        this.action = action;
        this.customDialog = customDialog;
    }

    @Override
    public final void onClick(View v) {

        // Actions 0 and 1 pick the first and second handlers; 2 and every other value, negatives
        // included, run onThirdButtonClick.
        switch (action) {
        case 0:
            CustomDialog.onFirstButtonClick(customDialog, v);
            break;
        case 1:
            CustomDialog.onSecondButtonClick(customDialog, v);
            break;
        default:
            CustomDialog.onThirdButtonClick(customDialog, v);
        }
    }

}
