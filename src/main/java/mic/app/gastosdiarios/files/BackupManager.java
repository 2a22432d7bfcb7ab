/*
 * Creates, lists, deletes and restores copies of the app's SQLite database file, and runs
 * automatic backups. createAutomaticBackup compares the period preference with the markers stored
 * by saveBackupDate. When a backup is due, sendBackupTo picks a destination (device, server,
 * Dropbox or Drive) from preferences, the license state and network availability. Server backups
 * chain asynchronous callbacks: searchUser, then insert, then sendTables. Every file copy goes
 * through copyFile, which works only while the backups folder is writable. The constructor casts
 * its context to Activity, so it must be given an Activity.
 */
package mic.app.gastosdiarios.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.server.RequestBackups;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.NetworkState;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class BackupManager {

    private final static String TAG = "BACKUP_MANAGER";
    private final Context context;
    private final Activity activity;
    private final Functions functions;
    private final SharedPreferences preferences;
    /**
     * Live database file named "database". It is the source of every backup and the target of
     * restoreBackup.
     */
    private final File fileManagerDatabase;
    private final File folderBackups;
    private final File folderTemporary;
    private final FileManager fileManager;

    /**
     * Destination codes matched against the "backup_send_to" preference and passed to
     * saveBackupDate, which labels any code other than Dropbox, Drive or server as device.
     */
    public static final int BACKUP_DEVICE = 0;
    public static final int BACKUP_SERVER = 1;
    public static final int BACKUP_DRIVE = 2;
    public static final int BACKUP_DROPBOX = 3;
    public static final int BACKUP_EMAIL = 4;

    /*
     * Backup Connection.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    /**
     * Values of the "backup_connection" preference: ONLY_WIFI needs Wi-Fi, while WIFI_OR_CELLULAR
     * accepts Wi-Fi or any available network.
     */
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /*
     * Backup period.
     */
    private static final int PERIOD_NEVER = 0;
    /**
     * Values of the "backup_period" preference; createAutomaticBackup treats an unset value as
     * daily.
     */
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    public BackupManager(final Context context) {
        // Throws ClassCastException for a non-Activity context. The activity is needed for the
        // transition animation when the Drive activity is launched.
        this.activity = ((Activity) context);
        this.context = context;
        this.functions = new Functions(context);
        this.preferences = functions.getSharedPreferences();
        this.fileManagerDatabase = new File(context
                .getDatabasePath("database").toString());
        this.fileManager = new FileManager(context);
        this.folderBackups = fileManager.getFolderBackups();
        this.folderTemporary = fileManager.getFolderTemporary();
    }

    /*
     * Callbacks of the automatic backup on the server.
     */
    private static void logBackupResult(final Boolean result,
                                        final String message) {
        // Last callback of the server chain; it only logs the outcome.
        Log.i(TAG, "success: " + result + ", message: " + message);
    }

    /**
     * Callback of searchUser. On success, the message returned by the search becomes the first
     * argument of insert, whose own callback continues the chain.
     */
    private static void insertBackupIfUserFound(final RequestBackups requestBackups,
                                                final Boolean result,
                                                final String message) {
        if (result) {
            requestBackups.insert(message, true, (insertResult, insertMessage) ->
                    sendTablesIfUserFound(requestBackups, insertResult, insertMessage));
        } else {
            Log.i(TAG, "User not found: " + message);
        }
    }

    /**
     * Callback of insert. On success, the message returned by the insert is handed to sendTables.
     */
    private static void sendTablesIfUserFound(final RequestBackups requestBackups,
                                              final Boolean result,
                                              final String message) {
        if (result) {
            requestBackups.sendTables(message,
                    BackupManager::logBackupResult);
        } else {
            Log.e(TAG, message);
        }
    }

    /*
     * Backup methods.
     */
    private File generateBackup() {
        // The name is built as "database-" + year + "-" + month + "-" + day + ".sqlite", with
        // month and day passed through doubleDigit. If getDate does not return 10 characters, the
        // name stays "database" with no extension.
        Log.i(TAG, "generateBackup()");
        final Database database = new Database(context);
        final String getDate = functions.getDate();
        String backupName = "database";

        if (getDate.length() == 10) {
            String getDay = functions.doubleDigit(functions.getDayInteger(getDate));
            String getMonth = functions.doubleDigit(functions.getMonthInteger(getDate));
            String getYear = String.valueOf(functions.getYearInteger(getDate));
            backupName = "database-" + getYear + "-" + getMonth + "-" + getDay + ".sqlite";
        }

        // With no rows in table_movements, nothing is copied and null is returned; both upload
        // methods skip a null file.
        if (database.isTableEmpty("table_movements")) {
            return null;
        }

        final File fileDatabase = new File(folderBackups, backupName);

        // A file that already has today's name is reused without recopying and without updating
        // the stored backup date, so there is one device copy per date name.
        if (!fileDatabase.exists()) {
            if (copyFile(fileManagerDatabase, fileDatabase)) {
                saveBackupDate(BACKUP_DEVICE);
            } else {
                return null;
            }
        }

        return fileDatabase;
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type. In that
     * case the key is reset to 0 and 0 is returned, which makes the next period comparison report
     * a backup as due.
     */
    private int getPreference(final String name) {
        int time = 0;
        try {
            time = preferences.getInt(name, 0);
        } catch (Exception e) {
            preferences.edit().putInt(name, 0).apply();
            Log.e(TAG, "error: " + e.getMessage());
        }
        return time;
    }

    private void requestAutomaticBackup() {
        Log.i(TAG, "requestAutomaticBackup()");
        final RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.searchUser((result, message) ->
                insertBackupIfUserFound(requestBackups, result, message));
    }

    private void sendBackupTo() {
        // The license gates every destination except the device.
        final boolean isLicense = new PurchaseManager(this.context).isLicensed();
        final int sendTo = preferences.getInt("backup_send_to", 0);
        final int connection = preferences.getInt("backup_connection", 0);
        final NetworkState network = new NetworkState(context);
        // isNetwork is true when either Wi-Fi or a general network is reported.
        final boolean isNetwork = network.isWiFiAvailable() || network.isNetworkAvailable();
        Log.i(TAG, "sendBackupTo(): " + sendTo);
        Log.i(TAG, "isWiFiAvailable(): " + network.isWiFiAvailable()
                + ", isNetworkAvailable(): " + network.isNetworkAvailable());

        // A code with no matching case, such as BACKUP_EMAIL, does nothing.
        switch (sendTo) {
            case BACKUP_DEVICE:
                Log.i(TAG, "Backup on device...");
                // The returned file is ignored; generateBackup records the backup date itself when
                // it makes a new copy.
                generateBackup();
                break;
            case BACKUP_SERVER:
                if (isLicense) {
                    Log.i(TAG, "Backup on server...");
                    // When the connection rule is not met, nothing runs and no date is saved, so
                    // the next createAutomaticBackup call tries again.
                    if ((connection == CONNECTION_ONLY_WIFI) && network.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        requestAutomaticBackup();
                    } else if ((connection == CONNECTION_WIFI_OR_CELLULAR) && isNetwork) {
                        Log.i(TAG, "network is available...");
                        requestAutomaticBackup();
                    }
                }
                break;
            case BACKUP_DROPBOX:
                if (isLicense) {
                    Log.i(TAG, "Backup on dropbox...");
                    if ((connection == CONNECTION_ONLY_WIFI) && network.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        // generateBackup runs first and records the backup as made on the device;
                        // a null result, for an empty table or a failed copy, skips the upload.
                        uploadToDropbox(generateBackup());
                    } else if ((connection == CONNECTION_WIFI_OR_CELLULAR) && isNetwork) {
                        Log.i(TAG, "network is available...");
                        uploadToDropbox(generateBackup());
                    }
                }
                break;
            case BACKUP_DRIVE:
                if (isLicense) {
                    Log.i(TAG, "Backup on drive...");
                    if ((connection == CONNECTION_ONLY_WIFI) && network.isWiFiAvailable()) {
                        Log.i(TAG, "wifi is available...");
                        uploadToDrive(generateBackup());
                    } else if ((connection == CONNECTION_WIFI_OR_CELLULAR) && isNetwork) {
                        Log.i(TAG, "network is available...");
                        uploadToDrive(generateBackup());
                    }
                }
                break;
        }
    }

    /*
     * Cloud Storage Upload...
     */
    private void uploadToDrive(final File file) {
        if (file != null) {
            // The Drive upload runs in the DriveV3 activity, which receives the file name, the
            // absolute path and action code 3 as extras.
            final Intent intent = new Intent(activity, DriveV3.class);
            intent.putExtra("file_drive", file.getName());
            intent.putExtra("file_path", file.getAbsolutePath());
            intent.putExtra("drive_action", 3);
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void uploadToDropbox(final File file) {
        if (file != null) {
            final DropboxV2 dropboxV2 = new DropboxV2(context);
            dropboxV2.startUploadBackup(file, true);
        }
    }

    /*
     * Public methods...
     */
    public boolean copyFile(final File source, final File target) {
        try {
            // The writability check is on the backups folder even when the target lies elsewhere,
            // as in restoreBackup, where the target is the live database path.
            if (folderBackups.canWrite()) {
                if (!target.exists()) {
                    target.createNewFile();
                }
                try (FileChannel src = new FileInputStream(source)
                        .getChannel();
                     FileChannel dst = new FileOutputStream(target)
                        .getChannel()) {
                    // The whole source is copied from position 0 for src.size() bytes.
                    // FileOutputStream truncates an existing target, so an old copy is
                    // overwritten, and try-with-resources closes both channels.
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            }
        } catch (IOException e) {
            if (e.getMessage() != null) {
                Log.i(TAG, e.getMessage());
            }
        }
        // False is returned when the folder is not writable or an IOException occurs; the
        // exception is only logged.
        return false;
    }

    public void createAutomaticBackup() {
        // Each period compares a value derived from today's date with the marker that
        // saveBackupDate stored, and sends a backup only when they differ.
        final int getPeriod = preferences.getInt("backup_period", PERIOD_DAILY);

        final String getDate = functions.getDate();

        Log.i(TAG, "createAutomaticBackups(): " + getPeriod);
        switch (getPeriod) {
            case PERIOD_NEVER:
                Log.i(TAG, "PERIOD_NEVER:");
                break;
            case PERIOD_DAILY:
                // The marker is empty before any backup, so the first daily check always counts as
                // due.
                final String getDatePreference = preferences.getString("automatic_backup_daily", "");
                if (!getDatePreference.equals(getDate)) {
                    Log.i(TAG, "PERIOD_DAILY: " + getDatePreference + " != " + getDate);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
                }
                break;
            case PERIOD_WEEKLY:
                int getWeekPreference = getPreference("automatic_backup_weekly");
                int getWeekInteger = functions.getWeekInteger(getDate);
                if (getWeekPreference != getWeekInteger) {
                    Log.i(TAG, "PERIOD_WEEKLY: " + getWeekPreference
                            + " != " + getWeekInteger);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_WEEKLY: this week is not necessary...");
                }
                break;
            case PERIOD_MONTHLY:
                int getMonthPreference = getPreference("automatic_backup_monthly");
                int getMonthInteger = functions.getMonthInteger(getDate);
                if (getMonthPreference != getMonthInteger) {
                    Log.i(TAG, "PERIOD_MONTHLY: " + getMonthPreference
                            + " != " + getMonthInteger);
                    sendBackupTo();
                } else {
                    Log.i(TAG, "PERIOD_MONTHLY: this month is not necessary...");
                }
                break;
        }
    }

    /**
     * Returns {status, message, path}, where status is "success" or "error". A file of the same
     * name is overwritten, and the stored backup date is not updated.
     */
    public String[] createBackupOnDevice(final String backupName) {
        final File backupFile = new File(folderBackups, backupName);
        if (copyFile(fileManagerDatabase, backupFile)) {
            return new String[]{"success", context.getString(R.string.message_information_04),
                    backupFile.toString()};
        } else {
            return new String[]{"error", context.getString(R.string.message_attention_21),
                    backupFile.toString()};
        }
    }

    /**
     * Returns null only when the temporary folder does not exist; the result of copyFile is not
     * checked.
     */
    public File createBackupTemp(String backupName) {
        if (folderTemporary.exists()) {
            File backupFile = new File(folderTemporary, backupName);
            copyFile(fileManagerDatabase, backupFile);
            return backupFile;
        }
        return null;
    }

    public List<ModelFileBackup> createListBackups(final boolean ftpBackup) {
        // File.listFiles returns null for a missing folder. The results are sorted by FileManager
        // before this method tests for null.
        final File[] fileBackups = fileManager.sortFilesByDate(
                folderBackups.listFiles());
        final List<ModelFileBackup> listBackups = new ArrayList<>();

        if ((fileBackups != null) && folderBackups.exists()) {
            for (File file : fileBackups) {
                if (file.isFile()) {
                    // File name and format.
                    String getFileName = file.getName();
                    String getFilePath = file.getAbsolutePath();
                    // The format is the text after the last dot; a path with no dot yields the
                    // whole path, which matches none of the branches below.
                    String getFileFormat = getFilePath.substring(
                            getFilePath.lastIndexOf(".") + 1);

                    // Add list backups.
                    if (getFileName.equals("database.sqlite")) {
                        listBackups.add(new ModelFileBackup(file,
                                context.getString(R.string.user) + " sqlite"));
                    } else if (getFileFormat.equals("sqlite")) {
                        listBackups.add(new ModelFileBackup(file,
                                context.getString(R.string.automatic)));
                    } else if (getFileName.equals("database.string") && ftpBackup) {
                        listBackups.add(new ModelFileBackup(file,
                                context.getString(R.string.user) + " string"));
                    }
                }
            }
        }

        return listBackups;
    }

    public void deleteBackups() {
        if (folderBackups.exists()) {
            // Only top-level entries are removed; File.delete fails silently on a non-empty
            // subdirectory.
            final File[] files = folderBackups.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    public String getBackupDate() {
        final String getBackupDate = preferences.getString("last_backup_date", "");
        final String getBackupTime = preferences.getString("last_backup_time", "");
        final String getBackupPlace = preferences.getString("last_backup_place", "");

        // Builds a three-line text: title, display date with time, and place in parentheses. It is
        // replaced by the no-backup message when no date has been stored.
        String backupDateTime = context.getString(R.string.database_backup_last) + "\n" +
                functions.getDateToDisplay(getBackupDate) + ", " + getBackupTime +
                "\n (" + getBackupPlace + ")";

        if (getBackupDate.isEmpty()) {
            backupDateTime = context.getString(R.string.database_no_backup);
        }

        return backupDateTime;
    }

    public File getFileContainer(String backupName) {
        final File backupFile = new File(folderTemporary, backupName);
        try {
            // Creates an empty file in the temporary folder. On failure a toast is shown, and the
            // File object is still returned.
            backupFile.createNewFile();
        } catch (IOException e) {
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
        return backupFile;
    }

    public boolean restoreBackup(final String backupName) {
        // Only names containing ".sqlite" or ".db" are accepted. The chosen backup is copied over
        // the live database file, subject to the same writability rule as copyFile.
        if (backupName.contains(".sqlite") || backupName.contains(".db")) {
            final File fileDatabase = new File(folderBackups, backupName);
            return copyFile(fileDatabase, fileManagerDatabase);
        }
        return false;
    }

    /**
     * Besides recording when and where the last backup happened, this updates the daily, weekly
     * and monthly markers, so createAutomaticBackup treats the current period as done.
     */
    public void saveBackupDate(int code) {
        Log.i(TAG, "saveBackupDate()");
        String backupPlace = context.getString(R.string.device);
        switch (code) {
            case BACKUP_DROPBOX:
                backupPlace = context.getString(R.string.dropbox);
                break;
            case BACKUP_DRIVE:
                backupPlace = context.getString(R.string.drive);
                break;
            case BACKUP_SERVER:
                backupPlace = context.getString(R.string.server);
                break;
        }

        final String stringDate = functions.getDate();
        final SharedPreferences.Editor editor = preferences.edit();

        // Last backup date.
        editor.putString("last_backup_date", stringDate);
        editor.putString("last_backup_time", functions.getTime());
        editor.putString("last_backup_place", backupPlace);

        // Automatic date backup preferences...
        editor.putString("automatic_backup_daily", stringDate);
        editor.putInt("automatic_backup_weekly", functions.getWeekInteger(stringDate));
        editor.putInt("automatic_backup_monthly", functions.getMonthInteger(stringDate));
        editor.apply();
    }

    public File getFileDatabase() {
        return fileManagerDatabase;
    }

}
