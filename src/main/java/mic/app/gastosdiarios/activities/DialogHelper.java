package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.widget.Button;

import mic.app.gastosdiarios.fragments.DialogDismissListener;

/**
 * Wires a dialog's close button to {@link DialogDismissListener} with the caller's code.
 */
public class DialogHelper {

    public static void setDismissButton(Dialog dialog, int code, Button button) {
        button.setOnClickListener(new DialogDismissListener(dialog, code));
    }

    /**
     * The button is wired before showing; code reaches DialogDismissListener unchanged.
     */
    public static void show(Dialog dialog, int code, Button button) {
        setDismissButton(dialog, code, button);
        dialog.show();
    }
}
