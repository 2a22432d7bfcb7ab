/*
 * Runs Dropbox work for the app's backups: uploading a manual or automatic database backup,
 * uploading any other file, listing the backups in the app folder, and downloading one to restore
 * over the local database. Each public request method sets action (and, for transfers, file and
 * fileName), then start either opens ActivityDropboxLogin when no token is stored, or builds a
 * client, shows the connection dialog and runs a DropboxTaskRunner on a new single-thread
 * executor. doBackgroundWork dispatches on action, records the outcome in message and
 * errorOccurred, and posts a runner to the main looper; onBackgroundFinished then shows that
 * message and, by action, opens the backups list or the restore confirmation. Because action,
 * file, fileName and message are plain fields read on both threads, starting a second action on
 * the same instance overwrites the one in flight.
 */
package mic.app.gastosdiarios.dropbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import dropbox.tasks.DropboxTaskRunner;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

public class DropboxV2 {

    /**
     * Folders
     */
    public static final int FOLDER_V2 = 0;
    public static final int FOLDER_V3 = 1;
    public static final int FOLDER_IOS = 3;

    private static final String TAG = "DROPBOX_V2";
    private static final String ACCESS_TOKEN = "ACCESS_KEY";
    /**
     * Action codes held in action. They choose the branch in doBackgroundWork, the text in
     * getMessageConnection and the follow-up in onBackgroundFinished.
     */
    private static final int UPLOAD_DOCUMENT = 1;
    private static final int UPLOAD_BACKUP = 2;
    private static final int DOWNLOAD_BACKUP = 3;
    private static final int GET_BACKUPS_LIST = 4;
    private static final int UPLOAD_AUTOMATIC_BACKUP = 5;
    /**
     * Backups found in the Dropbox app folder. It is filled by setListFiles, pruned by
     * cleanBackupFolder and handed to DialogBackups.
     */
    private final List<ModelFileBackup> listFiles = new ArrayList<>();
    private final SharedPreferences preferences;
    /**
     * Name of the Dropbox folder used in every remote path as "/" + folderAppName + "/" +
     * fileName. It is read once per instance from the "dropbox_folder_name" preference and
     * defaults to the app name.
     */
    private final String folderAppName;
    private final Functions functions;
    private final BackupManager backupManager;
    private final Context context;
    /**
     * Built by getClient just before the background work. It is null when no token is stored, and
     * doBackgroundWork then skips all remote calls.
     */
    private DbxClientV2 client;
    /**
     * Result text shown by onBackgroundFinished. It starts as a success text and is replaced by
     * the transfer methods or by the error handler.
     */
    private String message;
    private String accountEmail;
    private Dialog dlgProgress;
    private TextView textMessage;
    private Button buttonClose;
    private int action;
    private File file;
    private String fileName;
    private TextView textFileName;
    private ProgressBar progressAction;
    /**
     * Set only in the catch of doBackgroundWork. It keeps the dialog of an automatic backup open
     * and blocks the restore prompt after a failed download.
     */
    private boolean errorOccurred = false;

    public DropboxV2(Context context) {
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
        backupManager = new BackupManager(context);
        message = context.getString(R.string.message_drive_01);
        folderAppName = preferences.getString("dropbox_folder_name", context.getString(R.string.app_name));
    }

    /**
     * Keeps at most eight automatic backups after sorting newest first. Index 0 to 7 are always
     * kept, and later entries are removed only if their format is the automatic label. The i--
     * after remove makes the loop revisit the index that the next entry has shifted into, so no
     * entry is skipped.
     */
    private void cleanBackupFolder() {
        logMessage("cleanBackupFolder()");

        sortListFiles();
        for (int i = 0; i < listFiles.size(); i++) {
            ModelFileBackup backup = listFiles.get(i);
            if (i > 7 && backup.getFileFormat().equals(context.getString(R.string.automatic))) {
                deleteFile(backup.getFileName());
                listFiles.remove(i--);
            }
        }
    }

    /**
     * Sets the "dropbox" flag to 0 and removes the token, so the next isLogged returns false and
     * start sends the user to the login screen again.
     */
    private void clearKeyToken() {
        SharedPreferences sharedPrefs = functions.getSharedPreferences();
        sharedPrefs.edit().putInt("dropbox", 0).apply();
        sharedPrefs.edit().remove(ACCESS_TOKEN).apply();
    }

