package mic.app.gastosdiarios.files;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/**
 * The app's folders: "backups" for database copies and "temporary" for files to send.
 */
public class FileManager {

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    // getExternalFilesDir creates the folder when missing.
    public File getFolderBackups() {
        // This may return null when shared storage is not available.
        return context.getExternalFilesDir("backups");
    }

    public File getFolderTemporary() {
        return context.getExternalFilesDir("temporary");
    }

    // Newest first; a null list (unreadable folder) is returned as is.
    public File[] sortFilesByDate(File[] files) {
        if (files != null) {
            // The latest lastModified comes first. Long.compare avoids the overflow of subtracting
            // the times, and the array is sorted in place.
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        return files;
    }
}
