/*
 * Tests Dropbox backups against the server started in setUp. It covers linking an account through
 * the login activity, uploading and restoring the database, pruning automatic backups, listing,
 * and handling bad tokens. Each token from DropboxApi.issueToken has its own folder, so the
 * assertions read uploaded files straight from disk. Background work is awaited with waitUntil,
 * and waitForMessage collects every progress message because later text can overwrite it.
 */
package mic.app.gastosdiarios.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static mic.app.gastosdiarios.MainLooper.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.DropboxApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DropboxV2Test {

    /**
     * Replaced by the main activity in the first test; the other tests use this plain
     * AppCompatActivity.
     */
    private AppCompatActivity activity;
    /**
     * The app's shared preferences, where the token sits under ACCESS_KEY next to the backup
     * settings.
     */
    private SharedPreferences preferences;
    /** Each text the progress dialog's message showed. */
    private final Set<String> messages = new HashSet<>();

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        preferences = new Functions(activity).getSharedPreferences();
    }

    @Test
    public void linkFromTheBackupsScreenThenUploadListAndRestore() {
        ActivityController<ActivityMain> main = Screens.startMain();
        activity = main.get();
        // A licence lets the backup go to Dropbox instead of opening the licence dialog.
        new PurchaseManager(activity).setLicense(true);
        // One movement, so the uploaded database holds one row; the restore check below relies on
        // that count.
        addMovement();
        activity.findViewById(R.id.buttonDatabase).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Not linked: the backup opens the login screen, which keeps the token the OAuth flow returns
        activity.findViewById(R.id.buttonCreate).performClick();
        pick(BackupManager.BACKUP_DROPBOX);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The login activity is built from the intent the app started.
        ActivityController<ActivityDropboxLogin> login = Robolectric.buildActivity(ActivityDropboxLogin.class, intent).setup();
        String token = DropboxApi.issueToken("alice@example.com");
        // AuthActivity.result carries the OAuth answer; it is set before the pause and resume
        // cycle so that the login screen finds the token on resume.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", token).putExtra("ACCESS_SECRET", token).putExtra("UID", "1");
        login.pause().resume();
        // The login screen closes itself once it has the token.
        assertTrue(login.get().isFinishing());

        // Back on the backups screen the pending upload resumes, saved as "database.sqlite" in the app's folder
        main.pause().resume();
        // The upload runs in the background, so the test waits for the uploaded message before it
        // checks the folder.
        waitForMessage(R.string.message_file_uploaded);
        assertTrue(new File(DropboxApi.folder(token), "Expenses/database.sqlite").isFile());
        // The last backup place is stored as Dropbox's display string.
        assertEquals(activity.getString(R.string.dropbox), preferences.getString("last_backup_place", ""));

        // List, pick the backup, download it and confirm: the database is the uploaded one again
        addMovement();
        activity.findViewById(R.id.buttonSearch).performClick();
        pick(BackupManager.BACKUP_DROPBOX);
        waitUntil(() -> Screens.shown(activity, DialogBackups.class) != null);
        ListView list = Screens.shown(activity, DialogBackups.class).requireView().findViewById(R.id.listBackups);
        // Only database.sqlite is in the folder, so the list holds one entry.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Waits for the confirmation dialog that appears once the download has finished.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals(1, new Database(activity).getCount("table_movements", "rows"));
    }

    @Test
    public void automaticBackupUploadsAndKeepsEightAutomaticBackups() throws Exception {
        String token = DropboxApi.issueToken("bob@example.com");
        // Storing the token directly skips the login flow; these settings send the automatic
        // backup to Dropbox.
        preferences.edit().putString("ACCESS_KEY", token).putInt("backup_send_to", BackupManager.BACKUP_DROPBOX)
                .putInt("backup_connection", 1).apply();
        new PurchaseManager(activity).setLicense(true);
        addMovement();

        File folder = new File(DropboxApi.folder(token), "Expenses");
        folder.mkdirs();
        // One plain backup and ten dated ones, from 2020-01-10 to 2020-01-19, sit in the folder
        // before the run.
        Files.write(new File(folder, "database.sqlite").toPath(), new byte[]{1});
        for (int day = 10; day <= 19; day++)
            Files.write(new File(folder, "database-2020-01-" + day + ".sqlite").toPath(), new byte[]{1});

        new BackupManager(activity).createAutomaticBackup();
        // Ten dated backups plus today's makes eleven, and eight are kept: today's and the 13th to
        // the 19th. So the 10th, 11th and 12th go, and with database.sqlite nine files remain.
        waitUntil(() -> folder.list().length == 9);
        List<String> names = Arrays.asList(folder.list());
        assertTrue(names.contains("database.sqlite"));
        assertTrue(names.contains("database-2020-01-13.sqlite"));
        assertFalse(names.contains("database-2020-01-12.sqlite"));
        assertTrue(names.contains("database-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".sqlite"));
    }

    @Test
    public void listingOffersNoPrunedBackupAndAFailedDownloadRestoresNothing() throws Exception {
        String token = DropboxApi.issueToken("carol@example.com");
        // Only the token is set, and listing works without a licence.
        preferences.edit().putString("ACCESS_KEY", token).apply();
        addMovement();
        File folder = new File(DropboxApi.folder(token), "Expenses");
        folder.mkdirs();
        for (int day = 10; day <= 19; day++)
            Files.write(new File(folder, "database-2020-01-" + day + ".sqlite").toPath(), new byte[]{1});

        new DropboxV2(activity).requestBackupList();
        waitUntil(() -> Screens.shown(activity, DialogBackups.class) != null);
        ListView list = Screens.shown(activity, DialogBackups.class).requireView().findViewById(R.id.listBackups);
        // Ten dated backups sit in the folder but only eight are offered, the same eight that
        // pruning keeps.
        assertEquals(8, list.getAdapter().getCount());

        // The picked backup is gone from Dropbox: the download fails and no restore is offered
        for (File file : folder.listFiles())
            file.delete();
        // Starts the download of a file that no longer exists.
        list.performItemClick(null, 0, 0);
        waitForMessage(R.string.message_dropbox_05);
        // No OK button means no restore was offered, and the single movement is still there.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals(1, new Database(activity).getCount("table_movements", "rows"));
    }

    @Test
    public void invalidTokenAsksToRelinkAndKeepsItMalformedTokenIsCleared() {
        // A token the server does not accept, with the dropbox flag set to 1 so the assertions
        // below can see whether it gets cleared.
        preferences.edit().putString("ACCESS_KEY", "sl.revokedToken").putInt("dropbox", 1).apply();
        new DropboxV2(activity).requestBackupList();
        // The relink message is the Dropbox error text followed by the settings path where the
        // account is linked again.
        String relink = activity.getString(R.string.message_dropbox_03) + "\n\n"
                + activity.getString(R.string.title_settings) + "-" + activity.getString(R.string.dropbox);
        waitForMessage(relink);
        // After this failure, the token is still stored.
        assertEquals("sl.revokedToken", preferences.getString("ACCESS_KEY", null));

        preferences.edit().putString("ACCESS_KEY", "not a token").apply();
        new DropboxV2(activity).requestBackupList();
        // A token of the wrong form fails with a message containing this phrase; afterwards the
        // key is removed and the dropbox flag is reset to 0.
        waitForMessage("token is malformed");
        assertNull(preferences.getString("ACCESS_KEY", null));
        assertEquals(0, preferences.getInt("dropbox", 1));
    }

    /**
     * Inserts a row that holds only an amount; the tests compare row counts only.
     */
    private void addMovement() {
        ContentValues movement = new ContentValues();
        movement.put("amount", 12.5);
        new Database(activity).getWritableDatabase().insert("table_movements", null, movement);
    }

    /** Picks a place in the backups screen's create or search menu. */
    private void pick(int position) {
        // Positions in the create and search menus match the BackupManager place constants.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        list.performItemClick(null, position, 0);
    }

    private void waitForMessage(int resource) {
        waitForMessage(activity.getString(resource));
    }

    /** Waits until the progress dialog's message has shown the text (the e-mail lookup may overwrite it later). */
    private void waitForMessage(String text) {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null-checked because there may be no dialog, or a dialog without a message view,
            // between polls.
            TextView message = dialog == null ? null : dialog.findViewById(R.id.textMessage);
            if (message != null)
                messages.add(message.getText().toString());
            // Each poll records the current text, so a message that showed only briefly still
            // counts; matching is by substring.
            return messages.stream().anyMatch(m -> m.contains(text));
        });
    }
}
