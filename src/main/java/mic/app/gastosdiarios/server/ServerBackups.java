/*
 * Runs the server backup workflow behind Android dialogs: it looks up the account, creates it when
 * the lookup fails, then either uploads a backup with its tables or lists stored backups so the
 * user can restore one or delete all of them. sendRequest opens a loading dialog and starts the
 * chain. Each request carries a listener holding this object. The package-private handle methods
 * take a status and message and either start the next request or close the loading dialog and show
 * an error. The loading dialog sits in a shared field that each showDialogLoading call replaces,
 * and every later step reads it.
 */
package mic.app.gastosdiarios.server;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.models.ModelFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONObject;

public class ServerBackups extends Services {

    /**
     * Null until the first showDialogLoading call, which is why hideDialogLoading and setMessage
     * check it before use.
     */
    private DialogLoading dialogLoading;
    private final CustomDialog customDialog;
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Read once under "backup_email", falling back to a string resource; shown in the backups list
     * and passed to every loading dialog.
     */
    private final String email;

    public ServerBackups(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.customDialog = new CustomDialog(context);
        this.fragmentManager = fragmentManager;
        Functions functions = new Functions(context);
        SharedPreferences preferences = functions.getSharedPreferences();
        email = preferences.getString("backup_email", context.getString(R.string.text_empty));
    }

    /**
     * On success it dismisses the backups list but leaves the loading dialog open with the deleted
     * message; on failure it closes the loading dialog and shows the server message as an error.
     */
    void handleDeleteBackupsResult(Dialog dialog, Boolean status, String message) {
        if (status) {
            dialog.dismiss();
            setMessage(context.getString(R.string.message_deleted_backups));
        } else {
            hideDialogLoading();
            showDialogMessageError(message);
        }
    }

    /**
     * onEnd runs before either branch, so the caller is notified whether or not the list arrived;
     * the loading dialog closes before the list or the error opens.
     */
    void handleGetBackupsResult(OnProcessEnd onProcessEnd, Boolean status, String message, List<ModelFileBackup> list) {
        onProcessEnd.onEnd();
        hideDialogLoading();
        if (status) {
            showDialogBackups(list);
        } else {
            showDialogMessageError(message);
        }
    }

    /**
     * Last step of an upload; unlike the other handlers, onEnd runs on both outcomes, and on
     * success the loading dialog stays up with the saved message.
     */
    void handleBackupSaved(OnProcessEnd onProcessEnd, Boolean status, String message) {
        if (status) {
            setMessage(context.getString(R.string.message_saved_backup));
        } else {
            hideDialogLoading();
            showDialogMessageError(message);
        }
        onProcessEnd.onEnd();
    }

    /**
     * A successful insert continues the upload by sending the tables, passing the returned message
     * on as the user key.
     */
    void handleBackupInsertedResult(OnProcessEnd onProcessEnd, Boolean status, String message) {
        if (status) {
            requestSendTables(message, new BackupFinishListener(this, onProcessEnd, 1));
        } else {
            hideDialogLoading();
            showDialogMessageError(message);
        }
    }

    /**
     * Reached after the account was created: success continues with the same service, as a
     * successful lookup would, while failure ends the chain and notifies the caller.
     */
    void handleInsertUserResult(int service, OnProcessEnd onProcessEnd, Boolean status, String message) {
        if (status) {
            requestNext(service, message, onProcessEnd);
        } else {
            hideDialogLoading();
            showDialogMessageError(message);
            onProcessEnd.onEnd();
        }
    }

    /**
     * Uses dialogLoading without a null check, so showDialogLoading must have run first, as
     * requestRestoreBackup does.
     */
    void handleRestoreRequested(Dialog dialog) {
        dialog.dismiss();
        dialogLoading.setMessage(context.getString(R.string.message_information_02));
    }

    /**
     * On success the response JSON goes to SaveDatabaseFromJson with the current loading dialog,
     * and a listener holding the backups list dialog is passed to execute.
     */
    void handleRestoreBackupResult(Dialog dialog, Boolean status, String message, JSONObject response) {
        if (status) {
            new SaveDatabaseFromJson(context, response, dialogLoading).execute(new BackupDialogListener(this, dialog));
        } else {
            hideDialogLoading();
            showDialogMessageError(message);
        }
    }

    /**
     * A failed lookup is not reported; it is treated as a missing account and leads to
     * requestInsertUser with the same service and callback.
     */
    void handleSendRequestResult(int service, OnProcessEnd onProcessEnd, Boolean status, String message) {
        if (status) {
            requestNext(service, message, onProcessEnd);
        } else {
            requestInsertUser(service, onProcessEnd);
        }
    }

    /**
     * position indexes the same list given to the adapter, so the tapped row maps to its backup
     * id.
     */
    private void handleBackupItemClick(List<ModelFileBackup> list, Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        ModelFileBackup fileBackup = list.get(position);
        showDialogRestoreBackup(fileBackup.getIdBackup(), dialog);
    }

    private void handleDeleteAllClick(List<ModelFileBackup> list, Dialog dialog, View view) {
        showDialogDeleteBackups(list, dialog);
    }

    /**
     * The delete request goes out before the confirmation closes, and the list dialog is passed
     * along so that a later success can dismiss it.
     */
    private void handleConfirmDeleteBackups(List<ModelFileBackup> list, Dialog dialogBackups, Dialog dialogConfirm, View view) {
        requestDeleteBackups(list, dialogBackups);
        dialogConfirm.dismiss();
    }

    private void handleRestoreConfirmed(Dialog dialogConfirm, String idBackup, Dialog dialogBackups, View view) {
        dialogConfirm.dismiss();
        requestRestoreBackup(idBackup, dialogBackups);
    }

