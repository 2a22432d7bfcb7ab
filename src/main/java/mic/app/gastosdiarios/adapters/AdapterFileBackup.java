/*
 * An ArrayAdapter of backups whose place code, fixed at construction, decides which fields of
 * ModelFileBackup fill each row's two text views. Every row of one list therefore uses the same
 * pair of fields. Recycled rows are refilled rather than inflated again.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;

/**
 * Rows of backups. Type BACKUP_SERVER lists server backups (creation date and the app that made
 * them); any other BackupManager place lists backup files (name, date and kind).
 */
public class AdapterFileBackup extends ArrayAdapter<ModelFileBackup> {

    private final int type;

    public AdapterFileBackup(Context context, List<ModelFileBackup> list, int type) {
        // The resource is 0 because getView inflates row_file_backup itself, so ArrayAdapter's
        // default row is never used.
        super(context, 0, list);
        this.type = type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_file_backup, parent, false);

        ModelFileBackup backup = getItem(position);
        TextView textName = view.findViewById(R.id.textName);
        TextView textDetail = view.findViewById(R.id.textDetail);

        // Server rows show the creation date and the creating app. Every other place code falls to
        // the file branch.
        if (type == BackupManager.BACKUP_SERVER) {
            textName.setText(backup.getDateCreated());
            textDetail.setText(backup.getAppCreated());
        } else {
            textName.setText(backup.getFileName());
            // The detail has one space between date and time and two spaces before the kind.
            textDetail.setText(backup.getFileDate() + " " + backup.getFileTime() + "  " + backup.getFileFormat());
        }
        return view;
    }
}
