package mic.app.gastosdiarios.google;

import static mic.app.gastosdiarios.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.utils.Functions;
import stubs.server.DriveApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveV3Test.ShadowGoogleAuthUtil.class)
public class DriveV3Test {

    /** Google's token service (Play services, absent here) hands out the signed-in account's token. */
    @Implements(GoogleAuthUtil.class)
    public static class ShadowGoogleAuthUtil {
        @Implementation
        protected static String getToken(Context context, Account account, String scope) {
            return DriveApi.issueToken(account.name);
        }
    }

    private Context context;
    private File database;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        // Nobody signed in on this device yet
        zbn.zbc(context).zbd();
        database = context.getDatabasePath("database");
        database.getParentFile().mkdirs();
        Files.write(database.toPath(), "version 1".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void signInThenUploadListAndRestoreABackup() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("carol@example.com", "com.google"));
        // As FragmentDatabase starts it: no account yet, so the sign-in prompt opens first
        DriveV3 upload = start(0, "database.sqlite", database);
        Intent signIn = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(SignInHubActivity.class.getName(), signIn.getComponent().getClassName());
        shadowOf(upload).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        waitUntil(() -> upload.findViewById(R.id.buttonClose).getVisibility() == View.VISIBLE);
        assertTrue(text(upload, R.id.textMessage).startsWith(context.getString(R.string.message_file_uploaded)));
        assertEquals("version 1", new String(DriveApi.media(DriveApi.issueToken(account.getEmail()), "database.sqlite"), StandardCharsets.UTF_8));
        assertEquals(context.getString(R.string.drive), new Functions(context).getSharedPreferences().getString("last_backup_place", ""));

        // Signed in now: list, pick the backup, confirm, and the database is the uploaded one again
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        Files.write(database.toPath(), "version 2".getBytes(StandardCharsets.UTF_8));
        DriveV3 restore = start(2, null, null);
        waitUntil(() -> dialogBackups(restore) != null);
        ListView list = dialogBackups(restore).requireView().findViewById(R.id.listBackups);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertEquals("version 1", new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8));
        assertEquals(context.getString(R.string.message_information_02), text(restore, R.id.textMessage));
    }

    @Test
    public void automaticBackupUploadsWithoutAsking() throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("dave@example.com", "com.google"));
        zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        File backup = new File(context.getCacheDir(), "database-2024-05-01.sqlite");
        Files.write(backup.toPath(), "automatic".getBytes(StandardCharsets.UTF_8));

        // As BackupManager starts it: the activity uploads and closes by itself
        DriveV3 drive = start(3, backup.getName(), backup);
        waitUntil(drive::isFinishing);
        assertNull(shadowOf(drive).getNextStartedActivityForResult());
        assertEquals("automatic", new String(DriveApi.media(DriveApi.issueToken(account.getEmail()), backup.getName()), StandardCharsets.UTF_8));
    }

    private DriveV3 start(int action, String name, File file) {
        Intent intent = new Intent(context, DriveV3.class).putExtra("drive_action", action);
        if (file != null)
            intent.putExtra("file_drive", name).putExtra("file_path", file.getAbsolutePath());
        return Robolectric.buildActivity(DriveV3.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogBackups dialogBackups(DriveV3 activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DialogBackups && fragment.getView() != null)
                return (DialogBackups) fragment;
        return null;
    }
}
