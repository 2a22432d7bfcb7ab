/*
 * Forwards three kinds of callback to handler methods on ServerBackups, passing along the Dialog
 * given at construction so each handler can act on it. One instance can be registered for delete,
 * download and process-end callbacks.
 */
package mic.app.gastosdiarios.server;

import android.app.Dialog;

import org.json.JSONObject;

public final class BackupDialogListener implements Services.OnFinished, Services.OnDownloadFinished, Services.OnProcessEnd {
    public final ServerBackups backups;
    public final Dialog dialog;

    public BackupDialogListener(ServerBackups serverBackups, Dialog dialog) {
        this.backups = serverBackups;
        this.dialog = dialog;
    }

    @Override
    public final void onEnd() {
        this.backups.handleRestoreRequested(this.dialog);
    }

    @Override
    public final void onFinish(Boolean success, String message) {
        this.backups.handleDeleteBackupsResult(this.dialog, success, message);
    }

    /**
     * This overload answers the three-argument download callback; the downloaded backup JSON is
     * passed on unchanged.
     */
    @Override
    public final void onFinish(Boolean success, String message, JSONObject backup) {
        this.backups.handleRestoreBackupResult(this.dialog, success, message, backup);
    }
}
