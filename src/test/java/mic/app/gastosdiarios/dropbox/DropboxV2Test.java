package mic.app.gastosdiarios.dropbox;

import static org.junit.Assert.assertArrayEquals;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.DropboxApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DropboxV2Test {

    private AppCompatActivity activity;
    private SharedPreferences preferences;
    private File database;
    /** Each text the progress dialog's message showed. */
    private final Set<String> messages = new HashSet<>();

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        preferences = new Functions(activity).getSharedPreferences();
        database = activity.getDatabasePath("database");
    }

    @Test
    public void linkThenUploadListAndRestoreABackup() throws Exception {
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), "version 1".getBytes(StandardCharsets.UTF_8));

        // Not linked: the upload opens the login screen, which keeps the token the OAuth flow returns
        new DropboxV2(activity).startUploadBackup(database, false);
        Intent login = shadowOf(activity).getNextStartedActivity();
        ActivityController<ActivityDropboxLogin> controller = Robolectric.buildActivity(ActivityDropboxLogin.class, login).setup();
        String token = DropboxApi.issueToken("alice@example.com");
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", token).putExtra("ACCESS_SECRET", token).putExtra("UID", "1");
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(preferences.getBoolean("dropbox_continue", false));

        // The backups screen then resumes the upload, saved as "database.sqlite" in the app's folder
        new DropboxV2(activity).startUploadBackup(database, false);
        waitForMessage(R.string.message_file_uploaded);
        File uploaded = new File(DropboxApi.folder(token), "Expenses/database.sqlite");
        assertEquals("version 1", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.dropbox), preferences.getString("last_backup_place", ""));

        // List, pick the backup, download it and confirm: the database is the uploaded one again
        Files.write(database.toPath(), "version 2".getBytes(StandardCharsets.UTF_8));
        new DropboxV2(activity).requestBackupList();
        waitUntil(() -> dialogBackups() != null);
        ListView list = dialogBackups().requireView().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Files.readAllBytes(database.toPath()));
    }

    @Test
    public void automaticBackupUploadsAndKeepsEightAutomaticBackups() throws Exception {
        String token = DropboxApi.issueToken("bob@example.com");
        preferences.edit().putString("ACCESS_KEY", token).putInt("backup_send_to", BackupManager.BACKUP_DROPBOX)
                .putInt("backup_connection", 1).apply();
        new PurchaseManager(activity).setLicense(true);
        ContentValues movement = new ContentValues();
        movement.put("amount", 12.5);
        new Database(activity).getWritableDatabase().insert("table_movements", null, movement);

        File folder = new File(DropboxApi.folder(token), "Expenses");
        folder.mkdirs();
        Files.write(new File(folder, "database.sqlite").toPath(), new byte[]{1});
        for (int day = 10; day <= 19; day++)
            Files.write(new File(folder, "database-2020-01-" + day + ".sqlite").toPath(), new byte[]{1});

        new BackupManager(activity).createAutomaticBackup();
        waitUntil(() -> folder.list().length == 9);
        List<String> names = Arrays.asList(folder.list());
        assertTrue(names.contains("database.sqlite"));
        assertTrue(names.contains("database-2020-01-13.sqlite"));
        assertFalse(names.contains("database-2020-01-12.sqlite"));
        assertTrue(names.contains("database-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".sqlite"));
    }

    @Test
    public void invalidTokenAsksToRelinkAndKeepsItMalformedTokenIsCleared() {
        preferences.edit().putString("ACCESS_KEY", "sl.revokedToken").putInt("dropbox", 1).apply();
        new DropboxV2(activity).requestBackupList();
        String relink = activity.getString(R.string.message_dropbox_03) + "\n\n"
                + activity.getString(R.string.title_settings) + "-" + activity.getString(R.string.dropbox);
        waitForMessage(relink);
        assertEquals("sl.revokedToken", preferences.getString("ACCESS_KEY", null));

        preferences.edit().putString("ACCESS_KEY", "not a token").apply();
        new DropboxV2(activity).requestBackupList();
        waitForMessage("token is malformed");
        assertNull(preferences.getString("ACCESS_KEY", null));
        assertEquals(0, preferences.getInt("dropbox", 1));
    }

    private DialogBackups dialogBackups() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogBackups && fragment.getView() != null)
                return (DialogBackups) fragment;
        return null;
    }

    private void waitForMessage(int resource) {
        waitForMessage(activity.getString(resource));
    }

    /** Waits until the progress dialog's message has shown the text (the e-mail lookup may overwrite it later). */
    private void waitForMessage(String text) {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(R.id.textMessage);
            if (message != null)
                messages.add(message.getText().toString());
            return messages.stream().anyMatch(m -> m.contains(text));
        });
    }
}
