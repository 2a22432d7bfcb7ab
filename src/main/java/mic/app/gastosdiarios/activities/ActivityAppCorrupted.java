/*
 * Shows a single padded text view holding the corrupted-app message as the whole screen. The view
 * is built in code, with no layout file, and the screen has no other behaviour.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;

/**
 * Shown by ActivitySplash when the app's resources can't be read.
 */
public class ActivityAppCorrupted extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textMessage = new TextView(this);
        // These padding values are raw pixels, not density-independent units.
        textMessage.setPadding(32, 32, 32, 32);
        textMessage.setText(R.string.message_app_corrupted);
        setContentView(textMessage);
    }
}
