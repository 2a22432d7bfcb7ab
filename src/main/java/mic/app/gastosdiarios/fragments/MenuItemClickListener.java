package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Item click listener that runs the {@link FragmentDatabase} menu handler chosen by {@code action}.
 */
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    public final FragmentDatabase fragment;
    /**
     * 0 is the destination menu, 1 the connection menu; every other value is the period menu.
     */
    public final int action;
    /**
     * Passed on unchanged to the handler, together with the dialog and the click arguments.
     */
    public final List items;
    public final Dialog dialog;

    public MenuItemClickListener(final FragmentDatabase fragment, final List items, final Dialog dialog, final int action) {

        this.action = action;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

        // The codes differ from ActionClickListener: here 0 is the destination menu, and any code
        // but 0 and 1 is the period menu.
        switch (action) {
            case 0:
                FragmentDatabase.onSendMenuItemSelected(fragment, items, dialog, parent, view, position, id);
                break;
            case 1:
                FragmentDatabase.onConnectionItemSelected(fragment, items, dialog, parent, view, position, id);
                break;
            default:
                FragmentDatabase.onBackupMenuItemSelected(fragment, items, dialog, parent, view, position, id);
        }
    }
}
