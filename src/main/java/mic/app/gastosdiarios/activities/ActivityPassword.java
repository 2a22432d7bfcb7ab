/*
 * Gate screen shown before ActivityMain when a password is set. The stored password is read once
 * in onCreate and compared with the typed text; a match opens ActivityMain. If biometric unlock is
 * enabled, each onResume checks device support and shows a BiometricPrompt, whose success callback
 * hides the input views and also opens ActivityMain. Separate wrong submissions of "1", "2" and
 * "3" unlock the padlock, whose taps wipe the password. A recover link asks for confirmation, then
 * sends the stored password to the saved email through RequestMail while a loading dialog is
 * shown.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.Executor;

import callbacks.MultiCallback;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.server.RequestMail;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/*
 * ACTIVIDAD PASSWORD
 *
 * Aquí te pide introducir la contraseña, si está bien entonces pasa a la
 * actividad ActivityMain. Tras introducir 1, 2 y 3 se habilita el candado; si el
 * usuario lo presiona tres veces entonces se eliminará la contraseña sin opción
 * a recuperación.
 */

public class ActivityPassword extends AppCompatActivity {

    // Debugging
    private static final String TAG = "ACTIVITY_PASSWORD";

    // Preferences
    private SharedPreferences preferences;

    // Clases
    private CustomDialog customDialog;
    private Functions functions;

    // Variables
    private String password;

    // Componentes
    private BiometricPrompt biometricPrompt;
    private ImageView imagePadlock;
    private TextView textTitle;

    /**
     * Each flag is set by a different failed submission and is only ever set to true, so the three
     * entries can come in any order and are remembered for the life of this activity.
     */
    private boolean one, two, three = false;
    /**
     * Starts at 1 so that the third padlock tap is the one that clears the password.
     */
    private int counter = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create classes
        functions = new Functions(this);
        customDialog = new CustomDialog(this);

        // Load preferences
        preferences = functions.getSharedPreferences();
        // Read only here, so onPasswordEntered compares against the value stored when the screen
        // was created.
        password = preferences.getString("password", "");

        // Set content view
        setContentView(R.layout.activity_password);

        // Enable analytics
        new SetAnalytics(this);

        // Set theme
        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setRelativeLayoutMain(R.id.relativeLayoutMain);
        theme.setLayoutMain(R.id.layoutMain);
        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        textTitle = theme.setTextView(R.id.textTitle);
        imagePadlock = findViewById(R.id.imagePadlock);
        EditText editPassword = theme.setEditText(R.id.editPassword);
        View buttonOk = theme.setButton(R.id.buttonOk);
        View textRecover = theme.setTextView(R.id.textRecover);