    /**
     * Besides the progress dialog, this finishes the login screen if one was opened.
     * ActivityDropboxLogin stores itself in a static field for this lookup.
     */
    private void close() {
        hideDialogConnection();

        Activity activity = ActivityDropboxLogin.getInstance();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Resolves the path through getMetadata and deletes by its lower-case path. A failure is only
     * logged, so cleanup of old backups never aborts the surrounding listing or upload.
     */
    private void deleteFile(String fileName) {
        logMessage("deleteFile(): " + fileName);

        try {
            String path = "/" + folderAppName + "/" + fileName;
            Metadata metadata = client.files().getMetadata(path);

            client.files().deleteV2(metadata.getPathLower());
            logMessage("The file: " + fileName + " was successfully deleted!");
        } catch (DbxException e) {
            logMessage("error: " + e.getMessage());
        }
    }

    /**
     * Writes the remote backup into file, which startDownloadBackup set to the local target. A
     * missing remote file surfaces as a DbxException, which doBackgroundWork turns into an error
     * message.
     */
    private void downloadBackup() throws DbxException, IOException {
        logMessage("downloadBackup(): " + fileName);

        String path = "/" + folderAppName + "/" + fileName;
        Metadata metadata = client.files().getMetadata(path);

        if (metadata != null) {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                client.files().download(metadata.getPathLower()).download(outputStream);
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getString(R.string.message_file_downloaded));
            stringBuilder.append("\n\n");
            stringBuilder.append(fileName);
            message = stringBuilder.toString();
        }
    }

    /**
     * The client must exist before the background task starts, and the dialog must exist before
     * the worker finishes, because onBackgroundFinished writes into its views.
     */
    private void executeOnBackground() {
        client = getClient();
        showDialogConnection();

        // Run task
        Executors.newSingleThreadExecutor().execute(new DropboxTaskRunner(this, 2));
    }

    /**
     * Fetching the email here as well as in showDialogConnection lets the backups dialog show the
     * account without another network call on the main thread.
     */
    private void getBackups() throws DbxException {
        logMessage("getBackups()");
        // Read here, off the main thread, for the backups dialog.
        accountEmail = getEmail();
        setListFiles();

        // An empty folder still counts as success, so errorOccurred stays false.
        // onBackgroundFinished then shows this message without opening the list.
        if (listFiles.isEmpty()) {
            message = context.getString(R.string.message_dropbox_05);
        }
    }

    private DbxClientV2 getClient() {
        String accessToken = preferences.getString(ACCESS_TOKEN, null);
        DbxRequestConfig config = new DbxRequestConfig("dropbox");

        return (accessToken != null) ? new DbxClientV2(config, accessToken) : null;
    }

    /**
     * Returns an empty string on any Dropbox error. showEmailInfo treats that as a failed
     * connection.
     */
    private String getEmail() {
        try {
            FullAccount account = client.users().getCurrentAccount();
            return account.getEmail();
        } catch (DbxException e) {
            logMessage(e.getMessage());
            return "";
        }
    }

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole name is
     * returned. Example: "database.sqlite" gives "sqlite".
     */
    private String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Only names of exactly 22 characters ending in "db" or 26 characters ending in "sqlite" yield
     * a date, taken from characters 9 to 18 (ten characters). Any other name, including
     * "database.sqlite" at 15 characters, gets "", so it sorts first in compareByDate.
     */
    private String getFileDate(String fileName) {
        if (fileName.length() == 22 && getExtension(fileName).equals("db")) {
            return fileName.substring(9, 19);
        } else if (fileName.length() == 26 && getExtension(fileName).equals("sqlite")) {
            return fileName.substring(9, 19);
        } else {
            return "";
        }
    }

    /**
     * Labels the fixed manual name "database.sqlite" as the user type and a 26-character .sqlite
     * name as automatic. Anything else keeps its own file name as its type.
     */
    private String getFileType(String fileName) {
        String type = fileName;

        if (type != null) {
            if (type.equals("database.sqlite")) {
                type = context.getString(R.string.user) + " sqlite";
            } else if (type.length() == 26 && getExtension(type).equals("sqlite")) {
                type = context.getString(R.string.automatic);
            }
        }

        return type;
    }

    /**
     * Both upload kinds show the same upload text, a download shows its own, and a backup listing
     * falls to the general progress text.
     */
    private int getMessageConnection() {
        if (action == UPLOAD_DOCUMENT || action == UPLOAD_BACKUP) {
            return R.string.message_dropbox_01;
        } else if (action == UPLOAD_AUTOMATIC_BACKUP) {
            return R.string.message_dropbox_01;
        } else if (action == DOWNLOAD_BACKUP) {
            return R.string.message_dropbox_02;
        } else {
            return R.string.message_progress_07;
        }
    }

