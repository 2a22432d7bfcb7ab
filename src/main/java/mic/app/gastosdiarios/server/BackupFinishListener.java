/*
 * Forwards backup-service completion callbacks to ServerBackups, carrying the OnProcessEnd
 * listener given at construction. The two-argument callback picks its handler by code, while the
 * list callback always goes to the backup-list handler.
 */
package mic.app.gastosdiarios.server;

import java.util.List;

public final class BackupFinishListener implements Services.OnFinished, Services.OnBackupFinished {
    public final int code;
    public final ServerBackups backups;
    public final Services.OnProcessEnd processListener;

    public BackupFinishListener(ServerBackups serverBackups, Services.OnProcessEnd onProcessEnd, int code) {
        this.code = code;
        this.backups = serverBackups;
        this.processListener = onProcessEnd;
    }

    @Override
    public final void onFinish(Boolean success, String message) {
        // Only code 0 selects the insert-result handler; every other code, not just 1, is treated
        // as a saved-backup result.
        switch (this.code) {
            case 0:
                this.backups.handleBackupInsertedResult(this.processListener, success, message);
                return;
            default:
                this.backups.handleBackupSaved(this.processListener, success, message);
                return;
        }
    }

    @Override
    public final void onFinish(Boolean success, String message, List backupList) {
        this.backups.handleGetBackupsResult(this.processListener, success, message, backupList);
    }
}
