/*
 * Wraps a button that signs the user into Firebase with a Google account and reports the outcome
 * through the OnSignIn callback. A click runs start(), which checks connectivity and shows a
 * loading dialog. If a Firebase user already exists, start() reports it right away; otherwise it
 * launches the Google sign-in screen through an activity-result launcher registered in the
 * constructor. The returned account's ID token is exchanged for a Firebase credential, and
 * handleAuthResult then records the user, sets isSigned and notifies the listener. The isSigned
 * flag and user field are shared by the constructor, start() and the auth callback.
 */
package mic.app.gastosdiarios.google;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.NetworkState;

public class ButtonGoogleLogin {

    private static final String TAG = "GOOGLE_LOGIN";

    private final Context context;

    private final AppCompatActivity activity;

    private final OnSignIn listener;

    private final GoogleSignInClient client;

    private final FirebaseAuth auth;

    private FirebaseUser user;

    private boolean isSigned;

    private DialogLoading dialogLoading;

    private final CustomDialog customDialog;

    private final ActivityResultLauncher<Intent> requestSignInGoogle;

    public ButtonGoogleLogin(AppCompatActivity activity, Context context, Button google, OnSignIn listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;
        customDialog = new CustomDialog(context);
        google.setOnClickListener(b -> handleButtonClick(b));
        client = GoogleSignIn.getClient(activity, getGoogleSignInOptions());
        auth = FirebaseAuth.getInstance();
        // If Firebase already holds a user at construction, the button shows that email and later
        // clicks skip the Google screen entirely.
        if (auth.getCurrentUser() != null) {
            isSigned = true;
            user = auth.getCurrentUser();
            google.setText(getEmail());
        }
        // AndroidX requires registerForActivityResult to run before the activity reaches STARTED,
        // so this object must be built during activity creation, such as in onCreate.
        requestSignInGoogle = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> handleSignInResult(context, result));
    }

    public interface OnSignIn {
        void onSigned(Boolean isSigned, String email);
    }

    public void start() {
        Log.i(TAG, "start()");
        // When offline, only the attention dialog appears: no loading dialog is shown and the
        // listener is not called.
        if (new NetworkState(context).isOnline()) {
            showDialogLoading();
            if (isSigned) {
                listener.onSigned(true, getEmail());
                hideDialogLoading();
            } else {
                requestSignInGoogle.launch(client.getSignInIntent());
            }
        } else {
            customDialog.showDialog(R.string.message_not_network, "",
                    R.layout.dialog_attention);
        }
    }

    /**
     * Dismisses the loading dialog first so that it closes on every outcome, including a cancelled
     * sign-in.
     */
    private void handleSignInResult(Context context, ActivityResult result) {
        hideDialogLoading();
        int resultCode = result.getResultCode();
        Log.i(TAG, "requestSignInGoogle: " + resultCode);
        // Any other code, for example RESULT_CANCELED (0) when the user backs out of the account
        // picker, only produces a short toast showing that code.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
            try {
                // getResult(ApiException.class) rethrows the sign-in failure as an ApiException,
                // so the catch block handles Google-side errors.
                authWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                String message = "requestSignInGoogle: " + e.getMessage();
                Log.e(TAG, message);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = "requestSignInGoogle -> resultCode: " + resultCode;
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void authWithGoogle(GoogleSignInAccount acct) {
        Log.i(TAG, "authWithGoogle()");
        if (acct != null) {
            // The ID token is available only because the sign-in options request it with the web
            // client id; the access token argument is passed as null.
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
            // Registering the listener with the activity ties it to the activity's lifecycle, so
            // it is removed when the activity stops.
            auth.signInWithCredential(credential).addOnCompleteListener(activity, this::handleAuthResult);
        } else {
            customDialog.showDialog(R.string.message_error_try_again, "account is null",
                    R.layout.dialog_attention);
        }
    }

    private void handleAuthResult(Task<AuthResult> task) {
        hideDialogLoading();
        if (task.isSuccessful()) {
            isSigned = true;
            user = auth.getCurrentUser();
            listener.onSigned(true, getEmail());
        } else {
            // The error dialog appears only when the task carries an exception, but the listener
            // receives false and an empty email in either case.
            Exception e = task.getException();
            if (e != null) {
                customDialog.showDialog(R.string.message_error_try_again,
                        "authWithGoogle(): " + e.getMessage(),
                        R.layout.dialog_attention);
            }
            listener.onSigned(false, "");
        }
    }

    /**
     * Returns an empty string when there is no user; FirebaseUser.getEmail() itself may return
     * null, for example for accounts without an email.
     */
    private String getEmail() {
        String email = "";
        if (user != null) {
            email = user.getEmail();
        }
        return email;
    }

    private void handleButtonClick(View v) {
        start();
    }

    private void showDialogLoading() {
        dialogLoading = DialogLoading.initGoogle(context);
        dialogLoading.show(activity.getSupportFragmentManager(), "");
    }

    private void hideDialogLoading() {
        // dialogLoading stays null until the first showDialogLoading call, so this check allows
        // hiding before any dialog was shown.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private GoogleSignInOptions getGoogleSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
    }

}