    private void hideDialogConnection() {
        if (dlgProgress != null) {
            dlgProgress.dismiss();
        }
    }

    private boolean isLogged() {
        return preferences.getString(ACCESS_TOKEN, null) != null;
    }

    private void logMessage(String message) {
        Log.i(TAG, message);
    }

    /**
     * Copies the downloaded file over the app's "database" database path. The dialog shows the
     * restored name on success and a warning otherwise. It needs textMessage and textFileName from
     * showDialogConnection, so it only works while that dialog exists.
     */
    private void restore(File file) {
        logMessage("restore(): " + fileName);
        File oldFile = new File(context.getDatabasePath("database").toString());

        if (new BackupManager(context).copyFile(file, oldFile)) {
            textMessage.setText(R.string.message_information_02);
            textFileName.setText(fileName);
            textFileName.setVisibility(View.VISIBLE);
        } else {
            textMessage.setText(R.string.message_attention_04);
        }
    }

    /**
     * Entries ending in db, sqlite or string are added without clearing listFiles first. The name
     * sort is replaced by the date sort inside cleanBackupFolder, so the list ends up newest first
     * by file date.
     */
    private void setListFiles() throws DbxException {
        // Get files and folder metadata from the app folder in Dropbox
        ListFolderResult result = client.files().listFolder("/" + folderAppName + "/");
        for (Metadata metadata : result.getEntries()) {
            String fileName = metadata.getName();

            if (getExtension(fileName).equals("db") || getExtension(fileName).equals("sqlite") || getExtension(fileName).equals("string")) {
                listFiles.add(new ModelFileBackup(fileName, getFileDate(fileName), getFileType(fileName), 0));
            }
        }

        Collections.sort(listFiles, DropboxV2::compareByName);

        // Clean folder
        cleanBackupFolder();
    }

    /**
     * Passes handleBackupSelected as the callback. The context must be a FragmentActivity, or the
     * cast throws.
     */
    private void showDialogBackups() {
        logMessage("showDialogBackups()");
        hideDialogConnection();

        DialogBackups dlgBackups = DialogBackups.newInstance(context, accountEmail, listFiles, this::handleBackupSelected);
        dlgBackups.setType(R.string.dropbox, BackupManager.BACKUP_DROPBOX);
        dlgBackups.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * OK dismisses and restores the downloaded file over the local database. Cancel only
     * dismisses, so the file stays downloaded but nothing is replaced.
     */
    private void showDialogConfirmRestore() {
        logMessage("showDialogConfirmRestore()");

        // Build dialog
        CustomDialog dialog = new CustomDialog(context);
        final Dialog dlgConfirm = dialog.buildDialog(R.layout.dialog_confirm, true);
        dialog.setTextDialog(R.id.textBody).setText(R.string.message_question_04);
        Button btnOk = dialog.setButtonDialog(R.id.buttonOk);
        Button btnCancel = dialog.setButtonDialog(R.id.buttonCancel);

        // Set actions
        btnOk.setOnClickListener(view -> confirmRestore(dlgConfirm, view));
        btnCancel.setOnClickListener(view -> cancelDialog(dlgConfirm, view));
    }

    /**
     * The dialog is cancelable and its close button stays hidden until onBackgroundFinished,
     * except for automatic backups, where it is never shown. Its views are kept in fields so later
     * steps can update them.
     */
    private void showDialogConnection() {
        logMessage("showDialogConnection()");

        dlgProgress = new Dialog(context);
        dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgProgress.setContentView(R.layout.dialog_connection);
        dlgProgress.setCancelable(true);
        dlgProgress.show();

        ImageView imgLogo = dlgProgress.findViewById(R.id.imageLogo);
        TextView textTitle = dlgProgress.findViewById(R.id.textTitle);
        imgLogo.setImageResource(R.drawable.dropbox);
        textTitle.setText(R.string.dropbox);

        TextView textEmail = dlgProgress.findViewById(R.id.textEmail);
        progressAction = dlgProgress.findViewById(R.id.progressAction);
        textMessage = dlgProgress.findViewById(R.id.textMessage);
        textFileName = dlgProgress.findViewById(R.id.textFileName);
        buttonClose = dlgProgress.findViewById(R.id.buttonClose);

        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(this::closeConnectionDialog);

        // Run thread to show the email of the user on the dialog
        Executors.newSingleThreadExecutor().execute(() -> showEmailInfo(textEmail));
    }

    /**
     * While progressAction is visible the work is still running, so this prompt can replace the
     * connection text.
     */
    public void showDropboxPromptText() {
        // Once the work has finished its result stays in the message.
        if (progressAction.getVisibility() == View.VISIBLE) {
            textMessage.setText(R.string.message_dropbox_07);
        }
    }

    /**
     * Runs on its own executor, so the network call for the email stays off the main thread. All
     * view updates are posted to the main looper. If no email comes back, a runner is posted in
     * its place.
     */
    private void showEmailInfo(TextView textView) {
        String email = getEmail();
        if (!email.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                textView.setText(email);
                // The visibility check keeps a late email reply from overwriting the result
                // message that onBackgroundFinished has already set.
                if (progressAction.getVisibility() == View.VISIBLE) {
                    textMessage.setText(getMessageConnection());
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new DropboxTaskRunner(this, 1));
        }
    }

    /**
     * Sorts ascending by date text, then reverses for newest first. The dates compare correctly as
     * text only because every date has the same ten-character width.
     */
    private void sortListFiles() {
        Collections.sort(listFiles, DropboxV2::compareByDate);
        Collections.reverse(listFiles);
    }

    // Descending order by file name
    private static int compareByName(ModelFileBackup first, ModelFileBackup second) {
        return second.getFileName().compareToIgnoreCase(first.getFileName());
    }

    private static int compareByDate(ModelFileBackup first, ModelFileBackup second) {
        return first.getFileDate().compareToIgnoreCase(second.getFileDate());
    }

    /**
     * With a stored token, the work starts at once. Without one, the request is saved to
     * preferences and the login screen opens instead, so no transfer runs in this call.
     */
    private void start() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (isLogged()) {
            executeOnBackground();
            logMessage("Dropbox: app is linked.");
        } else {
            startActivityLogin(context, action, file, fileName);
            logMessage("Dropbox: app isn't linked, open the ActivityLogin.");
        }
    }

