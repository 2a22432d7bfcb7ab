/*
 * Sends a View click to one of six instance handlers on the stored DialogShare, chosen by the
 * action index set in the constructor.
 */
package app.listeners;

import android.view.View;

import mic.app.gastosdiarios.dialogs.DialogShare;

/**
 * Click listener that runs the {@link DialogShare} handler chosen by {@code action}.
 */
public final class ShareClickListener implements View.OnClickListener {

    public final DialogShare shareDialog;
    public final int action;

    public ShareClickListener(final DialogShare shareDialog, final int action) {

        this.action = action;
        this.shareDialog = shareDialog;
    }

    @Override
    public final void onClick(View v) {

        // These are instance calls, so a null shareDialog throws NullPointerException on click.
        // Actions 0 to 4 map to formats, format spinner, share way, send-to spinner and dismiss; 5
        // and any other value run onSendClick.
        switch (action) {
            case 0:
                shareDialog.onFormatsClick(v);
                break;
            case 1:
                shareDialog.onSpinnerFormatClick(v);
                break;
            case 2:
                shareDialog.onShareWayClick(v);
                break;
            case 3:
                shareDialog.onSpinnerSendToClick(v);
                break;
            case 4:
                shareDialog.onDismissClick(v);
                break;
            default:
                shareDialog.onSendClick(v);
        }
    }
}
