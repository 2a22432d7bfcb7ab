/*
 * Drives the main activity's backup menus against the in-process stub servers. Each test taps a
 * menu button, picks a place row, then polls the main looper until a result appears in the loading
 * dialog or the stub's stored state changes. setUp starts StubServer, turns the licence on and
 * stores one movement before the tests tap the menus. The helpers at the end read text from the
 * latest dialog or from the DialogLoading fragment, since outcomes are shown there rather than in
 * the activity.
 */
package mic.app.gastosdiarios.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios.MainLooper.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.BackupServer;
import stubs.server.MailServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerBackupsTest {

    private ActivityMain activity;
    private SharedPreferences preferences;
    private Database database;

    @Before
    public void setUp() {
        StubServer.start();
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        activity = Screens.startMain().get();
        database = new Database(activity);
        new PurchaseManager(activity).setLicense(true);
        ContentValues values = new ContentValues();
        values.put("account", "Cash");
        values.put("amount", 12.5);
        // This single movement is what the restore later expects back: after the table is emptied,
        // a count of 1 shows the rows came from the server backup.
        database.getWritableDatabase().insert("table_movements", null, values);
        activity.findViewById(R.id.buttonDatabase).performClick();
        // Idling runs the work the click posted, so the buttons the tests look up on the activity
        // are in place first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverBackupIsRestoredOverAChangedDatabaseThenDeleted() {
        // BackupServer's insert_user refuses an empty e-mail, so a server backup needs this
        // address stored first; the error test removes it to get exactly that refusal.
        preferences.edit().putString("backup_email", "ana@example.com").apply();
        // Row 1 of the create menu is the place that reaches BackupServer; searchServer uses the
        // same row of the search menu to list what it stored.
        backup(R.id.buttonCreate, 1);
        waitForMessage(R.string.message_saved_backup);
        assertTrue(activity.findViewById(R.id.buttonCreate).isEnabled());

        // Emptying the table makes the restore visible: the count goes from 0 back to the 1 row
        // setUp inserted.
        database.getWritableDatabase().delete("table_movements", null, null);
        ListView list = searchServer().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The OK of the confirmation that follows the pick is what starts the restore.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitForMessage(R.string.message_information_02);
        assertEquals(1, database.getCount("table_movements", "rows"));

        searchServer().findViewById(R.id.buttonDeleteAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        waitForMessage(R.string.message_deleted_backups);
        // With every backup deleted, delete_backups leaves nothing to list, so the delete-all
        // button of the fresh search dialog is disabled.
        assertFalse(searchServer().findViewById(R.id.buttonDeleteAll).isEnabled());

        // The automatic daily backup to the server (licensed, any network) for the known user
        int before = BackupServer.backupsWithRecords();
        // The count is taken as a baseline instead of assumed 0, because BackupServer keeps
        // RECORDS in static maps that no test clears.
        preferences.edit().putInt("backup_send_to", 1).putInt("backup_connection", 1)
                .putString("automatic_backup_daily", "").apply();
        new BackupManager(activity).createAutomaticBackup();
        // Passes once exactly one more backup holds records on the server, which is the only trace
        // of the automatic upload that this test checks.
        waitUntil(() -> BackupServer.backupsWithRecords() == before + 1);
    }

    @Test
    public void emailBackupAfterGoogleSignInReachesTheOutboxWithItsFile() throws Exception {
        // Row 4 of the create menu leads to a Google sign-in started for a result; it appears only
        // after some asynchronous work, hence the wait before taking it.
        backup(R.id.buttonCreate, 4);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("bea@example.com", "com.google"));
        // Answering the sign-in with an account stores its e-mail as backup_email before the mail
        // goes out.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("bea@example.com", preferences.getString("backup_email", ""));

        waitForMessage(R.string.message_email_sent);
        // The attachment is compared with the copy the app left in its temporary folder under this
        // name.
        File sent = new File(new FileManager(activity).getFolderTemporary(), "database.sqlite");
        // The outbox can hold mail from other tests, so the .txt naming this address is picked;
        // its attachment sits beside it, x.txt pairing with x-database.sqlite.
        for (File mail : MailServer.outbox().listFiles()) {
            String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            if (mail.getName().endsWith(".txt") && text.contains("email: bea@example.com")) {
                assertTrue(text.contains("file: database.sqlite"));
                File file = new File(mail.getParent(), mail.getName().replace(".txt", "-database.sqlite"));
                assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(file.toPath()));
                return;
            }
        }
        // Reached only when no .txt in the outbox names this address.
        throw new AssertionError("no mail in the outbox");
    }

    @Test
    public void serverErrorAnswerIsShownInTheErrorDialog() {
        // No address stored yet: nothing is sent in its place, and the server refuses
        preferences.edit().remove("backup_email").apply();
        backup(R.id.buttonCreate, 1);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textLine2) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_error_try_again), text(error, R.id.textLine1));
        assertEquals("email required", text(error, R.id.textLine2));
        // The loading dialog is gone and the buttons work again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogLoading));
        assertTrue(activity.findViewById(R.id.buttonCreate).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonSearch).isEnabled());
    }

    /** Taps the button, then the row of the place in the dialog it opens. */
    private void backup(int button, int place) {
        activity.findViewById(button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        // The row index is passed as both position and id; DriveV3Test passes
        // BackupManager.BACKUP_DRIVE the same way.
        list.performItemClick(null, place, place);
    }

    /** Searches the server and returns the dialog that lists its backups. */
    private Dialog searchServer() {
        backup(R.id.buttonSearch, 1);
        // Only the dialog listing server backups has a delete-all button, so its presence marks
        // the search as finished.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonDeleteAll) != null);
        return ShadowDialog.getLatestDialog();
    }

    private void waitForMessage(int message) {
        String text = activity.getString(message);
        waitUntil(() -> {
            // A DialogLoading may not have built its view yet, hence the null check; the wait ends
            // only when the message text matches exactly.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment instanceof DialogLoading && fragment.getView() != null
                        && text.equals(text(fragment.getView(), R.id.textMessage)))
                    return true;
            return false;
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * A second overload, since Dialog and a fragment's View each offer findViewById but share no
     * type for it.
     */
    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
