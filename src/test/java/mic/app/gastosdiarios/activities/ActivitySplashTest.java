/*
 * Checks which screen the splash opens for each set of stored preferences. A single test changes
 * keys between runs, so each case starts from the state the previous one left. startSplash()
 * builds a splash, runs one second of main looper time, requires the splash to be finishing and
 * returns the intent it started.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    /**
     * The app's own preferences, which the splash reads on each start.
     */
    private final SharedPreferences preferences =
            new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();

    private Intent startSplash() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // One second of looper time is enough for the splash to finish and start its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesByStoredPreferences() {
        // First run: welcome pages
        assertEquals(ActivityWelcome.class.getName(), startSplash().getComponent().getClassName());

        // Password set: password screen
        preferences.edit().putBoolean("first_open", false).putBoolean("password_enabled", true).commit();
        // The keys are written with commit, which writes synchronously, so the splash built next
        // reads the new values.
        assertEquals(ActivityPassword.class.getName(), startSplash().getComponent().getClassName());

        // Weeks not yet renumbered: ActivityUpdateWeeks once, which then opens main
        preferences.edit().putBoolean("password_enabled", false).remove("update_weeks__2").commit();
        // With the lock off and update_weeks__2 missing, the splash goes to ActivityUpdateWeeks
        // and not to main.
        Intent intent = startSplash();
        assertEquals(ActivityUpdateWeeks.class.getName(), intent.getComponent().getClassName());
        // The update screen gets the splash's intent and, once set up, starts main.
        ActivityUpdateWeeks update = Robolectric.buildActivity(ActivityUpdateWeeks.class, intent).setup().get();
        assertEquals(ActivityMain.class.getName(),
                shadowOf(update).getNextStartedActivity().getComponent().getClassName());

        // Plain start: main
        assertEquals(ActivityMain.class.getName(), startSplash().getComponent().getClassName());
    }
}
