package dropbox.tasks;

import mic.app.gastosdiarios.dropbox.DropboxV2;

/**
 * Runs one of three DropboxV2 actions on a given thread; the operation code picks which, so
 * callers must pass 0, 1 or another value deliberately.
 */
public final class DropboxTaskRunner implements Runnable {
    public final DropboxV2 client;
    public final int operation;
    public DropboxTaskRunner(DropboxV2 client, int operation) {
        this.operation = operation;
        this.client = client;
    }
    @Override
    public final void run() {
        switch (operation) {
            case 0:
                client.onBackgroundFinished();
                break;
            case 1:
                client.showDropboxPromptText();
                break;
            // Every code other than 0 and 1, including negatives, falls through to the background
            // action.
            default:
                client.doBackgroundWork();
        }
    }
}
