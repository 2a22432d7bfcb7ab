/*
 * Tests the database screen reached from the main activity. It covers the backup period,
 * destination and connection menus and the preferences they write, creating and restoring a backup
 * on the device, the automatic daily backup, reset, and the test mode in the details dialog. Each
 * test opens the screen with openScreen, picks rows through pick, which finds whichever list the
 * latest dialog holds, and waits for background work with waitUntil. Menu choices are checked by
 * reading the same preferences the screen writes.
 */
package mic.app.gastosdiarios.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios.MainLooper.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class FragmentDatabaseTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;
    private SharedPreferences preferences;
    private Database database;

    @Before
    public void setUp() {
        // Read through the application context before the activity starts; these are the
        // preferences the screen writes.
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        controller = Screens.startMain();
        activity = controller.get();
        database = new Database(activity);
    }

    @Test
    public void menusStoreTheirChoiceOtherDestinationsNeedALicence() {
        openScreen();
        click(R.id.spinnerBackup);
        // Position 3 of the period menu is Monthly, stored as the int 3.
        pick(3);
        assertEquals(3, preferences.getInt("backup_period", 0));
        assertEquals("Monthly", text(R.id.spinnerBackup));

        // Unlicensed: Dropbox shows the licence dialog and the device stays the destination
        preferences.edit().putInt("dropbox", 1).apply();
        // Position 3 of send-to is Dropbox; without a licence the stored destination stays 0.
        click(R.id.spinnerSendTo);
        pick(3);
        // The licence dialog is recognised by its textBenefits view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.textBenefits));
        assertEquals(0, preferences.getInt("backup_send_to", 0));

        new PurchaseManager(activity).setLicense(true);
        click(R.id.spinnerSendTo);
        pick(3);
        assertEquals(3, preferences.getInt("backup_send_to", 0));
        // Once Dropbox is chosen, the connection menu becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutConnection).getVisibility());
        click(R.id.spinnerConnection);
        pick(1);
        assertEquals(1, preferences.getInt("backup_connection", 0));
    }

    @Test
    public void backupOnTheDeviceIsFoundAndRestoredOverAChangedDatabase() {
        addMovement();
        openScreen();
        click(R.id.buttonCreate);
        // Position 0 of the create menu is the device, which writes database.sqlite into the
        // backups folder.
        pick(0);
        File backup = new File(new FileManager(activity).getFolderBackups(), "database.sqlite");
        assertTrue(backup.exists());

        addMovement();
        // Two rows now: one is in the backup and one was added after it.
        assertEquals("2", String.valueOf(database.getCount("table_movements", "rows")));
        click(R.id.buttonSearch);
        pick(0);
        waitUntil(() -> Screens.shown(activity, DialogBackups.class) != null);
        ListView list = Screens.shown(activity, DialogBackups.class).requireView().findViewById(R.id.listBackups);
        // The list can also hold today's dated automatic backup, made when the screen opened, so
        // the row is found by its file name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textName);
            if (name.getText().toString().equals("database.sqlite")) list.performItemClick(null, i, i);
        }
        // Clicking the device backup restores it without a further dialog, and the count is back
        // to 1.
        assertEquals(1, database.getCount("table_movements", "rows"));
    }

    @Test
    public void backupListRestoredAfterTheProcessDiedCloses() {
        openScreen();
        click(R.id.buttonCreate);
        pick(0);
        click(R.id.buttonSearch);
        pick(0);
        waitUntil(() -> Screens.shown(activity, DialogBackups.class) != null);
        // restoreInNewProcess rebuilds the activity from its saved state, and afterwards no
        // DialogBackups may be shown.
        assertNull(Screens.shown(Screens.restoreInNewProcess(controller), DialogBackups.class));
    }

    @Test
    public void automaticDailyBackupIsMadeOncePerDay() {
        addMovement();
        // Opening the screen alone writes today's dated backup.
        openScreen();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File backup = new File(new FileManager(activity).getFolderBackups(), "database-" + today + ".sqlite");
        assertTrue(backup.exists());
        assertEquals(activity.getString(R.string.device), preferences.getString("last_backup_place", ""));

        assertTrue(backup.delete());
        openScreen();
        // Reopening on the same day does not write the backup again, so the deleted file stays
        // missing.
        assertFalse(backup.exists());
    }

    @Test
    public void resetEmptiesTheTables() {
        addMovement();
        // The categories of the initial cash account, counted before extra ones are created for
        // Card.
        int cashCategories = database.getCount("table_categories", "rows");
        database.createCategories("Card");
        openScreen();
        click(R.id.buttonReset);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Reset runs in the background, and its toast marks the end.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.database_reset_done), ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.getCount("table_movements", "rows"));
        // As a new user has it: the cash account with its categories
        assertEquals(1, database.getCount("table_accounts", "rows"));
        assertEquals(cashCategories, database.getCount("table_categories", "rows"));
    }

    @Test
    public void testModeFillsAnEmptyDatabaseThenRefuses() {
        openScreen();
        click(R.id.buttonDetails);
        Dialog details = ShadowDialog.getLatestDialog();
        // On a fresh database the first details line shows 0 rows and 17 columns, and the version
        // is 1.
        assertEquals("0", ((TextView) details.findViewById(R.id.database_row_1)).getText().toString());
        assertEquals("17", ((TextView) details.findViewById(R.id.database_col_1)).getText().toString());
        assertEquals(activity.getString(R.string.database_version) + " 1",
                ((TextView) details.findViewById(R.id.textVersion)).getText().toString());
        // Three taps on the version line ask to fill the database with test data.
        for (int i = 0; i < 3; i++) details.findViewById(R.id.textVersion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.message_toast_01), ShadowToast.getTextOfLatestToast());
        // Test data adds more than 100 movements.
        assertTrue(database.getCount("table_movements", "rows") > 100);

        click(R.id.buttonDetails);
        // Now that the database is no longer empty, a single tap shows the refusal message.
        ShadowDialog.getLatestDialog().findViewById(R.id.textVersion).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textLine1);
        assertEquals(activity.getString(R.string.message_attention_20), message.getText().toString());
    }

    private void openScreen() {
        activity.findViewById(R.id.buttonDatabase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a row of the list in the latest dialog. */
    private void pick(int position) {
        // Spinner menus hold a listView and the backup menus a listBackups; whichever the latest
        // dialog holds is used.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null
                ? ShadowDialog.getLatestDialog().findViewById(R.id.listView)
                : ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        // Passes a row view built by the adapter, so any click handler that reads the clicked view
        // receives one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * A minimal movement on the Cash account; the tests compare only row counts.
     */
    private void addMovement() {
        ContentValues values = new ContentValues();
        values.put("account", "Cash");
        values.put("amount", 12.5);
        database.getWritableDatabase().insert("table_movements", null, values);
    }

}
