/*
 * Gates startup on two stored flags. Without an accepted privacy policy it hands over to that
 * screen and closes itself. Otherwise it may open a promo screen, then wires each entry button
 * either to an activity or to a fragment placed in the container. It also starts the update check,
 * the licence verification and the location lookup. The location result is saved into shared
 * preferences for later use. Export reads the movements table directly from the database into a
 * share dialog.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogShare;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentDatabase;
import mic.app.gastosdiarios.server.RequestLocationV2;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.UpdateManager;

/**
 * Main screen: the entries that open every part of the app.
 */
public class ActivityMain extends AppCompatActivity {

    private static final String TAG = "ACTIVITY_MAIN";

    private SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new Functions(this).getSharedPreferences();

        // The privacy policy must be accepted before anything else; it opens main again on agree
        if (!preferences.getBoolean("privacy_policy_accepted", false)) {
            startActivity(new Intent(this, ActivityPrivacyPolicy.class));
            // Finishing removes main from the back stack, so backing out of the policy screen does
            // not return here. The return skips all the wiring below for a screen that is already
            // closing.
            finish();
            return;
        }

        // Promo screen until the user turns it off
        if (!preferences.getBoolean("cancel_ios_ad", false)) {
            // The promo opens on top of main without finishing it, so closing the promo comes back
            // to this screen.
            startActivity(new Intent(this, ActivityAd.class));
        }

        // Entries: one button each; screens that are fragments go in the container
        findViewById(R.id.buttonAddRecords).setOnClickListener(v -> startActivity(new Intent(this, ActivityAddRecords.class)));
        // replace swaps out whatever fragment is in the container, so only one of Accounts or
        // Database shows at a time. No back-stack entry is added, so Back does not undo the swap.
        findViewById(R.id.buttonAccounts).setOnClickListener(v -> getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentAccounts()).commit());
        findViewById(R.id.buttonDailyExpenses4).setOnClickListener(v -> startActivity(new Intent(this, ActivityDailyExpenses4Login.class)));
        findViewById(R.id.buttonDatabase).setOnClickListener(v -> getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentDatabase()).commit());
        findViewById(R.id.buttonExport).setOnClickListener(v -> showExport());
        findViewById(R.id.buttonLicense).setOnClickListener(v -> startActivity(new Intent(this, ActivityLicensePurchase.class)));

        new UpdateManager(this);
        // The licence result is only logged here; nothing on this screen changes with it.
        new PurchaseManager(this).verifyLicense((isLicensed, message) -> Log.i(TAG, "licensed: " + isLicensed));
        new RequestLocationV2(this::onLocationFinished);
    }

    // Export and share the movements, oldest first
    private void showExport() {
        DialogShare dialogShare = DialogShare.init(this);
        // Null columns select every column, and rows are ordered by date_idx. The cursor is closed
        // before the dialog is shown, so the rows must be read during the call inside the block.
        try (Cursor cursor = new Database(this).getReadableDatabase().query("table_movements", null, null, null, null, null, "date_idx")) {
            dialogShare.setFileExcelFromMovementList(cursor, 0, 0);
        }
        dialogShare.show(getSupportFragmentManager(), "");
    }

    // City and country are sent with the server backups
    private void onLocationFinished(boolean success, String city, String countryCode) {
        Log.i(TAG, "onLocationFinished(): " + success);
        if (success) {
            // apply writes asynchronously. On failure nothing is written, so any city and country
            // saved earlier stay.
            preferences.edit()
                    .putString("user_city", city)
                    .putString("user_country_code", countryCode)
                    .apply();
        }
    }
}
