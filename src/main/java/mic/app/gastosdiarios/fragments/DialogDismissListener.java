package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that closes {@code dialog}: codes 3 to 7 through the {@link FragmentDatabase}
 * handler of that dialog, any other code (8 to 10, the licence dialogs) directly.
 */
public final class DialogDismissListener implements View.OnClickListener {

    public final Dialog dialog;
    public final int action;

    /**
     * The codes start at 3; any code without its own case just closes the dialog.
     */
    public DialogDismissListener(final Dialog dialog, final int action) {

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        // A code below 3 also falls to the default and only dismisses, without running any
        // handler.
        switch (action) {
            case 3:
                FragmentDatabase.dismissTestDialog(dialog, v);
                break;
            case 4:
                FragmentDatabase.dismissResetDialog(dialog, v);
                break;
            case 5:
                FragmentDatabase.dismissBackupDialog(dialog, v);
                break;
            case 6:
                FragmentDatabase.dismissDetailsDialog(dialog, v);
                break;
            case 7:
                FragmentDatabase.dismissErrorDialog(dialog, v);
                break;
            default:
                dialog.dismiss();
        }
    }
}