    private void hideDialogLoading() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * Sends every listed backup for deletion in one call, after opening a fresh loading dialog.
     */
    private void requestDeleteBackups(List<ModelFileBackup> list , Dialog dialog) {
        Log.i("SERVER_RESPONSE", "requestDeleteBackups()");
        showDialogLoading();
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.deleteAll(list, new BackupDialogListener(this, dialog));
    }

    /**
     * Opens no loading dialog of its own, because it runs inside the chain started by sendRequest,
     * whose dialog is still showing.
     */
    private void requestGetBackups(OnProcessEnd onProcessEnd) {
        Log.i("SERVER_RESPONSE", "requestGetBackups()");
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.getList(new BackupFinishListener(this, onProcessEnd, 0));
    }

    /**
     * fkUser is the message returned by the lookup or the user-creation step.
     */
    private void requestInsertBackup(String fkUser, OnProcessEnd onProcessEnd) {
        Log.i("SERVER_RESPONSE", "requestInsertBackup()");
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.insert(fkUser, false, new BackupFinishListener(this, onProcessEnd, 0));
    }

    private void requestInsertUser(int service, OnProcessEnd onProcessEnd) {
        Log.i("SERVER_RESPONSE", "requestInsertUser()");
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.insertUser(new BackupProcessListener(this, service, onProcessEnd, 1));
    }

    /**
     * For an upload the message becomes the user key of a new backup record, and a list request
     * fetches backups. Any other service only closes the loading dialog and never calls onEnd.
     */
    private void requestNext(int service, String message, OnProcessEnd onProcessEnd) {
        if (service == UPLOAD_FILE) {
            requestInsertBackup(message, onProcessEnd);
        } else if (service == GET_FILE_LIST) {
            requestGetBackups(onProcessEnd);
        } else {
            hideDialogLoading();
        }
    }

    private void requestRestoreBackup(String idBackup, Dialog dialog) {
        Log.i("SERVER_RESPONSE", "requestRestoreBackup()");
        showDialogLoading();
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.restore(idBackup, new BackupDialogListener(this, dialog));
    }

    /**
     * fkUser is the message that handleBackupInsertedResult received.
     */
    private void requestSendTables(String fkUser, OnFinished onFinished) {
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.sendTables(fkUser, onFinished);
    }

    private void setMessage(String message) {
        if (dialogLoading != null) {
            dialogLoading.setMessage(message);
        }
    }

    /**
     * The setter calls pass only view ids, so they depend on buildDialog having just been called
     * on the shared CustomDialog. An empty list disables Delete All.
     */
    private void showDialogBackups(List<ModelFileBackup> list) {
        Dialog dialogMain = customDialog.buildDialog(R.layout.dialog_backups, true);
        TextView title = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textEmail = customDialog.setTextDialog(R.id.textEmail);
        ListView listView = customDialog.setListViewDialog(R.id.listBackups, 1);
        View deleteAll = customDialog.setButtonDialog(R.id.buttonDeleteAll);
        View close = customDialog.setButtonDialog(R.id.buttonClose);
        if (list.isEmpty()) {
            deleteAll.setEnabled(false);
        }
        textEmail.setText(email);
        title.setText(R.string.server);
        AdapterFileBackup adapter = new AdapterFileBackup(context, list, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> handleBackupItemClick(list, dialogMain, parent, view, position, id));
        deleteAll.setOnClickListener(view -> handleDeleteAllClick(list, dialogMain, view));
        close.setOnClickListener(view -> dialogMain.dismiss());
        dialogMain.setOnDismissListener(dialogInterface -> dialogMain.dismiss());
    }

    /**
     * Public entry point: the user lookup result decides, through the chosen service, between the
     * upload path and the list path.
     */
    public void sendRequest(int service, OnProcessEnd onProcessEnd) {
        showDialogLoading();
        RequestBackups requestBackups = new RequestBackups(context);
        requestBackups.searchUser(new BackupProcessListener(this, service, onProcessEnd, 0));
    }

    /**
     * Yes starts the bulk delete; No only closes the question.
     */
    private void showDialogDeleteBackups(List<ModelFileBackup> list, Dialog dialogBackups) {
        Dialog dialogQuestion = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView body = customDialog.setTextDialog(R.id.textBody);
        Button ok = customDialog.setButtonDialog(R.id.buttonOk);
        Button cancel = customDialog.setButtonDialog(R.id.buttonCancel);
        body.setText(R.string.message_question_10);
        ok.setText(R.string.button_yes);
        cancel.setText(R.string.button_no);
        cancel.setOnClickListener(view -> dialogQuestion.dismiss());
        ok.setOnClickListener(view -> handleConfirmDeleteBackups(list, dialogBackups, dialogQuestion, view));
    }

    /**
     * Each call builds a new loading dialog and overwrites the field, so later setMessage and hide
     * calls act on the newest one.
     */
    private void showDialogLoading() {
        dialogLoading = DialogLoading.initServer(context, email);
        dialogLoading.show(fragmentManager, "");
    }

    /**
     * The server message is shown as the detail under a fixed retry title.
     */
    private void showDialogMessageError(String message) {
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
    }

    /**
     * The chosen backup id and the list dialog are captured in the Yes listener for the restore.
     */
    private void showDialogRestoreBackup(String idBackup, Dialog dialogBackups) {
        Dialog dialogConfirm = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView body = customDialog.setTextDialog(R.id.textBody);
        View ok = customDialog.setButtonDialog(R.id.buttonOk);
        View cancel = customDialog.setButtonDialog(R.id.buttonCancel);
        body.setText(R.string.message_question_04);
        ok.setOnClickListener(view -> handleRestoreConfirmed(dialogConfirm, idBackup, dialogBackups, view));
        cancel.setOnClickListener(view -> dialogConfirm.dismiss());
    }
}
