/*
 * newInstance keeps the context, e-mail, list and callback in plain fields, not in fragment
 * arguments. setType supplies the title and the place before the view is built. onViewCreated
 * lists the backups with AdapterFileBackup for that place. Button clicks go through
 * BackupsClickListener with index 0 or 1 to the two static handlers. Tapping a row, closing, and
 * confirmed delete-all all dismiss the dialog and then call onSelected, once each, with the tapped
 * backup or with null.
 */
package mic.app.gastosdiarios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import app.listeners.BackupsClickListener;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Lists the backups of one place (device, Drive or Dropbox) and hands the tapped one to the
 * caller; closing hands null. Only device backups can be deleted here, all at once.
 */
public class DialogBackups extends DialogFragment {

    private static final String TAG = "DIALOG_BACKUPS";

    private Context context;
    private DlgAttr dlgAttr;
    private String email;
    private List<ModelFileBackup> listBackups;
    private OnBackupSelected onBackupSelected;

    /**
     * setType must run before the view is created. Left at 0, resourceTitle is not a valid string
     * id for setText, and folder 0 is read as device.
     */
    private int resourceTitle;
    /**
     * Where the backups are, as BackupManager's BACKUP_* codes (0 device, 2 Drive, 3 Dropbox).
     */
    private int folder;

    public interface OnBackupSelected {
        void onSelected(ModelFileBackup fileBackup);
    }

    /**
     * The framework needs this bare constructor to recreate the fragment. It leaves every field
     * null, which onCreateView checks through context.
     */
    public DialogBackups() {
    }

    public static DialogBackups newInstance(Context context, String email, List<ModelFileBackup> list, OnBackupSelected onBackupSelected) {

        Log.i(TAG, "newInstance()");

        DialogBackups dialog = new DialogBackups();
        dialog.context = context;
        dialog.dlgAttr = new DlgAttr(context);
        dialog.email = email;
        dialog.listBackups = list;
        dialog.onBackupSelected = onBackupSelected;

        return dialog;
    }

    /**
     * These values are read only in onViewCreated, so call this between newInstance and show.
     */
    public void setType(int title, int folder) {

        this.resourceTitle = title;
        this.folder = folder;
    }

    public static void onFirstButtonClick(DialogBackups dialog, View v) {

        // Dismissing comes first. The null then tells the caller that nothing was chosen.
        dialog.dismiss();
        dialog.onBackupSelected.onSelected(null);
    }

    public static void onSecondButtonClick(DialogBackups dialog, View v) {

        // Opens the confirmation only; the list stays open until OK is pressed.
        dialog.showDialogDeleteAll();
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        dismiss();
        // The position indexes the same list the adapter shows, so the tapped row and the handed
        // item match.
        onBackupSelected.onSelected(listBackups.get(position));
    }

    private void showDialogDeleteAll() {

        CustomDialog customDialog = new CustomDialog(context);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody).setText(R.string.message_question_10);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);

        // OK deletes; Cancel closes only the confirmation and leaves the list open.
        buttonOk.setOnClickListener(v -> deleteAll(dialog));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    private void deleteAll(Dialog dialog) {

        Log.i(TAG, "deleteAll()");
        dialog.dismiss();
        // Only reachable for device lists, because the button is hidden for every other place.
        new BackupManager(context).deleteBackups();

        // After deleting, the list closes and the caller gets null, the same as with the close
        // button, instead of a backup that no longer exists.
        dismiss();
        onBackupSelected.onSelected(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rebuilt by the system with the bare constructor after the process died: what it was
        // opened with is gone, so it closes before it has a view.
        if (context == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_backups, container);
        // A failure while setting the window attributes is only logged; the dialog still opens
        // without them.
        try {
            dlgAttr.setAttributes(getDialog());
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): ", e);
        }

        // Keeps this instance, with its plain fields, across configuration changes such as
        // rotation, so what newInstance stored is not lost.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // listBackups is used without a null check here, so newInstance must have been given a
        // non-null list.
        Log.i(TAG, "onViewCreated(): " + listBackups.size());

        Theme theme = new Theme(context, view);
        TextView textTitle = view.findViewById(R.id.titleDialog);
        TextView textEmail = theme.setTextView(R.id.textEmail);
        ListView listView = view.findViewById(R.id.listBackups);
        Button buttonClose = theme.setButton(R.id.buttonClose);
        Button buttonDeleteAll = theme.setButton(R.id.buttonDeleteAll);

        textTitle.setText(resourceTitle);
        textEmail.setText(email);

        listView.setAdapter(new AdapterFileBackup(context, listBackups, folder));
        listView.setOnItemClickListener(this::onItemClick);

        // Index 0 reaches onFirstButtonClick and index 1 reaches onSecondButtonClick.
        buttonClose.setOnClickListener(new BackupsClickListener(this, 0));
        buttonDeleteAll.setOnClickListener(new BackupsClickListener(this, 1));

        // Backups in Drive or Dropbox are not deleted from here
        if (folder != BackupManager.BACKUP_DEVICE || listBackups.isEmpty()) {
            buttonDeleteAll.setVisibility(View.GONE);
        }
    }
}
