package mic.app.gastosdiarios.dropbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Keeps a static reference to the running login screen so DropboxV2 can finish it when its
 * connection dialog closes; cleared by nothing here, so it may point at a finished activity.
 */
@SuppressLint("StaticFieldLeak")
public class ActivityDropboxLogin extends AppCompatActivity {
    private static final String TAG = "DROPBOX_V2";
    private final static String ACCESS_TOKEN = "ACCESS_KEY";
    private static Activity activityLogin = null;
    private SharedPreferences preferences;
    private TextView textMessage;

    private boolean isFirstOpen = true;

    /**
     * Stores whatever token the auth flow returned, null included, and mirrors the result into the
     * "dropbox" and "dropbox_continue" flags so other screens can tell whether linking succeeded.
     */
    private void getAccessToken() {
        String accessToken = Auth.getOAuth2Token();
        preferences.edit().putString(ACCESS_TOKEN, accessToken).apply();
        Log.i(TAG, "getAccessToken(): " + (accessToken != null ? "token received" : "null"));

        if (accessToken != null) {
            preferences.edit().putInt("dropbox", 1).apply();
            preferences.edit().putBoolean("dropbox_continue", true).apply();
            textMessage.setText(R.string.message_drive_01);
            // The screen stays open to show the message only when "dropbox_show_message" is set;
            // DropboxV2 writes it as false before opening this screen, so that path finishes right
            // away.
            if (!preferences.getBoolean("dropbox_show_message", false)) {
                finish();
            }
        } else {
            preferences.edit().putInt("dropbox", 0).apply();
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            textMessage.setText(R.string.message_dropbox_03);
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_login);
        Log.i(TAG, "Request Dropbox permission.");

        activityLogin = this;
        Functions functions = new Functions(this);
        preferences = functions.getSharedPreferences();

        // Theme for views
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setTitleDialog(R.id.textTitle);
        textMessage = theme.setTextView(R.id.textMessage);
        Button buttonClose = theme.setButton(R.id.buttonClose);

        buttonClose.setOnClickListener(this::onCloseClicked);
        // Leaves this screen for the Dropbox auth flow; the token is only read back when the user
        // returns, in onResume. A screen rebuilt by the system is already in that flow.
        isFirstOpen = savedInstanceState == null;
        if (isFirstOpen) Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The first onResume of a new screen comes right after onCreate, before the auth flow has
        // run, so reading the token then would always record a failed link; only later resumes
        // check it.
        if (isFirstOpen) {
            isFirstOpen = false;
        } else {
            getAccessToken();
        }
    }

    public static Activity getInstance() {
        return activityLogin;
    }
}
