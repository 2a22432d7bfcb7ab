/*
 * When run, calls one of two static SaveDatabaseFromJson steps, using the SaveDatabaseFromJson
 * instance and OnProcessEnd listener given at construction.
 */
package mic.app.gastosdiarios.server;

public final class SaveDatabaseRunnable implements Runnable {
    public final int code;
    public final SaveDatabaseFromJson database;
    public final Services.OnProcessEnd processListener;

    public SaveDatabaseRunnable(SaveDatabaseFromJson saveDatabaseFromJson, Services.OnProcessEnd onProcessEnd, int code) {
        this.code = code;
        this.database = saveDatabaseFromJson;
        this.processListener = onProcessEnd;
    }

    @Override
    public final void run() {
        // Code 0 runs the save process; any other code calls notifyProcessEnd instead.
        switch (this.code) {
            case 0:
                SaveDatabaseFromJson.runSaveProcess(this.database, this.processListener);
                return;
            default:
                SaveDatabaseFromJson.notifyProcessEnd(this.database, this.processListener);
                return;
        }
    }
}
