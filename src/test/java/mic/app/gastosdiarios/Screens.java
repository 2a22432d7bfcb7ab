package mic.app.gastosdiarios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.utils.Functions;

/**
 * The screens the tests start from and the dialogs they read, as several test classes use them.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts ActivityMain for a user who has accepted the privacy policy and turned the promo screen off. */
    public static ActivityController<ActivityMain> startMain() {
        // Written before the activity is built, so it reads these values when created.
        new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                .putBoolean("privacy_policy_accepted", true).putBoolean("cancel_ios_ad", true).apply();
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    /** The newest fragment of this type the activity shows (its view made), or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T shown = null;
        // The last match in the manager's list wins; fragments without a view are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.getView() != null) shown = type.cast(fragment);
        return shown;
    }

    /** Waits until the loading dialog shows its answer and its close button, closes it and returns the answer. */
    public static String loadingAnswer(FragmentActivity activity) {
        MainLooper.waitUntil(() -> shown(activity, DialogLoading.class) != null
                && shown(activity, DialogLoading.class).requireView().findViewById(R.id.buttonClose).isShown());
        DialogLoading loading = shown(activity, DialogLoading.class);
        String answer = ((TextView) loading.requireView().findViewById(R.id.textMessage)).getText().toString();
        loading.dismiss();
        // Runs the dismissal before returning, so the next lookup does not find this dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The screen as the system rebuilds it from its saved state after the process died, with none of the old objects. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restoreInNewProcess(ActivityController<T> controller) {
        Bundle state = new Bundle();
        // Only this Bundle carries over to the new instance.
        controller.saveInstanceState(state);
        // setup(state) hands the Bundle to onCreate and onRestoreInstanceState.
        T restored = Robolectric.buildActivity((Class<T>) controller.get().getClass()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        return restored;
    }
}
