package mic.app.gastosdiarios.fragments;

import android.view.View;

/**
 * Click listener that runs the {@link FragmentDatabase} handler chosen by {@code action}.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final FragmentDatabase fragment;
    /**
     * 0 to 2 open the period, destination and connection menus; 3 to 6 are the create, search,
     * reset and details buttons; every other value is the e-mail button.
     */
    public final int action;

    /**
     * One instance per button, and its code never changes after construction.
     */
    public ActionClickListener(final FragmentDatabase fragment, final int action) {

        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // These codes must match the ones given where the listeners are built; here 0 opens the
        // period menu, while in MenuItemClickListener 0 is the destination menu.
        switch (action) {
            case 0:
                FragmentDatabase.onBackupMenuClick(fragment, v);
                break;
            case 1:
                FragmentDatabase.onSendMenuClick(fragment, v);
                break;
            case 2:
                FragmentDatabase.onConnectionClick(fragment, v);
                break;
            case 3:
                FragmentDatabase.onBackupCreateClick(fragment, v);
                break;
            case 4:
                FragmentDatabase.onBackupSearchClick(fragment, v);
                break;
            case 5:
                FragmentDatabase.onResetClick(fragment, v);
                break;
            case 6:
                FragmentDatabase.onDetailsClick(fragment, v);
                break;
            default:
                // Any code outside 0 to 6 ends here, so a mistyped code starts the sign-in rather
                // than failing.
                FragmentDatabase.onGoogleSignInClick(fragment, v);
        }
    }
}
