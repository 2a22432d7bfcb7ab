/*
 * Checks Google Play for an app update and runs the flexible in-app update flow. The constructor
 * asks for update info, starts the flow when a flexible update is available, and registers a
 * listener for install-state changes. When a download is finished, whether found at the first
 * check or reported by the listener, a dialog asks the user to install, and its button calls
 * completeUpdate. The listener is removed once the install reaches INSTALLED, and callers can also
 * register or unregister it through the public methods.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import mic.app.gastosdiarios.R;

public class UpdateManager {

    private static final String TAG = "UPDATE_MANAGER";
    /**
     * The request code passed to startUpdateFlowForResult. The hosting activity gets it back in
     * onActivityResult to recognize the result of this flow.
     */
    public static final int REQUEST_CODE_UPDATE = 1501;

    private final AppUpdateManager appUpdateManager;
    private final InstallStateUpdatedListener installStateUpdateListener;
    private final Context context;
    private final Activity activity;

    public UpdateManager(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless context is an Activity, which
        // startUpdateFlowForResult needs to launch the update screen.
        activity = (Activity) context;

        appUpdateManager = AppUpdateManagerFactory.create(context);

        // --- checks for an available update and handles the result
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateInfo);

        // Must be assigned before registerListener, which passes this field to the update manager;
        // calling it first would register null.
        installStateUpdateListener = this::handleInstallState;
        registerListener();
    }

    private void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {

        // Both conditions must hold. An available update that does not allow FLEXIBLE is not
        // started here, and it goes on to the DOWNLOADED check.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // ---  checks that the platform will allow the specified type of update
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

            Log.i(TAG, "Update available.");
            startFlow(appUpdateInfo);

        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showDialogCompleteUpdate(appUpdateManager);
        } else {
            Log.i(TAG, "No update available.");
        }
    }

    private void startFlow(AppUpdateInfo appUpdateInfo) {
        // If the Play update screen cannot be launched, the exception is printed and otherwise
        // ignored; the install-state listener stays registered.
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    // the current activity making the update request
                    activity,
                    // Include a request code to later monitor this update request
                    REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void handleInstallState(InstallState state) {

        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Log.i(TAG, "state: DOWNLOADED");
            showDialogCompleteUpdate(appUpdateManager);

        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            Log.i(TAG, "state: INSTALLED");
            // Once INSTALLED is reported, no later state is handled, so the listener is removed.
            // This is the only place the class unregisters itself.
            unregisterListener();

        } else {
            Log.i(TAG, "other state: " + state.installStatus());
        }
    }

    private void showDialogCompleteUpdate(final AppUpdateManager appUpdateManager) {
        CustomDialog customDialog = new CustomDialog(context);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_install_update, true);
        customDialog.setTextDialog(R.id.textLine1);

        Button buttonInstall = dialog.findViewById(R.id.buttonInstall);
        // The lambda captures this dialog, so the same dialog that holds the button is dismissed
        // after completeUpdate.
        buttonInstall.setOnClickListener(view -> completeUpdateAndDismiss(appUpdateManager, dialog, view));
    }

    private static void completeUpdateAndDismiss(AppUpdateManager appUpdateManager, Dialog dialog, View view) {
        // Asks Play to install the downloaded flexible update; the dialog is dismissed right after
        // the call returns.
        appUpdateManager.completeUpdate();
        dialog.dismiss();
    }

    /**
     * Registers the listener object created in the constructor, so the host can register it again
     * after unregisterListener.
     */
    public void registerListener() {
        appUpdateManager.registerListener(installStateUpdateListener);
    }

    /**
     * Removes by the same listener instance that was registered; a different lambda would not
     * match.
     */
    public void unregisterListener() {
        appUpdateManager.unregisterListener(installStateUpdateListener);
    }
}
