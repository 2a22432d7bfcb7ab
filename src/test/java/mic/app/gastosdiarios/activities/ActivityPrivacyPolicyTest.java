/*
 * Follows main's routing at start-up, driven by shared preferences. While privacy_policy_accepted
 * is unset, main starts the policy screen. After agreement it starts the promo screen. Once the
 * promo is turned off, it starts nothing and shows no dialog. The tests change the app's own
 * preferences got through Functions, and next() reports the screen each activity started.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.StubServer;

/** The privacy policy and the promo screen (no update without a Play Store), as main shows them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrivacyPolicyTest {

    private SharedPreferences preferences;

    @Before
    public void start() {
        StubServer.start();
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
    }

    /**
     * It returns null when nothing was started, so assertNull can check that there was no
     * navigation. Each call takes the intent off the queue.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void mainShowsThePolicyUntilAgreed() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(ActivityPrivacyPolicy.class.getName(), next(main));
        // The policy screen is built directly; main's intent was only checked for its target.
        ActivityPrivacyPolicy policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        // Disagreeing finishes the screen, starts nothing and leaves the flag false.
        policy.findViewById(R.id.buttonDisagree).performClick();
        assertTrue(policy.isFinishing());
        assertNull(next(policy));
        assertFalse(preferences.getBoolean("privacy_policy_accepted", false));

        policy = Robolectric.buildActivity(ActivityPrivacyPolicy.class).setup().get();
        // Agreeing stores the flag and then starts main again.
        policy.findViewById(R.id.buttonAgree).performClick();
        assertTrue(preferences.getBoolean("privacy_policy_accepted", false));
        assertEquals(ActivityMain.class.getName(), next(policy));
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // With the policy accepted, main starts the promo screen and stays open itself.
        assertEquals(ActivityAd.class.getName(), next(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void promoScreenUntilTurnedOff() {
        // The policy is marked accepted up front, so main does not send the user to it below.
        preferences.edit().putBoolean("privacy_policy_accepted", true).apply();
        ActivityAd ad = Robolectric.buildActivity(ActivityAd.class).setup().get();
        // The store button opens a view intent, and its host is checked.
        ad.findViewById(R.id.buttonAppStore).performClick();
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("apps.apple.com", link.getData().getHost());
        ((CheckBox) ad.findViewById(R.id.checkCancelAd)).setChecked(true);
        // Ticking the box stores cancel_ios_ad at once, with no confirm step.
        assertTrue(preferences.getBoolean("cancel_ios_ad", false));
        ad.findViewById(R.id.imageBack).performClick();
        assertTrue(ad.isFinishing());

        // Main honours it; the update check finds no Play Store and shows nothing
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNull(next(main));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
