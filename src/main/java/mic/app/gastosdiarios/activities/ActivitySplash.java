/*
 * Launch screen that picks the first activity to open. It first probes a drawable; if resources
 * cannot be loaded it opens ActivityAppCorrupted. Otherwise it keeps the system splash screen up,
 * waits DELAY milliseconds, then routes by preferences: first launch to ActivityWelcome, password
 * protection on to ActivityPassword, otherwise to ActivityMain. KEY_PREFERENCE makes
 * ActivityUpdateWeeks open only once, on the first normal start of an existing install; the
 * first-launch path sets it so new installs skip that screen.
 */
package mic.app.gastosdiarios.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;

public class ActivitySplash extends AppCompatActivity {

    // Weeks
    private static final String KEY_PREFERENCE = "update_weeks__2";

    /**
     * In milliseconds, as postDelayed expects.
     */
    private static final int DELAY = 700;

    /**
     * Polled by the splash screen's keep-on-screen condition and cleared only at the end of
     * decideStartScreen.
     */
    private boolean keepSplashScreen = true;
    private SharedPreferences preferences;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // If resources ir corrupted, show message
        if (!canAccessToResources()) {
            // super.onCreate is still required on this path, but the splash screen is not
            // installed.
            super.onCreate(savedInstanceState);
            startActivityAppCorrupted();
        } else {

            // SplashScreen
            SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
            splashScreen.setKeepOnScreenCondition(() -> keepSplashScreen);

            // installSplashScreen must run before super.onCreate, as the splash screen library
            // requires.
            super.onCreate(savedInstanceState);
            preferences = new Functions(this).getSharedPreferences();

            // Wait 0.7 seconds before deciding which screen to open
            new Handler(Looper.getMainLooper()).postDelayed(this::decideStartScreen, DELAY);
        }
    }

    // Decide which activity will be launched
    private void decideStartScreen() {
        boolean isProtected = preferences.getBoolean("password_enabled", false);
        // Defaults to true, so a missing value sends the user to ActivityWelcome; this class never
        // writes first_open.
        boolean isFirstOpen = preferences.getBoolean("first_open", true);

        // Start activity
        if (isFirstOpen) {
            startActivityWelcome();
            // Marks the update as done so a fresh install never reaches ActivityUpdateWeeks.
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
        } else {
            // Protection is only checked after the first open.
            if (isProtected) {
                startActivityPassword();
            } else {
                startActivityMain();
            }
        }

        // Stop showing SplashScreen
        keepSplashScreen = false;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private boolean canAccessToResources() {
        try {
            // Loading a known drawable is used as a probe; a NotFoundException means resources are
            // unusable.
            ContextCompat.getDrawable(this, R.drawable.pixel);
            return true;
        } catch (Resources.NotFoundException e) {
            Log.e("ERROR", "error: " + e.getMessage());
        }
        return false;
    }

    // Show message resources are corrupted
    private void startActivityAppCorrupted() {
        Intent intent = new Intent(this, ActivityAppCorrupted.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // OPEN ACTIVITY WELCOME
    private void startActivityWelcome() {
        Intent intent = new Intent(this, ActivityWelcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    // OPEN ACTIVITY PASSWORD
    private void startActivityPassword() {
        Intent intent = new Intent(this, ActivityPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    // OPEN ACTIVITY MAIN
    private void startActivityMain() {
        // Trace: the first normal start reads false, saves true and opens ActivityUpdateWeeks;
        // every later start reads true and opens ActivityMain.
        boolean updateWeeks = preferences.getBoolean(KEY_PREFERENCE, false);
        if (updateWeeks) {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            // Mark the update as done and open ActivityUpdateWeeks once
            preferences.edit().putBoolean(KEY_PREFERENCE, true).apply();
            Intent intent = new Intent(this, ActivityUpdateWeeks.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passed to ActivityUpdateWeeks along with the launch.
            intent.putExtra("start_activity_main", true);
            startActivity(intent);
        }
        finish();
    }
}
