/*
 * Consent screen shown before the app's main content. Two text views open the terms of use and
 * privacy policy pages in whatever app handles web links. Agreeing saves privacy_policy_accepted
 * as true and opens ActivityMain; disagreeing just closes the screen without saving anything.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

/*
 * ACTIVIDAD POLITICAS DE PRIVACIDAD:
 *
 * Se acepta las Políticas solo si la variable privacy_policy_accepted es true.
 */

public class ActivityPrivacyPolicy extends AppCompatActivity {

    // Debugging
    private static final String TAG = "ACTIVITY_PRIVACY_POLICY";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Elements
        Button buttonAgree = findViewById(R.id.buttonAgree);
        Button buttonDisagree = findViewById(R.id.buttonDisagree);
        TextView textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        TextView textTermsOfUse = findViewById(R.id.textTermsOfUse);

        // Event listeners
        buttonDisagree.setOnClickListener(this::closeClick);
        buttonAgree.setOnClickListener(this::agreeClick);
        textPrivacyPolicy.setOnClickListener(this::openPrivacyLinkClick);
        textTermsOfUse.setOnClickListener(this::openTermsLinkClick);
    }

    // Open website with Terms of Use
    private void openTermsLinkClick(View view) {
        openLink("https://appmaker.example/termsandconditions/");
    }

    // Open website with Privacy Policy
    private void openPrivacyLinkClick(View view) {
        openLink("https://appmaker.example/noticeofprivacy/");
    }

    // Close app click
    private void closeClick(View view) {
        // Nothing is stored, so the acceptance flag stays unset.
        finish();
    }

    // Click to agree and start app
    private void agreeClick(View view) {
        // Save acceptance and open main activity
        startActivityMain();
    }

    // Open Links.
    private void openLink(String link) {
        // If no installed app can open the page, ActivityNotFoundException is caught, a toast is
        // shown and the user stays on this screen.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    // OPEN ACTIVITY MAIN
    private void startActivityMain() {
        Functions functions = new Functions(this);
        SharedPreferences sharedPreferences = functions.getSharedPreferences();
        // The flag is written before navigating; apply saves it asynchronously without blocking
        // the click.
        sharedPreferences.edit().putBoolean("privacy_policy_accepted", true).apply();
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing here keeps Back in ActivityMain from returning to the consent screen.
        finish();
    }
}
