package mic.app.gastosdiarios.fragments;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import mic.app.gastosdiarios.server.Services;

/**
 * Serves the Google sign-in result and the end of the server requests of {@link FragmentDatabase}.
 */
public final class ActivityResultListener implements ActivityResultCallback<ActivityResult>, Services.OnProcessEnd {

    public final FragmentDatabase fragment;
    /**
     * For the end of a server request, 0 is a backup and every other value a search.
     */
    public final int action;

    /**
     * A single object can serve both roles; the code only matters for onEnd.
     */
    public ActivityResultListener(final FragmentDatabase fragment, final int action) {

        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {

        // The sign-in result goes to the same handler whatever the code is.
        FragmentDatabase.onGoogleSignInResult(fragment, result);
    }

    @Override
    public final void onEnd() {

        // Only the set of buttons enabled again depends on the code; any code but 0 counts as a
        // search.
        switch (action) {
            case 0:
                FragmentDatabase.enableButtonsAfterBackup(fragment);
                break;
            default:
                FragmentDatabase.enableButtonsAfterSearch(fragment);
        }
    }
}