    /**
     * Saves action, file name and the output file's name, and sets "dropbox_show_message" to
     * false. That false flag makes ActivityDropboxLogin finish itself once it receives a token.
     */
    private void startActivityLogin(Context context, int action, File file, String fileName) {
        logMessage("startActivityLogin()");
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("dropbox_action", action);
        editor.putString("file_name", fileName);
        editor.putBoolean("dropbox_show_message", false);
        if (file != null) {
            editor.putString("file_output", file.getName());
        }
        editor.apply();

        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, ActivityDropboxLogin.class);
        activity.startActivity(intent);
    }

    /**
     * After uploading, the folder is listed again so cleanBackupFolder can prune old automatic
     * backups. The backup date is saved only when both steps succeed, because an exception skips
     * the rest.
     */
    private void uploadBackup() throws DbxException, IOException {
        logMessage("uploadBackup(): " + fileName);

        String path = "/" + folderAppName + "/" + fileName;

        // Upload the file to the app folder in Dropbox, overwriting any existing one
        // OVERWRITE replaces a file of the same name, so repeated manual backups keep a single
        // "database.sqlite".
        try (InputStream fileInputStream = new FileInputStream(file)) {
            // OVERWRITE replaces an existing file of the same name instead of failing or renaming
            // it.
            client.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(fileInputStream);
        }

        setListFiles();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.message_file_uploaded));
        stringBuilder.append("\n\n");
        stringBuilder.append(fileName);
        message = stringBuilder.toString();

        // Save backup date
        backupManager.saveBackupDate(BackupManager.BACKUP_DROPBOX);
    }

    /**
     * Same upload as uploadBackup, but with no listing, pruning or backup date, since the file is
     * not a database backup.
     */
    private void uploadDocument() throws DbxException, IOException {
        logMessage("uploadDocument(): " + fileName);

        String path = "/" + folderAppName + "/" + fileName;

        // Upload the file to the app folder in Dropbox, overwriting any existing one
        try (InputStream fileInputStream = new FileInputStream(file)) {
            client.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(fileInputStream);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.message_file_uploaded));
        stringBuilder.append("\n\n");
        stringBuilder.append(fileName);
        message = stringBuilder.toString();
    }

    private void confirmRestore(Dialog dialog, View view) {
        dialog.dismiss();
        restore(file);
    }

    private void cancelDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void closeConnectionDialog(View view) {
        close();
    }

    /**
     * Runs the chosen action and always posts a runner to the main looper at the end, even when
     * client is null or the action failed. An action code that matches no case does no work but
     * still posts.
     */
    public void doBackgroundWork() {
        if (client != null) {
            try {
                switch (action) {
                    case UPLOAD_BACKUP:
                    case UPLOAD_AUTOMATIC_BACKUP:
                        if (action == UPLOAD_AUTOMATIC_BACKUP) {
                            logMessage("automatic backup");
                        }
                        uploadBackup();
                        break;

                    case UPLOAD_DOCUMENT:
                        uploadDocument();
                        break;

                    case GET_BACKUPS_LIST:
                        getBackups();
                        break;

                    case DOWNLOAD_BACKUP:
                        downloadBackup();
                        break;
                }
            } catch (DbxException | IOException e) {
                String errorMessage = e.getMessage();
                StringBuilder stringBuilder = new StringBuilder();
                errorOccurred = true;

                // A Dropbox "not_found" error is shown as the same text used for an empty backup
                // folder.
                if (errorMessage != null && errorMessage.contains("not_found")) {
                    errorMessage = context.getString(R.string.message_dropbox_05);
                }

                message = context.getString(R.string.message_error_try_again) + "\n\n" + errorMessage;

                // These checks search message, which includes the raw error text. A malformed or
                // rejected token is cleared so the next start goes through login again.
                if (message.contains("token is malformed")) {
                    clearKeyToken();
                }

                if (message.contains("oauth2-access-token")) {
                    clearKeyToken();
                }

                // Replaces the whole message with a prompt to link Dropbox, plus the settings path
                // built as "settings-Dropbox".
                if (message.contains("invalid_access_token")) {
                    stringBuilder.append(context.getString(R.string.message_dropbox_03));
                    stringBuilder.append("\n\n");
                    stringBuilder.append(context.getString(R.string.title_settings));
                    stringBuilder.append("-");
                    stringBuilder.append(context.getString(R.string.dropbox));
                    message = stringBuilder.toString();
                }

                logMessage("Error: " + e.getMessage());
            }
        }

        new Handler(Looper.getMainLooper()).post(new DropboxTaskRunner(this, 0));
    }

    /**
     * Must run on the main thread after doBackgroundWork, since it touches the dialog's views.
     */
    public void onBackgroundFinished() {
        textMessage.setText(message);
        progressAction.setVisibility(View.GONE);

        // A successful automatic backup closes its dialog. A failed one stays open showing the
        // error but returns before the close button is shown.
        if (action == UPLOAD_AUTOMATIC_BACKUP) {
            if (!errorOccurred) {
                hideDialogConnection();
            }
            return;
        }

        buttonClose.setVisibility(View.VISIBLE);

        // The list dialog opens only when backups were found. An empty or failed listing just
        // shows the message.
        if (action == GET_BACKUPS_LIST && !listFiles.isEmpty()) {
            showDialogBackups();
        }

        // Asks before overwriting the local database.
        if (action == DOWNLOAD_BACKUP && !errorOccurred) {
            showDialogConfirmRestore();
        }
    }

    /**
     * Needs no file: GET_BACKUPS_LIST only lists and prunes the remote folder.
     */
    public void requestBackupList() {
        action = GET_BACKUPS_LIST;
        start();
    }

    /**
     * fileOutput's name is used as the remote name and the file as the local target, so it must
     * match a backup name in the Dropbox folder.
     */
    public void startDownloadBackup(File fileOutput) {
        action = DOWNLOAD_BACKUP;
        file = fileOutput;
        fileName = fileOutput.getName();
        start();
    }

    /**
     * A manual backup is always stored as "database.sqlite", so each one replaces the last. An
     * automatic one keeps the input file's own name, which getFileType can label as automatic.
     */
    public void startUploadBackup(File fileInput, boolean automatic) {
        if (automatic) {
            action = UPLOAD_AUTOMATIC_BACKUP;
            file = fileInput;
            fileName = fileInput.getName();
        } else {
            action = UPLOAD_BACKUP;
            file = fileInput;
            fileName = "database.sqlite";
        }

        start();
    }

    /**
     * Uploads under the file's own name into the same app folder.
     */
    public void startUploadFile(File file) {
        action = UPLOAD_DOCUMENT;
        this.file = file;
        fileName = file.getName();
        start();
    }

    /**
     * A selected backup is downloaded by a new DropboxV2 instance into the local file from
     * getFileContainer, with its own connection dialog. A null selection closes this instance's
     * dialog and the login screen.
     */
    private void handleBackupSelected(ModelFileBackup fileBackup) {

        if (fileBackup != null) {
            File fileInput = new BackupManager(context).getFileContainer(fileBackup.getFileName());
            new DropboxV2(context).startDownloadBackup(fileInput);
        } else {
            close();
        }
    }
}
