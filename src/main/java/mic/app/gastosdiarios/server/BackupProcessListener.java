/*
 * Passes an OnFinished result to one of two ServerBackups handlers, along with the count and
 * OnProcessEnd listener captured at construction.
 */
package mic.app.gastosdiarios.server;

public final class BackupProcessListener implements Services.OnFinished {
    public final int code;
    public final int count;
    public final ServerBackups backups;
    public final Services.OnProcessEnd processListener;

    public BackupProcessListener(ServerBackups serverBackups, int count, Services.OnProcessEnd onProcessEnd, int code) {
        this.code = code;
        this.backups = serverBackups;
        this.count = count;
        this.processListener = onProcessEnd;
    }

    @Override
    public final void onFinish(Boolean success, String message) {
        // Code 0 means a send-request result; any other code is handled as an insert-user result,
        // and both receive the same stored count.
        switch (this.code) {
            case 0:
                this.backups.handleSendRequestResult(this.count, this.processListener, success, message);
                return;
            default:
                this.backups.handleInsertUserResult(this.count, this.processListener, success, message);
                return;
        }
    }
}
