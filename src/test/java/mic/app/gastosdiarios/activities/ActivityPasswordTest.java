/*
 * Tests the password screen: wrong entries, the padlock reset after three failures, the correct
 * entry opening main, the fingerprint prompt, recovery mail through the mail server, and a loading
 * dialog that must not return after the process dies. Setup starts the stub server and writes the
 * lock keys into the app's shared preferences. Each test then builds its own ActivityPassword,
 * which opens locked with "4321". enter() types and confirms; mainStarted() checks where the
 * screen went.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.MailServer;
import stubs.server.StubServer;

/** Password lock and recovery by mail. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPasswordTest {

    private SharedPreferences preferences;

    @Before
    public void lock() {
        StubServer.start();
        // These are the preferences the app itself reads, got through Functions, so the screens
        // see the keys written here.
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        // The keys are written before any screen is built, so each screen starts locked.
        preferences.edit().putBoolean("password_enabled", true).putString("password", "4321").apply();
    }

    private static void enter(ActivityPassword activity, String password) {
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonOk).performClick();
    }

    /**
     * The started intent is taken off the queue. If nothing was started, getComponent() is called
     * on null and throws.
     */
    private static boolean mainStarted(ActivityPassword activity) {
        return ActivityMain.class.getName().equals(
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockRules() {
        ActivityPassword activity = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        ImageView padlock = activity.findViewById(R.id.imagePadlock);
        // After two wrong entries there is a "Wrong password" toast and the padlock still ignores
        // taps. The third failure makes it clickable.
        enter(activity, "1");
        enter(activity, "2");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(padlock.isClickable());
        enter(activity, "3");
        assertTrue(padlock.isClickable());

        // Three taps on the padlock clear the password
        padlock.performClick();
        padlock.performClick();
        // Two taps are not enough; the screen stays open.
        assertFalse(activity.isFinishing());
        // The third tap opens main, turns the lock off and leaves the password as an empty string.
        padlock.performClick();
        assertTrue(mainStarted(activity));
        assertFalse(preferences.getBoolean("password_enabled", true));
        assertEquals("", preferences.getString("password", null));

        // The password is restored and biometrics turned on; only the new screen built next reads
        // them.
        preferences.edit().putString("password", "4321").putBoolean("password_biometric", true).apply();
        activity = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        enter(activity, "4321");
        assertTrue(mainStarted(activity));
        // The device can check a fingerprint: the prompt starts
        assertEquals(R.drawable.fingerprint, shadowOf(((ImageView) activity.findViewById(R.id.imagePadlock))
                .getDrawable()).getCreatedFromResId());
    }

    // Asks for the recovery mail and returns the dialog's answer
    private String recover(ActivityPassword activity) {
        activity.findViewById(R.id.textRecover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        return Screens.loadingAnswer(activity);
    }

    @Test
    public void recoveryMailGoesToTheMailServer() throws Exception {
        ActivityPassword activity = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        // The address is stored after the screen was built; recovery still finds it, so it is read
        // when the link is used.
        preferences.edit().putString("password_email", "ana@example.com").apply();
        assertEquals("The password was sent to ana@example.com", recover(activity));
        // Other tests' mails may share the outbox: find this one by its address
        String mail = "";
        // Only .txt files are read. If several mention the address, the last one read wins.
        for (File file : MailServer.outbox().listFiles((dir, name) -> name.endsWith(".txt"))) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The text stays "" when no file matches, so the check below fails on content and no
            // exception is thrown.
            if (text.contains("email: ana@example.com")) mail = text;
        }
        assertTrue(mail.contains("Your password is: 4321"));

        // The mail server refuses an address without @
        preferences.edit().putString("password_email", "ana").apply();
        // The server's refusal reaches the user as the generic try-again message.
        assertEquals(activity.getString(R.string.message_error_try_again), recover(activity));

        // No recovery address: the error dialog
        preferences.edit().putString("password_email", "").apply();
        activity.findViewById(R.id.textRecover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // With no address, the dialog shown after OK is the error dialog, and its second line
        // holds message_email_empty.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(R.id.textLine2)).getText().toString()
                .contains(activity.getString(R.string.message_email_empty)));
    }

    @Test
    public void loadingDialogRestoredAfterTheProcessDiedCloses() {
        preferences.edit().putString("password_email", "ana@example.com").apply();
        // The controller is kept so that the same activity can be restored in a new process below.
        ActivityController<ActivityPassword> controller = Robolectric.buildActivity(ActivityPassword.class).setup();
        controller.get().findViewById(R.id.textRecover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Idling runs the posted work, so the loading dialog is on screen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.shown(controller.get(), DialogLoading.class));

        // The rebuilt activity must show no DialogLoading, even though the first instance showed
        // one.
        assertNull(Screens.shown(Screens.restoreInNewProcess(controller), DialogLoading.class));
    }
}
