package mic.app.gastosdiarios.google;

import static mic.app.gastosdiarios.MainLooper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zbn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.DriveApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveV3Test.ShadowGoogleAuthUtil.class)
public class DriveV3Test {

    /**
     * Test-only: the access token comes from Play services' token service, which is absent here,
     * so the signed-in account's token is the one the Drive stand-in issues for its e-mail.
     */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            // The same e-mail always gets the same token, so a test can later read that account's
            // files with it.
            return DriveApi.issueToken(account.name);
        }
    }

    private ActivityMain activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        StubServer.start();
        preferences = new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences();
        activity = Screens.startMain().get();
        new PurchaseManager(activity).setLicense(true);
        addMovement();
        // Test-only: the sign-in library keeps the signed-in account in its store (zbn, an
        // obfuscated name), a static that outlives a test, so each test starts signed out
        zbn.zbc(activity).zbd();
    }

    @Test
    public void signInThenUploadListAndRestoreFromTheBackupsScreen() {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("carol@example.com", "com.google"));
        activity.findViewById(R.id.buttonDatabase).performClick();
        // Idling lets the click open the backups screen before its buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        // No account yet: the upload opens the sign-in prompt first
        DriveV3 upload = startFromMenu(R.id.buttonCreate);
        // The prompt is started for a result, so its answer has to be handed back with
        // receiveResult.
        Intent signIn = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        // The account travels under the extra key that the sign-in result is read from.
        shadowOf(upload).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The upload finishes asynchronously, and the close button shows only once it is done.
        waitUntil(() -> upload.findViewById(R.id.buttonClose).getVisibility() == View.VISIBLE);
        assertTrue(text(upload).startsWith(activity.getString(R.string.message_file_uploaded)));
        assertEquals(activity.getString(R.string.drive), preferences.getString("last_backup_place", ""));

        // Signed in now (stored as the sign-in screen stores it): list, pick, confirm, and the
        // database is the uploaded one again
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // A second row makes the database differ from the upload: two rows now, and one after the
        // restore.
        addMovement();
        DriveV3 restore = startFromMenu(R.id.buttonSearch);
        waitUntil(() -> Screens.shown(restore, DialogBackups.class) != null);
        ListView list = Screens.shown(restore, DialogBackups.class).requireView().findViewById(R.id.listBackups);
        // Exactly one row: this account's Drive holds only the file uploaded above.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The confirmation dialog appears only after the chosen file is read.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The count is 1, not 2: the restored database replaced the one with the added row.
        assertEquals(1, new Database(activity).getCount("table_movements", "rows"));
        assertEquals(activity.getString(R.string.message_information_02), text(restore));
    }

    @Test
    public void automaticBackupUploadsWithoutAsking() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("dave@example.com", "com.google"));
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        preferences.edit().putInt("backup_send_to", BackupManager.BACKUP_DRIVE).putInt("backup_connection", 1).apply();

        // BackupManager starts Drive with the day's backup; it uploads and closes by itself (a
        // sign-in prompt or an error would keep it open)
        new BackupManager(activity).createAutomaticBackup();
        // Drive is started without a result, and the intent carries the backup's path in
        // file_path.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the intent without launching anything, so the activity is built from
        // that intent.
        DriveV3 drive = Robolectric.buildActivity(DriveV3.class, intent).setup().get();
        waitUntil(drive::isFinishing);
        File backup = new File(intent.getStringExtra("file_path"));
        // The local backup must equal, byte for byte, the account's newest Drive file of the same
        // name.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), DriveApi.media(DriveApi.issueToken(account.getEmail()), backup.getName()));
    }

    /** Picks Drive in the backups screen's create or search menu and starts the activity it asks for. */
    private DriveV3 startFromMenu(int button) {
        activity.findViewById(button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listBackups);
        // The position is the place's number, so the menu must list places in the order of their
        // constants.
        list.performItemClick(null, BackupManager.BACKUP_DRIVE, 0);
        return Robolectric.buildActivity(DriveV3.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private void addMovement() {
        ContentValues movement = new ContentValues();
        movement.put("amount", 12.5);
        new Database(activity).getWritableDatabase().insert("table_movements", null, movement);
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textMessage)).getText().toString();
    }

}
