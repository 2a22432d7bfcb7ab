/*
 * Shows a promotion screen with a button that opens an external store page, a back image and a
 * checkbox whose state is saved as a boolean preference. onCreate loads the layout and the shared
 * preferences before wiring the three listeners, because the checkbox handler writes through those
 * preferences. Back, by key or by image, leaves with a slide animation, and each resume constructs
 * a SetAnalytics for this activity.
 */
package mic.app.gastosdiarios.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.utils.Functions;

public class ActivityAd extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_AD";
    private SharedPreferences preferences;

    private void openLink(){
        try {
            // When no installed app can handle ACTION_VIEW for this address, startActivity throws
            // ActivityNotFoundException; the catch shows a toast and logs it instead of letting
            // the activity crash.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://apps.apple.com/us/app/example-app/id0000000000"));
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this slide pair replaces the default exit transition.
        overridePendingTransition(R.anim.right_in,  R.anim.right_out);
    }

    private void onOpenLinkClick(View view){
        openLink();
    }

    private void onGoBackClick(View view){
        onBackPressed();
    }

    private void onCancelAdCheck(CompoundButton buttonView, boolean isChecked){
        // apply() saves in the background; each toggle overwrites the one stored value, so
        // unchecking stores false.
        preferences.edit().putBoolean("cancel_ios_ad", isChecked).apply();
    }

    /* SETUP METHODS */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Functions functions = new Functions(this);
        this.preferences = functions.getSharedPreferences();

        ImageView imageBack = findViewById(R.id.imageBack);
        Button buttonAppStore = findViewById(R.id.buttonAppStore);
        CheckBox checkCancelAd = findViewById(R.id.checkCancelAd);

        // Click open link
        buttonAppStore.setOnClickListener(view -> onOpenLinkClick(view));
        // Click close
        imageBack.setOnClickListener(view -> onGoBackClick(view));
        // Check cancel ad
        checkCancelAd.setOnCheckedChangeListener((buttonView, isChecked) -> onCancelAdCheck(buttonView, isChecked));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Here we override the back button action
        if(keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        // Every key returns false, reporting it as not consumed; back has already been routed to
        // onBackPressed for its animation.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instance is not kept; a new one is created on every resume.
        new SetAnalytics(this);
    }

}
