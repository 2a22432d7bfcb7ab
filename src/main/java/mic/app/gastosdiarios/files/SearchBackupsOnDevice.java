/*
 * Reads the list of backups on the device through BackupManager on a worker thread. It then shows
 * DialogBackups with that list on the main thread, passing restore as the callback for the user's
 * choice. When an entry is picked, restore asks BackupManager to restore that file by name and
 * reports the outcome in a CustomDialog. The context must be a FragmentActivity, because the list
 * dialog is shown through its support fragment manager.
 */
package mic.app.gastosdiarios.files;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogBackups;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;

/**
 * Lists the backups kept on the device and restores the one the user picks.
 */
public class SearchBackupsOnDevice {

    private static final String TAG = "SEARCH_BACKUPS";

    private final Context context;
    private final BackupManager backupManager;

    public SearchBackupsOnDevice(Context context) {
        this.context = context;
        this.backupManager = new BackupManager(context);
    }

    /**
     * The folder is read off the main thread; the list is shown on it.
     */
    public void executeOnBackground() {
        Log.i(TAG, "executeOnBackground()");
        Executors.newSingleThreadExecutor().execute(() -> {
            List<ModelFileBackup> list = backupManager.createListBackups(false);
            // Building and showing the dialog touch the UI, so the list is handed to the main
            // looper instead of being shown from the worker thread.
            new Handler(Looper.getMainLooper()).post(() -> showBackups(list));
        });
    }

    private void showBackups(List<ModelFileBackup> list) {
        DialogBackups dialog = DialogBackups.newInstance(context, "", list, this::restore);
        dialog.setType(R.string.device, BackupManager.BACKUP_DEVICE);
        // The cast throws ClassCastException when the context given to the constructor is not a
        // FragmentActivity.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * A null backup means the list was closed without a choice.
     */
    private void restore(ModelFileBackup backup) {
        if (backup == null) return;
        Log.i(TAG, "restore(): " + backup.getFileName());
        CustomDialog customDialog = new CustomDialog(context);
        // The boolean from restoreBackup picks the message: the information layout when it is
        // true, the attention layout when it is false. Both messages show the file name.
        if (backupManager.restoreBackup(backup.getFileName()))
            customDialog.showDialog(R.string.message_information_02, backup.getFileName(), R.layout.dialog_information);
        else
            customDialog.showDialog(R.string.message_attention_04, backup.getFileName(), R.layout.dialog_attention);
    }
}
