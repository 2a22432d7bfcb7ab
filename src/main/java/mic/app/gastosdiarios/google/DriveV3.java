/*
 * Runs one Google Drive task for the app, and signs in first when no Google account is signed in.
 * onCreate reads the task from the intent and calls start, either at once or after the sign-in
 * result. start gets a token and runs the Drive v3 REST calls on a worker thread. Those calls
 * leave their outcome in message, errorOccurred and listFiles, then post onBackgroundFinished to
 * the main thread to show it. A restore takes two passes: listing fills listFiles, the user's pick
 * switches action to DOWNLOAD_BACKUP and reruns the worker, and a confirmation then copies the
 * downloaded file over the database.
 */
package mic.app.gastosdiarios.google;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;

/**
 * Google Drive through the Drive v3 REST API, in a folder named after the app. The extra
 * "drive_action" picks the work: 0 uploads the file at "file_path" as "file_drive", 2 lists the
 * backups and restores the chosen one, 3 uploads an automatic backup and closes without asking.
 * Signs in first when no Google account is signed in.
 */
public class DriveV3 extends AppCompatActivity {

    private static final String TAG = "DRIVE_V3";
    /**
     * Used both for the scope asked for at sign-in and, with the "oauth2:" prefix, for the token
     * request, so both must stay the same string.
     */
    private static final String SCOPE = "https://www.googleapis.com/auth/drive.file";
    private static final String URL_FILES = "https://www.googleapis.com/drive/v3/files";
    /**
     * Multipart upload sends the metadata and the file's bytes in a single request.
     */
    private static final String URL_UPLOAD = "https://www.googleapis.com/upload/drive/v3/files?uploadType=multipart";
    /**
     * Drive's folder type; the folder search filters on it so that a plain file with the app's
     * name is not taken for the folder.
     */
    private static final String MIME_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Any action besides GET_BACKUPS_LIST and DOWNLOAD_BACKUP reaches uploadFile through the
     * default branch of doBackgroundWork, so UPLOAD_AUTOMATIC_BACKUP uploads the same way and
     * differs only in onBackgroundFinished.
     */
    private static final int UPLOAD_FILE = 0;
    private static final int GET_BACKUPS_LIST = 2;
    private static final int UPLOAD_AUTOMATIC_BACKUP = 3;
    /**
     * Not an extra: set here once the user picks a backup to restore.
     */
    private static final int DOWNLOAD_BACKUP = 4;

