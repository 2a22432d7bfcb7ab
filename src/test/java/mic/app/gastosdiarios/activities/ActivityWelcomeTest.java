/*
 * Exercises the first-run welcome pages reached from the splash. The currency choice is stored in
 * the database and survives a recreate. The last page saves first_open, opens main and schedules a
 * daily reminder that posts a notification. Google sign-in leads to a licence lookup, which the
 * stub server refuses. Setup goes through the splash, so the welcome screen gets the splash's real
 * intent. The controller is kept for recreate(), and signIn() returns a sign-in result for any
 * address.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import mic.app.gastosdiarios.MainLooper;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.StubServer;

/** The welcome pages and the licence lookup after Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

    /**
     * Kept so that the test can recreate the activity as a rotation would.
     */
    private ActivityController<ActivityWelcome> controller;
    private ActivityWelcome welcome;

    @Before
    public void open() {
        StubServer.start();
        // First run: the splash opens the welcome pages
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Advances the clock past the splash delay so the splash starts the welcome screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityWelcome.class, intent).setup();
        welcome = controller.get();
    }

    @Test
    public void chosenCurrencyIsStoredAndLastPageOpensMainWithTheReminder() {
        TextView spinner = welcome.findViewById(R.id.spinnerCurrency);
        // USD is the currency shown before any choice.
        assertEquals("USD", spinner.getText().toString());
        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView listView = dialog.findViewById(R.id.listView);
        // The list is scanned for EUR, so the index is right whatever order the currencies come
        // in.
        int euro = 0;
        while (!"EUR".equals(((ModelCurrency) listView.getAdapter().getItem(euro)).getIsoCode())) {
            euro++;
        }
        // Picking an item closes the dialog and shows its code.
        shadowOf(listView).performItemClick(euro);
        assertFalse(dialog.isShowing());
        assertEquals("EUR", spinner.getText().toString());
        // Exactly one row has selected = 1, so the new choice replaces the earlier one and is not
        // added beside it. Try-with-resources closes the cursor.
        try (Cursor selected = new Database(welcome).getReadableDatabase()
                .rawQuery("SELECT iso_code FROM table_currencies WHERE selected = 1", null)) {
            assertEquals(1, selected.getCount());
            selected.moveToFirst();
            assertEquals("EUR", selected.getString(0));
        }

        // A recreated page (rotation) keeps the chosen currency
        welcome = controller.recreate().get();
        spinner = welcome.findViewById(R.id.spinnerCurrency);
        assertEquals("EUR", spinner.getText().toString());
        // getISOCode returns the selected currency.
        assertEquals("EUR", new Database(welcome).getISOCode());

        // Last page: the flags are saved, then the reminder is set and main opens
        ((ViewPager2) welcome.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Idling lets the pager create the fragment for page 1. ViewPager2's fragment adapter tags
        // it "f1".
        shadowOf(Looper.getMainLooper()).idle();
        welcome.getSupportFragmentManager().findFragmentByTag("f1").requireView()
                .findViewById(R.id.imageButton).performClick();
        // first_open is saved at the click, before main starts.
        assertFalse(new Functions(welcome).getSharedPreferences().getBoolean("first_open", true));
        // One second of looper time lets the delayed start of main run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ActivityMain.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ShadowAlarmManager alarms = shadowOf(welcome.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The reminder is set for 20:30 and repeats once a day.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // When it fires, the reminder is posted
        alarms.fireAlarm(alarm);
        // Idling lets the fired alarm's broadcast run, and it posts exactly one notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(welcome.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    // Signs in on the first page as the given user
    private void signIn(String email) {
        welcome.findViewById(R.id.buttonGoogle).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        // The account carries only the address and the account type.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        shadowOf(welcome).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
    }

    @Test
    public void licenceNotFoundShowsTheEmailAndAnOldLicencePackageOpensTheRegisterScreen() {
        signIn("ana@example.com");
        // The lookup answers asynchronously, so the test waits for a dialog with a message line.
        MainLooper.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textLine1) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertTrue(message.getText().toString().contains("ana@example.com"));
        // The address is stored even though no licence was found.
        PurchaseManager purchaseManager = new PurchaseManager(welcome);
        assertEquals("ana@example.com", purchaseManager.getUserEmail());
        assertFalse(purchaseManager.isLicensed());

        // A paid version 1.6.24 is installed: the server still refuses, the register screen opens
        PackageInfo license = new PackageInfo();
        // Installing a package named LICENSE_PACKAGE at version 1.6.24 changes the outcome: the
        // register screen starts instead of the dialog.
        license.packageName = Functions.LICENSE_PACKAGE;
        license.versionName = "1.6.24";
        shadowOf(welcome.getPackageManager()).installPackage(license);
        signIn("bob@example.com");
        // peek leaves the intent in the queue, so the next line can still take it.
        MainLooper.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent register = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityLicenseRegister.class.getName(), register.getComponent().getClassName());
        assertFalse(purchaseManager.isLicensed());

        // It offers to register the licence; the server's answer is shown
        ActivityLicenseRegister screen = Robolectric.buildActivity(ActivityLicenseRegister.class, register).setup().get();
        // The register screen shows the second signed-in address, passed in its intent.
        assertEquals("bob@example.com", ((TextView) screen.findViewById(R.id.textEmail)).getText().toString());
        screen.findViewById(R.id.buttonRegister).performClick();
        TextView answer = screen.findViewById(R.id.textAnswer);
        // Registration is asynchronous; the screen's answer text shows the server's refusal.
        MainLooper.waitUntil(() -> answer.getText().toString().contains("not registered"));
        assertFalse(purchaseManager.isLicensed());
    }
}
