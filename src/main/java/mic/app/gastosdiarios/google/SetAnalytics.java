package mic.app.gastosdiarios.google;

import android.content.Context;
import android.util.Log;

/**
 * Records that a screen was opened. No analytics service here: the event goes to the log.
 */
public class SetAnalytics {

    private static final String TAG = "SET_ANALYTICS";

    /**
     * Logging happens in the constructor, so each new instance records one view.
     */
    public SetAnalytics(Context context) {
        Log.i(TAG, "screen_view: " + context.getClass().getSimpleName());
    }
}