        // Events Listeners
        imagePadlock.setOnClickListener(this::onCounterClick);
        // The listener is attached now, but taps are ignored until onPasswordEntered sees all
        // three flags set.
        imagePadlock.setClickable(false);
        buttonOk.setOnClickListener(view -> onPasswordEntered(editPassword, view));
        textRecover.setOnClickListener(this::onRecoverClick);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Biometry
        if (preferences.getBoolean("password_biometric", false)) {
            authenticateWithBiometric();
        }
    }

    // --- BIOMETRIC ---
    public static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper so the prompt callbacks run on the UI thread, where they change
         * views and start activities.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

    private void authenticateWithBiometric() {
        // Below API 23 nothing is shown and the user falls back to typing the password.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(this);
            // Uses the weak biometric class; any result not listed below matches no case and does
            // nothing.
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.i(TAG, "The biometric hardware is unavailable!");
                    break;
                case BiometricManager.BIOMETRIC_SUCCESS:
                    startBiometricScanner();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    Log.i(TAG, "The user does not have any biometric enrolled!");
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.i(TAG, "There is no biometric hardware!");
                    break;
            }
        } else {
            Log.i(TAG, "This feature requires Android 6.0 or higher.");
        }
    }

    // Scanner dialog
    private BiometricPrompt.PromptInfo buildBiometricPrompt() {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.biometric_dialog_subtitle))
                .setDescription(getString(R.string.biometric_dialog_message))
                .setNegativeButtonText(getString(R.string.button_cancel))
                .build();
    }

    private void startBiometricScanner() {
        // The icon shows a fingerprint while the prompt is open; only the cancel path below puts
        // the padlock back.
        imagePadlock.setImageResource(R.drawable.fingerprint);

        BiometricPrompt.AuthenticationCallback biometricPromptCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // Only the cancel button restores the padlock icon; every other error is just
                // logged and the fingerprint icon stays.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && biometricPrompt != null) {
                    imagePadlock.setImageResource(R.drawable.padlock);
                    biometricPrompt.cancelAuthentication();
                }

                Log.i(TAG, getString(R.string.biometric_error) + " " + errorCode + ": " + errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for a single unrecognised attempt; the prompt stays open, so no other
                // action is taken.
                Log.i(TAG, "App could not authenticate your biometric. \u00a1Please, try again!");
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The input views are hidden first so the success state is what shows while the
                // fade to ActivityMain runs.
                updateScreen();
                startActivityMain();
            }
        };

        // Kept in a field so the error callback can cancel this same prompt.
        biometricPrompt = new BiometricPrompt(this, new MainThreadExecutor(), biometricPromptCallback);
        biometricPrompt.authenticate(buildBiometricPrompt());
    }

    // CONTADOR
    private void onCounterClick(View view) {
        // Trace: counter goes 1 to 2 on the first tap, 2 to 3 on the second, and the third tap
        // finds it at 3 and clears the password.
        if (counter >= 3) {
            functions.toast(R.string.message_toast_08);
            // Disabling protection and blanking the password are two separate asynchronous edits;
            // afterwards ActivityMain opens with no password required.
            preferences.edit().putBoolean("password_enabled", false).apply();
            preferences.edit().putString("password", "").apply();
            startActivityMain();
        } else {
            counter += 1;
        }
    }

    // RECUPERAR LA CONTRASEÑA
    private void onRecoverClick(View view) {
        showDialogConfirmMail();
    }

    // VERIFICAR LA CONTRASEÑA; AL INTRODUCIR 1, 2 Y 3 SE HABILITA EL CANDADO
    private void onPasswordEntered(EditText editPassword, View view) {

        // Set password variable
        String passwordUser = editPassword.getText().toString();

        // Exact, case-sensitive comparison with the password cached in onCreate.
        if (password.equals(passwordUser)) {
            startActivityMain();
        } else {
            // The three checks are independent; at most one can match a given entry, and none
            // resets another.
            if (passwordUser.equals("1")) {
                one = true;
            }
            if (passwordUser.equals("2")) {
                two = true;
            }
            if (passwordUser.equals("3")) {
                three = true;
            }
            if (one && two && three) {
                imagePadlock.setClickable(true);
            }

            // Shown for every mismatch, including the "1", "2" and "3" entries, so they look like
            // ordinary wrong attempts.
            functions.toast(R.string.message_toast_07);
        }
    }

    // --- DIALOGS ---
    // Dismiss an specific dialog
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // Set dialog custom message
    public void setPasswordMessage(DialogLoading dialogLoading, String email,
                                    Boolean success, String errorMessage) {
        // success is a boxed Boolean, so a null value throws NullPointerException when unboxed
        // here.
        if (success) {
            // On success the message ends with the address the password was sent to.
            dialogLoading.setMessage(getString(R.string.password_message) + " " + email);
        } else {
            dialogLoading.setMessage(errorMessage);
        }
    }

    // Dialog to confirm sending the password by mail
    private void showDialogConfirmMail() {
        Dialog customDialogConfirm = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        View buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        View buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_07);
        // OK sends the request and then closes the dialog; Cancel only closes it.
        buttonOk.setOnClickListener(view -> confirmMailAndDismiss(customDialogConfirm, view));
        buttonCancel.setOnClickListener(view -> dismissDialog(customDialogConfirm, view));
    }

    // Confirm mail and close dialog
    private void confirmMailAndDismiss(Dialog dialog, View view) {
        // The request starts before the dialog closes; requestSendPassword then shows either a
        // loading dialog or an error dialog of its own.
        requestSendPassword();
        dialog.dismiss();
    }

    // Request to send the password by mail
    private void requestSendPassword() {
        Log.i(TAG, "requestSendPassword()");
        // Get mail user
        String getEmail = preferences.getString("password_email", "");
        // Get password backup
        String storedPassword = preferences.getString("password", "");

        // With no saved email no request is made and an attention dialog explains why.
        if (!getEmail.isEmpty()) {
            // Show dialog loading
            DialogLoading dialogLoading = DialogLoading.initEmail(this, getEmail);
            dialogLoading.show(getSupportFragmentManager(), "");

            RequestMail mail = new RequestMail(this);
            // The callback receives this activity, the loading dialog and the email, which lets
            // the result be reported in that dialog.
            mail.sendPassword(getEmail, storedPassword, new MultiCallback(2, this, dialogLoading, getEmail));

        } else {
            // Show error message
            customDialog.showDialog(
                    R.string.de4_message_error_01,
                    "requestSendMailPassword(): " + getString(R.string.message_email_empty),
                    R.layout.dialog_attention);
        }
    }

    // OPEN ACTIVITY MAIN
    private void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        // Combined with finish below, the password screen is removed, so Back from ActivityMain
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    // Update screen
    private void updateScreen() {
        // Swaps the icon and title to the success state and hides every input view.
        imagePadlock.setImageResource(R.drawable.done);
        textTitle.setText(R.string.biometric_succeed);
        findViewById(R.id.text1).setVisibility(View.GONE);
        findViewById(R.id.editPassword).setVisibility(View.GONE);
        findViewById(R.id.buttonOk).setVisibility(View.GONE);
        findViewById(R.id.textRecover).setVisibility(View.GONE);
    }
}
