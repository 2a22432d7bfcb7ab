/*
 * Sends an AdapterView item click to one of two DialogShare instance handlers. It passes the
 * stored item list and Dialog along with every argument the AdapterView supplies.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.dialogs.DialogShare;

/**
 * Item click listener that runs the {@link DialogShare} handler chosen by {@code action}.
 */
public final class ShareItemClickListener implements AdapterView.OnItemClickListener {

    public final DialogShare shareDialog;
    public final int action;
    /**
     * A raw List holding the ArrayList given to the constructor. The handler receives this same
     * object, not a copy, so changes made to it later are seen on every click.
     */
    public final List items;
    public final Dialog dialog;

    public ShareItemClickListener(final DialogShare shareDialog, final ArrayList items, final Dialog dialog, final int action) {

        this.action = action;
        this.shareDialog = shareDialog;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

        // Only action 0 runs onFormatItemClick; any other value runs onShareListItemClick with the
        // same six arguments.
        switch (action) {
            case 0:
                shareDialog.onFormatItemClick(items, dialog, parent, view, position, id);
                break;
            default:
                shareDialog.onShareListItemClick(items, dialog, parent, view, position, id);
        }
    }
}