    /**
     * A field initializer registers the launcher before the activity starts, which AndroidX
     * requires for registerForActivityResult.
     */
    private final ActivityResultLauncher<Intent> requestSignIn = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onSignInResult);

    /**
     * The worker thread fills it and the main thread reads it after the post in doBackgroundWork;
     * it is never cleared.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();
    private BackupManager backupManager;
    private GoogleSignInAccount account;
    private String folderAppName;
    /**
     * Begins as the default Drive text, and each step or error overwrites it; onBackgroundFinished
     * shows whatever it holds last.
     */
    private String message;
    /**
     * Only ever set to true, never back to false.
     */
    private boolean errorOccurred = false;

    /**
     * Starts from the intent extra; onBackupSelected changes it to DOWNLOAD_BACKUP for the second
     * pass.
     */
    private int action;
    /**
     * The source for an upload and the destination for a download; fileId is set only in
     * onBackupSelected.
     */
    private File file;
    private String fileName;
    private String fileId;

    private ProgressBar progressAction;
    private TextView textEmail;
    private TextView textMessage;
    private TextView textFileName;
    private Button buttonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_connection);

        backupManager = new BackupManager(this);
        folderAppName = getString(R.string.app_name);
        message = getString(R.string.message_drive_01);

        Intent intent = getIntent();
        // With no extra, the activity uploads.
        action = intent.getIntExtra("drive_action", UPLOAD_FILE);
        fileName = intent.getStringExtra("file_drive");
        String path = intent.getStringExtra("file_path");
        // Stays null when the caller passes no path, as a listing does.
        file = (path != null) ? new File(path) : null;
        Log.i(TAG, "onCreate(): action " + action + ", " + fileName);

        ImageView imgLogo = findViewById(R.id.imageLogo);
        TextView textTitle = findViewById(R.id.textTitle);
        imgLogo.setImageResource(R.drawable.drive);
        textTitle.setText(R.string.drive);

        textEmail = findViewById(R.id.textEmail);
        progressAction = findViewById(R.id.progressAction);
        textMessage = findViewById(R.id.textMessage);
        textFileName = findViewById(R.id.textFileName);
        buttonClose = findViewById(R.id.buttonClose);

        // Stays hidden while the work runs; onBackgroundFinished shows it unless an automatic
        // backup finishes on its own.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(v -> finish());

        // An account already signed in skips the sign-in screen and goes straight to start.
        account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            signIn();
        } else {
            start();
        }
    }

    private void signIn() {
        Log.i(TAG, "signIn()");
        textMessage.setText(R.string.message_drive_02);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestScopes(new Scope(SCOPE)).build();
        // The result comes back through requestSignIn to onSignInResult.
        requestSignIn.launch(GoogleSignIn.getClient(this, gso).getSignInIntent());
    }

    private void onSignInResult(ActivityResult result) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so start runs only
            // with an account.
            account = GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class);
            start();
        } catch (ApiException e) {
            Log.e(TAG, "onSignInResult(): " + e.getMessage());
            errorOccurred = true;
            message = getString(R.string.message_error_try_again) + "\n\n" + e.getMessage();
            // Called directly because this callback already runs on the main thread; it shows the
            // error and the close button.
            onBackgroundFinished();
        }
    }

    private void start() {
        textEmail.setText(account.getEmail());
        textMessage.setText(action == GET_BACKUPS_LIST ? R.string.message_progress_07 : R.string.message_drive_03);

        // Network and token calls must not run on the main thread. Each run makes a new
        // single-thread executor.
        Executors.newSingleThreadExecutor().execute(this::doBackgroundWork);
    }

    private void doBackgroundWork() {
        try {
            // A token is fetched on every run, the restore's download pass included.
            String token = GoogleAuthUtil.getToken(this, account.getAccount(), "oauth2:" + SCOPE);
            switch (action) {
                case GET_BACKUPS_LIST:
                    getBackups(token);
                    break;

                case DOWNLOAD_BACKUP:
                    downloadBackup(token);
                    break;

                default:
                    uploadFile(token);
            }
        } catch (IOException | GoogleAuthException | JSONException e) {
            Log.e(TAG, "Error: " + e.getMessage());
            errorOccurred = true;
            message = getString(R.string.message_error_try_again) + "\n\n" + e.getMessage();
        }

        // Posted in every case, so the UI always leaves its progress state on the main thread.
        new Handler(Looper.getMainLooper()).post(this::onBackgroundFinished);
    }

    private void onBackgroundFinished() {
        textMessage.setText(message);
        progressAction.setVisibility(View.GONE);

        // Automatic backups close by themselves on success and stay open only to show an error
        if (action == UPLOAD_AUTOMATIC_BACKUP && !errorOccurred) {
            finish();
            return;
        }

        buttonClose.setVisibility(View.VISIBLE);

        // When the list is empty, getBackups has already set the "no backups" message, and only
        // the close button appears.
        if (action == GET_BACKUPS_LIST && !listFiles.isEmpty()) {
            showDialogBackups();
        }

        // A download that succeeded asks before it overwrites the database; cancelling leaves the
        // downloaded copy in place.
        if (action == DOWNLOAD_BACKUP && !errorOccurred) {
            showDialogConfirmRestore();
        }
    }

    /**
     * Finds the app's folder by name and makes it when it is missing.
     */
    private String getFolderId(String token) throws IOException, JSONException {
        // Drive search syntax; "trashed = false" keeps a folder in the trash from being reused.
        String query = "name = '" + folderAppName + "' and mimeType = '" + MIME_FOLDER + "' and trashed = false";
        JSONArray files = listFiles(token, query);

        if (files.length() > 0) {
            // When several folders match, the first one of the newest-first list is used.
            return files.getJSONObject(0).getString("id");
        }

        // No folder yet: a metadata-only POST to the files endpoint creates one, and the new id is
        // read from the JSON answer.
        JSONObject metadata = new JSONObject();
        metadata.put("name", folderAppName);
        metadata.put("mimeType", MIME_FOLDER);
        byte[] body = metadata.toString().getBytes(StandardCharsets.UTF_8);
        return new JSONObject(request("POST", URL_FILES, token, "application/json; charset=UTF-8", body)).getString("id");
    }

    /**
     * Newest first.
     */
    private JSONArray listFiles(String token, String query) throws IOException, JSONException {
        // Each parameter is URL-encoded, and "fields" cuts each entry down to id, name and
        // modifiedTime, which getBackups reads.
        String url = URL_FILES + "?q=" + URLEncoder.encode(query, "UTF-8")
                + "&orderBy=" + URLEncoder.encode("modifiedTime desc", "UTF-8")
                + "&fields=" + URLEncoder.encode("files(id,name,modifiedTime)", "UTF-8");
        return new JSONObject(request("GET", url, token, null, null)).getJSONArray("files");
    }

    private void getBackups(String token) throws IOException, JSONException {
        Log.i(TAG, "getBackups()");
        // getFolderId creates the folder when it is missing, so a first listing comes back empty
        // instead of failing.
        String query = "'" + getFolderId(token) + "' in parents and trashed = false";
        JSONArray files = listFiles(token, query);

        for (int i = 0; i < files.length(); i++) {
            JSONObject item = files.getJSONObject(i);
            String name = item.getString("name");

            // Only .sqlite files become rows; other files in the folder are left out.
            if (name.endsWith(".sqlite")) {
                // "database.sqlite" is the user backup, dated names are automatic
                String type = name.equals("database.sqlite") ? getString(R.string.user) + " sqlite" : getString(R.string.automatic);
                String date = item.optString("modifiedTime");
                // modifiedTime is an RFC 3339 timestamp of the form yyyy-MM-ddTHH:mm:ss.SSSZ, and
                // its first 10 characters keep only yyyy-MM-dd; a shorter or empty value is used
                // whole.
                listFiles.add(new ModelFileBackup(name, date.length() >= 10 ? date.substring(0, 10) : date, type, item.getString("id")));
            }
        }

        if (listFiles.isEmpty()) {
            message = getString(R.string.message_drive_04);
        }
    }

    private void uploadFile(String token) throws IOException, JSONException {
        Log.i(TAG, "uploadFile(): " + fileName);
        // The boundary is made fresh for each upload from the current time and must match the
        // Content-Type header given in request below.
        String boundary = "drive_v3_" + System.currentTimeMillis();

        JSONObject metadata = new JSONObject();
        metadata.put("name", fileName);
        // "parents" puts the file inside the app folder, which getFolderId may create first.
        metadata.put("parents", new JSONArray().put(getFolderId(token)));

        // Multipart upload: the metadata part, then the file's bytes
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The body runs: boundary, the JSON part, boundary, the octet-stream part header, the
        // file's bytes, then the closing boundary with a trailing "--".
        body.write(("--" + boundary + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n"
                + metadata + "\r\n--" + boundary + "\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream input = new FileInputStream(file)) {
            copy(input, body);
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        // The answer's text is not used; a failed upload throws out of request before the message
        // below is set.
        request("POST", URL_UPLOAD, token, "multipart/related; boundary=" + boundary, body.toByteArray());
        message = getString(R.string.message_file_uploaded) + "\n\n" + fileName;

        // Backups record the date; other files (shared documents) do not
        if (fileName.endsWith(".sqlite")) {
            // Only a .sqlite upload records a backup date.
            backupManager.saveBackupDate(BackupManager.BACKUP_DRIVE);
        }
    }

    private void downloadBackup(String token) throws IOException {
        Log.i(TAG, "downloadBackup(): " + fileName);
        // "alt=media" returns the file's content instead of its metadata JSON.
        HttpURLConnection connection = open("GET", URL_FILES + "/" + fileId + "?alt=media", token);

        // Overwrites file, the path onBackupSelected got from backupManager, and leaves the
        // database alone until restore.
        try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
            copy(input, output);
        }
        message = getString(R.string.message_file_downloaded) + "\n\n" + fileName;
    }

    /**
     * Sends body only when it is non-null, as GET calls pass null, and returns the answer decoded
     * as UTF-8 text.
     */
    private String request(String method, String url, String token, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = open(method, url, token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
        }

        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // An error status throws here
        try (InputStream input = connection.getInputStream()) {
            copy(input, answer);
        }
        return answer.toString("UTF-8");
    }

    /**
     * Only prepares the connection; it connects on the first call to getOutputStream or
     * getInputStream.
     */
    private HttpURLConnection open(String method, String url, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection;
    }

    /**
     * Copies in 8 KB chunks until end of stream; it closes neither stream, so each caller closes
     * them in its own try block.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
    }

    private void showDialogBackups() {
        Log.i(TAG, "showDialogBackups()");

        // The dialog calls onBackupSelected with the chosen row, or with null when none was
        // chosen.
        DialogBackups dlgBackups = DialogBackups.newInstance(this, account.getEmail(), listFiles, this::onBackupSelected);
        dlgBackups.setType(R.string.drive, BackupManager.BACKUP_DRIVE);
        dlgBackups.show(getSupportFragmentManager(), "");
    }

    private void onBackupSelected(ModelFileBackup fileBackup) {
        // No choice closes the activity.
        if (fileBackup == null) {
            finish();
            return;
        }

        // Switching the action makes doBackgroundWork download, and makes onBackgroundFinished ask
        // for confirmation afterwards.
        action = DOWNLOAD_BACKUP;
        fileName = fileBackup.getFileName();
        fileId = fileBackup.getFileId();
        file = backupManager.getFileContainer(fileName);

        // Returns the screen to its progress state for the second background pass.
        buttonClose.setVisibility(View.GONE);
        progressAction.setVisibility(View.VISIBLE);
        textMessage.setText(R.string.message_drive_05);
        Executors.newSingleThreadExecutor().execute(this::doBackgroundWork);
    }

    private void showDialogConfirmRestore() {
        CustomDialog customDialog = new CustomDialog(this);
        // buildDialog shows the dialog at once and lets it be cancelled; the views below are
        // looked up inside it.
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        buttonOk.setOnClickListener(v -> restore(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void restore(Dialog dialog) {
        Log.i(TAG, "restore(): " + fileName);
        dialog.dismiss();

        // copyFile reports success as a boolean; only then are the restored file's name and the
        // success text shown.
        if (backupManager.copyFile(file, backupManager.getFileDatabase())) {
            textMessage.setText(R.string.message_information_02);
            textFileName.setText(fileName);
            textFileName.setVisibility(View.VISIBLE);
        } else {
            textMessage.setText(R.string.message_attention_04);
        }
    }
}
