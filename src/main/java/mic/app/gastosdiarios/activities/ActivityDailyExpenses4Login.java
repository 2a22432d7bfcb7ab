package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.MultiCallback;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.google.ButtonGoogleLogin;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/*
 * Moves the database to the new service: the user signs in there with e-mail and password or with
 * Google; when the user is found the whole database is sent.
 */
public class ActivityDailyExpenses4Login extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_DE4_LOGIN";

    // Login types sent as the user's "service"
    private static final int LOGIN_EMAIL = 1;
    private static final int LOGIN_GOOGLE = 2;

    private Functions functions;
    private ServerDailyExpenses4 server;
    private DialogLoading dialogLoading;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expenses4_login);

        functions = new Functions(this);
        server = new ServerDailyExpenses4(this);

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        EditText editEmail = theme.setEditText(R.id.editEmail);
        EditText editPassword = theme.setEditText(R.id.editPassword);
        // The e-mail is trimmed, but the password is sent exactly as typed.
        theme.setButton(R.id.buttonLogin).setOnClickListener(view ->
                login(editEmail.getText().toString().trim(), editPassword.getText().toString(), LOGIN_EMAIL));
        // On sign-in, onGoogleSigned receives the Google account's e-mail.
        new ButtonGoogleLogin(this, this, theme.setButton(R.id.buttonGoogle), this::onGoogleSigned);
    }

    /**
     * A Google login sends an empty password. Nothing happens when sign-in did not succeed.
     */
    private void onGoogleSigned(Boolean isSigned, String email) {
        if (isSigned) {
            login(email, "", LOGIN_GOOGLE);
        }
    }

    private void login(String email, String password, int type) {
        Log.i(TAG, "login(): " + type);
        // A new dialog for each attempt. onUserResponse writes every later result into it, so it
        // must exist before the request goes out.
        dialogLoading = DialogLoading.initServer(this, email);
        dialogLoading.show(getSupportFragmentManager(), "");
        // The answer comes back through MultiCallback to onUserResponse, with email as user.
        server.requestSearchUser(email, password, type, new MultiCallback(0, this, functions, email));
    }

    /**
     * Answer of the user search, called by MultiCallback. On success message is the user's
     * subscription, otherwise the server's message (empty when the user was not found).
     */
    public static void onUserResponse(ActivityDailyExpenses4Login activity, Functions functions, String user,
                                      boolean volleyStatus, boolean exists, String message) {
        Log.i(TAG, "onUserResponse(): " + volleyStatus + ", " + exists);
        // Network failure: the given message goes under the general network text.
        if (!volleyStatus) {
            activity.dialogLoading.setMessage(activity.getString(R.string.login_message_network) + "\n" + message);
        } else if (exists) {
            // Here message must parse as a decimal integer, the subscription. The send's answer
            // replaces the dialog text whatever its status.
            activity.server.requestSendDatabase(Integer.parseInt(message), user,
                    (status, answer) -> activity.dialogLoading.setMessage(answer));
        } else if (message.isEmpty()) {
            activity.dialogLoading.setMessage(activity.getString(R.string.login_message_not_found));
        } else {
            activity.dialogLoading.setMessage(message);
        }
    }
}
