/*
 * Builds the backup settings screen: three pickers for backup period, destination and connection
 * type, plus buttons to create, search, reset and inspect the local database. Each choice is
 * stored in SharedPreferences as its list position, so the order of each menu list decides both
 * the stored value and the label the picker shows. The public static methods at the bottom take
 * the fragment as a parameter and reach its private members, so listener objects built with an
 * integer index can serve as callbacks. onAttach must run before onCreateView, because every
 * helper is built from the context it stores. Backups can go to the device, a server, Google
 * Drive, Dropbox or e-mail, and every destination except the device needs a license.
 */
package mic.app.gastosdiarios.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.DialogHelper;
import mic.app.gastosdiarios.adapters.AdapterBackupOption;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.BackupManager;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FillDatabase;
import mic.app.gastosdiarios.files.ResetDatabase;
import mic.app.gastosdiarios.files.SearchBackupsOnDevice;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.RequestMail;
import mic.app.gastosdiarios.server.ServerBackups;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Holds the view references and helpers created in onCreateView. Most private methods assume that
 * method has already run, because they use the buttons, pickers and preferences it sets.
 */
public class FragmentDatabase extends Fragment {

    /**
     * Type passed to showDialogBackup and execute. 0 opens the create list, which has five options
     * including e-mail. 1 opens the search list, which has four options.
     */
    private static final int BACKUP_CREATE = 0;
    private static final int BACKUP_SEARCH = 1;

    /**
     * Selectors used by updateText and getListMenu to pick which picker's text or list to build.
     * They are not list positions.
     */
    private static final int DATABASE_CONNECTION = 2;
    private static final int DATABASE_PERIOD = 0;
    private static final int DATABASE_SEND_TO = 1;

    /**
     * These match the positions of the period menu built in getListMenu, because the chosen
     * position is stored directly as backup_period.
     */
    private static final int PERIOD_NEVER = 0;
    private static final int PERIOD_DAILY = 1;
    private static final int PERIOD_WEEKLY = 2;
    private static final int PERIOD_MONTHLY = 3;

    /**
     * These match the positions of the connection menu, because the chosen position is saved as
     * backup_connection.
     */
    private static final int CONNECTION_ONLY_WIFI = 0;
    private static final int CONNECTION_WIFI_OR_CELLULAR = 1;

    /**
     * File name used for the temporary e-mail copy and the device copy, and as the name given to
     * Drive.
     */
    private static final String BACKUP_NAME = "database.sqlite";
    private static final String TAG = "FRAGMENT_DATABASE";

    /**
     * Registered as a field initializer so the launcher exists before the fragment starts, which
     * AndroidX requires. It receives the result of the Google sign-in intent launched in
     * signInGoogle.
     */
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultListener(this, 2)
    );

    private LinearLayout layoutSendTo;
    private LinearLayout layoutConnection;
    private TextView spinnerBackup;
    private TextView spinnerSendTo;
    private TextView spinnerConnection;
    private Button buttonCreate;
    private Button buttonSearch;
    private Button buttonReset;
    private Button buttonDetails;
    private Button buttonEmail;

    /**
     * Address that backups are mailed to. It is loaded from backup_email in onCreateView and
     * replaced after a successful Google sign-in.
     */
    private String email;
    /**
     * Counts taps on the version text in the details dialog. It starts at 1 and is never reset, so
     * once the third tap is reached, every later tap goes straight to the checks.
     */
    private int counter = 1;
    /**
     * Lets onResume tell the first resume, which records analytics, apart from later ones, which
     * look for a pending Dropbox step.
     */
    private boolean isFirstOpen = true;
    private Theme theme;
    private Context context;
    /**
     * Set in onAttach. Every helper below is built from context.
     */
    private Activity activity;

    private Database database;
    private Functions functions;
    private BackupManager backupManager;
    private CustomDialog customDialog;
    private PurchaseManager purchaseManager;
    private SharedPreferences preferences;
    /**
     * Set only by signInGoogle and dismissed in onGoogleSignInResult, so a sign-in result must
     * follow a sign-in started here.
     */
    private DialogLoading dialogLoading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_database, container, false);

        // Helpers use the context stored in onAttach, which runs earlier in the fragment
        // lifecycle.
        theme = new Theme(context, view);
        database = new Database(context);
        functions = new Functions(context);
        backupManager = new BackupManager(context);
        // Runs the automatic backup check each time the view is created, before the screen reads
        // and shows the last backup date.
        backupManager.createAutomaticBackup();
        customDialog = new CustomDialog(context);
        purchaseManager = new PurchaseManager(context);

        preferences = functions.getSharedPreferences();
        layoutSendTo = view.findViewById(R.id.layoutSendTo);
        layoutConnection = view.findViewById(R.id.layoutConnection);

        theme.setScrollMain(R.id.scrollMain);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);
        spinnerBackup = theme.setSpinner(R.id.spinnerBackup);
        spinnerSendTo = theme.setSpinner(R.id.spinnerSendTo);
        spinnerConnection = theme.setSpinner(R.id.spinnerConnection);

        // Labels come from the stored preferences. A stored value that matches no case leaves the
        // picker blank, because updateText then returns an empty string.
        spinnerBackup.setText(updateText(DATABASE_PERIOD));
        spinnerSendTo.setText(updateText(DATABASE_SEND_TO));
        spinnerConnection.setText(updateText(DATABASE_CONNECTION));
        // Hides or shows the send-to and connection rows according to the stored period and
        // destination.
        updateScreen();

        // The three pickers get indices 0 to 2 and the action buttons get 3 to 6; the e-mail
        // button below gets 7.
        spinnerBackup.setOnClickListener(new ActionClickListener(this, 0));
        spinnerSendTo.setOnClickListener(new ActionClickListener(this, 1));
        spinnerConnection.setOnClickListener(new ActionClickListener(this, 2));
        buttonCreate = theme.setButton(R.id.buttonCreate);
        buttonSearch = theme.setButton(R.id.buttonSearch);
        buttonReset = theme.setButton(R.id.buttonReset);
        buttonDetails = theme.setButton(R.id.buttonDetails);
        buttonCreate.setOnClickListener(new ActionClickListener(this, 3));
        buttonSearch.setOnClickListener(new ActionClickListener(this, 4));
        buttonReset.setOnClickListener(new ActionClickListener(this, 5));
        buttonDetails.setOnClickListener(new ActionClickListener(this, 6));

        TextView textLastBackup = theme.setTextView(R.id.textLastBackup);
        textLastBackup.setText(backupManager.getBackupDate());

        // Falls back to the text_empty resource when nothing is stored. The button shows the
        // generic e-mail label whenever the address is empty.
        email = preferences.getString("backup_email", context.getString(R.string.text_empty));
        theme.setTextView(R.id.textEmail);
        buttonEmail = theme.setButton(R.id.buttonEmail);
        buttonEmail.setText(email.isEmpty() ? context.getString(R.string.email) : email);
        buttonEmail.setOnClickListener(new ActionClickListener(this, 7));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only records analytics. A Dropbox step queued in preferences is handled
        // only on later resumes.
        if (isFirstOpen) {
            new SetAnalytics(context);
            isFirstOpen = false;
        } else if (preferences.getBoolean("dropbox_continue", false)) {

            // The flag is cleared before acting, so the next resume does not repeat the upload or
            // the list request.
            preferences.edit().putBoolean("dropbox_continue", false).apply();
            // A dropbox_action of 4 requests the backup list. Any other value, including the
            // default 0, uploads the current database.
            if (preferences.getInt("dropbox_action", 0) == 4) getBackupListFromDropbox();
            else uploadToDropbox();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity. The activity is used to start
        // Drive, to check the Google account and for transitions.
        activity = (Activity) context;
        this.context = context;
    }

    private void uploadToDropbox() {
        Log.i(TAG, "Save backup on Dropbox...");
        DropboxV2 dropbox = new DropboxV2(context);
        // Uploads the live database file supplied by BackupManager.
        dropbox.startUploadBackup(backupManager.getFileDatabase(), false);
    }

    private void getBackupListFromDropbox() {
        Log.i(TAG, "Get file list from Dropbox...");
        DropboxV2 dropbox = new DropboxV2(context);
        dropbox.requestBackupList();
    }

    /**
     * Saves a new destination only when its prerequisites hold. Dropbox needs a non-zero dropbox
     * preference and Drive needs a signed-in Google account. The server is never saved and only
     * shows an explanation; the device is always accepted. The item is a send-to menu position
     * compared against BackupManager constants, so the menu order must match those values, and an
     * item that matches no case does nothing.
     */
    private void applyChanges(int text, int item) {
        switch (item) {
            case BackupManager.BACKUP_DROPBOX:
                if (preferences.getInt("dropbox", 0) == 0) {
                    showDialogError(R.drawable.dropbox, R.string.dropbox,
                            R.string.manual_backup_required_01,
                            R.string.manual_backup_required_02);
                } else {
                    // Each accepted change clears the stored backup dates and refreshes which rows
                    // are visible.
                    spinnerSendTo.setText(text);
                    preferences.edit().putInt("backup_send_to", item).apply();
                    resetBackupDate();
                    updateScreen();
                }
                break;

            case BackupManager.BACKUP_DRIVE:
                if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
                    showDialogError(R.drawable.drive, R.string.drive,
                            R.string.manual_backup_required_01,
                            R.string.manual_backup_required_02);
                } else {
                    spinnerSendTo.setText(text);
                    preferences.edit().putInt("backup_send_to", item).apply();
                    resetBackupDate();
                    updateScreen();
                }
                break;

            // Choosing the server only shows a message, and backup_send_to keeps its previous
            // value.
            case BackupManager.BACKUP_SERVER:
                showDialogError(R.drawable.server, R.string.server,
                        R.string.message_server_automatic_backup,
                        R.string.text_empty);
                break;
            case BackupManager.BACKUP_DEVICE:
                spinnerSendTo.setText(text);
                preferences.edit().putInt("backup_send_to", item).apply();
                resetBackupDate();
                updateScreen();
                break;
        }
    }

    /**
     * With period Never, both rows are hidden. Otherwise send-to is shown, and connection is shown
     * unless the destination is the device. For example, Weekly with Drive shows both rows, while
     * Weekly with device shows only send-to. INVISIBLE keeps each hidden row's space in the
     * layout.
     */
    private void updateScreen() {
        int interval = preferences.getInt("backup_period", PERIOD_DAILY);
        int sendTo = preferences.getInt("backup_send_to", 0);

        if (interval == PERIOD_NEVER) {
            layoutSendTo.setVisibility(View.INVISIBLE);
            layoutConnection.setVisibility(View.INVISIBLE);
        } else {
            layoutSendTo.setVisibility(View.VISIBLE);
            if (sendTo == BackupManager.BACKUP_DEVICE)
                layoutConnection.setVisibility(View.INVISIBLE);
            else
                layoutConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a stored preference to the label for one of the three pickers. The defaults are Daily
     * for period, 0 for destination and 0 (Wi-Fi only) for connection. Values that match no case
     * return an empty string.
     */
    private String updateText(int item) {
        String text = "";
        switch (item) {
            case DATABASE_PERIOD:
                int period = preferences.getInt("backup_period", PERIOD_DAILY);

                switch (period) {
                    case PERIOD_NEVER:
                        text = context.getString(R.string.never);
                        break;

                    case PERIOD_DAILY:
                        text = context.getString(R.string.daily);
                        break;

                    case PERIOD_WEEKLY:
                        text = context.getString(R.string.weekly);
                        break;

                    case PERIOD_MONTHLY:
                        text = context.getString(R.string.monthly);
                        break;
                }
                break;

            case DATABASE_SEND_TO:
                int sendTo = preferences.getInt("backup_send_to", 0);

                switch (sendTo) {
                    case BackupManager.BACKUP_DEVICE:
                        text = context.getString(R.string.device);
                        break;

                    case BackupManager.BACKUP_SERVER:
                        text = context.getString(R.string.server);
                        break;

                    case BackupManager.BACKUP_DRIVE:
                        text = context.getString(R.string.drive);
                        break;

                    case BackupManager.BACKUP_DROPBOX:
                        text = context.getString(R.string.dropbox);
                        break;
                }
                break;

            case DATABASE_CONNECTION:
                int connection = preferences.getInt("backup_connection", 0);

                switch (connection) {
                    case CONNECTION_ONLY_WIFI:
                        text = context.getString(R.string.database_backup_connection_01);
                        break;

                    case CONNECTION_WIFI_OR_CELLULAR:
                        text = context.getString(R.string.database_backup_connection_02);
                        break;
                }
                break;
        }
        return text;
    }

    /**
     * Blanks the daily and monthly markers and zeroes the weekly one. Every change of period,
     * destination or connection calls this, so no marker from the previous setting is kept.
     */
    private void resetBackupDate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("automatic_backup_daily", "");
        editor.putInt("automatic_backup_weekly", 0);
        editor.putString("automatic_backup_monthly", "");
        editor.apply();
    }

    /**
     * Called with false while a server request runs, so a second create, search, reset or details
     * action cannot start. enableButtonsAfterBackup and enableButtonsAfterSearch pass true.
     */
    private void setEnableButtons(boolean enabled) {
        buttonCreate.setEnabled(enabled);
        buttonSearch.setEnabled(enabled);
        buttonReset.setEnabled(enabled);
        buttonDetails.setEnabled(enabled);
    }

    /**
     * Builds an option label. When there is no license and isDialogRequired is true, the
     * dialog_license text is appended in parentheses, so "Server" becomes "Server (" + that text +
     * ")". A licensed user always gets the bare label.
     */
    private ModelImageText add(int textRes, int imageRes, boolean isDialogRequired) {
        String text = context.getString(textRes);
        if (purchaseManager.isLicensed())
            return new ModelImageText(text, imageRes);
        else {
            String license = " (" + context.getString(R.string.dialog_license) + ")";
            return new ModelImageText(text + (isDialogRequired ? license : ""), imageRes);
        }
    }

    /**
     * This order is the contract with the stored preferences. A clicked position is saved directly
     * and later used as an index into the same list to mark the checked item.
     */
    private List<ModelImageText> getListMenu(int tab) {
        List<ModelImageText> list = new ArrayList<>();

        switch (tab) {
            case DATABASE_PERIOD:
                list.add(new ModelImageText(R.drawable.option_remove_icon, R.string.never));
                list.add(new ModelImageText(R.drawable.simple_date, R.string.daily));
                list.add(new ModelImageText(R.drawable.simple_date, R.string.weekly));
                list.add(new ModelImageText(R.drawable.simple_date, R.string.monthly));
                break;

            case DATABASE_SEND_TO:
                list.add(new ModelImageText(R.drawable.cellphone_medium, R.string.device));
                list.add(new ModelImageText(R.drawable.server_medium, R.string.server));
                list.add(new ModelImageText(R.drawable.drive_medium, R.string.drive));
                list.add(new ModelImageText(R.drawable.dropbox_medium, R.string.dropbox));
                break;

            case DATABASE_CONNECTION:
                list.add(new ModelImageText(R.drawable.backups_wifi, R.string.database_backup_connection_01));
                list.add(new ModelImageText(R.drawable.backups_mobile_data, R.string.database_backup_connection_02));
                break;
        }
        return list;
    }

    private void execute(int type, int position) {
        // Positions follow getListOptions: 0 device, 1 server, 2 Drive, 3 Dropbox, 4 e-mail
        // (create only). Any position other than 0 needs a license, otherwise only the license
        // dialog appears.
        if (position != 0 && !purchaseManager.isLicensed()) {
            customDialog.showDialogLicenseRequired();
            return;
        }

        // Built before the branch, even when the chosen option does not use it.
        ServerBackups server = new ServerBackups(context, getParentFragmentManager());

        if (type == BACKUP_CREATE) {
            switch (position) {
                case 4:
                    // With no stored address, sign-in comes first. onGoogleSignInResult then saves
                    // the address and sends the mail.
                    if (email.isEmpty()) signInGoogle();
                    else requestSendMail();
                    break;

                case 3: uploadToDropbox(); break;

                // Drive action 0 uploads; the search branch passes 2 to list backups.
                case 2: drive(0); break;

                case 1:
                    // The buttons stay disabled until the server request ends and
                    // setEnableButtons(true) runs.
                    setEnableButtons(false);
                    server.sendRequest(ServerBackups.UPLOAD_FILE, new ActivityResultListener(this, 0));
                    break;

                case 0:
                    saveBackupOnDevice();
                    break;
            }
        }
        // Not an else, but callers pass only BACKUP_CREATE or BACKUP_SEARCH, so at most one branch
        // runs.
        if (type == BACKUP_SEARCH) {
            switch (position) {
                case 3: getBackupListFromDropbox(); break;

                case 2: drive(2); break;

                case 1:
                    setEnableButtons(false);
                    server.sendRequest(ServerBackups.GET_FILE_LIST, new ActivityResultListener(this, 1));
                    break;

                case 0:
                    SearchBackupsOnDevice search = new SearchBackupsOnDevice(context);
                    // Searches the device for backup files in the background.
                    search.executeOnBackground();
                    break;
            }
        }
    }

    private void showDialogMenuBackups() {
        List<ModelImageText> list = getListMenu(DATABASE_PERIOD);
        // The stored period is used as a list index, so it must be between 0 and 3, or get throws
        // IndexOutOfBoundsException.
        list.get(preferences.getInt("backup_period", PERIOD_DAILY)).setChecked(true);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), list, true);
        listView.setAdapter(adapter);
        // Index 2 marks the period menu; the send-to menu uses 0 and the connection menu uses 1.
        listView.setOnItemClickListener(new MenuItemClickListener(this, list, dialog, 2));
    }

    private void showDialogMenuSend() {
        int sendTo = preferences.getInt("backup_send_to", 0);

        List<ModelImageText> list = getListMenu(DATABASE_SEND_TO);
        // The stored destination is used as an index, so it must be a valid position from 0 to 3.
        list.get(sendTo).setChecked(true);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), list, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this, list, dialog, 0));
    }

    private void showDialogConnection() {
        List<ModelImageText> list = getListMenu(DATABASE_CONNECTION);
        list.get(preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI)).setChecked(true);

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterImageText adapter = new AdapterImageText(context, functions.isTablet(), list, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this, list, dialog, 1));
    }

    /**
     * One dialog serves both create and search; the title and the extra e-mail row depend on type.
     * The dialog is dismissed before execute, so any follow-up dialog opens on its own.
     */
    private void showDialogBackup(int type) {
        Dialog dialogBackup = customDialog.buildDialog(R.layout.dialog_backup, true);
        ListView listView = dialogBackup.findViewById(R.id.listBackups);
        TextView textTitle = dialogBackup.findViewById(R.id.titleDialog);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonClose);

        List<ModelImageText> list = getListOptions(type);
        textTitle.setText(type == BACKUP_CREATE ? R.string.database_backup : R.string.database_search);
        AdapterBackupOption adapter = new AdapterBackupOption(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            dialogBackup.dismiss();
            execute(type, position);
        });
        DialogHelper.setDismissButton(dialogBackup, 5, buttonCancel);
    }

    public static void dismissTestDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void showDialogTest(Dialog dialog) {
        // Test mode is only offered on the third tap on the version text
        if (counter < 3) {
            counter++;
            return;
        }

        if (!new Database(context).isTableEmpty("table_movements")) {
            customDialog.showDialog(R.string.message_attention_20, "", R.layout.dialog_attention);
            return;
        }
        // The details dialog closes only after both checks pass, just before asking for
        // confirmation.
        dialog.dismiss();

        Dialog dialogFill = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonPositive = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText("Activate test mode?");
        buttonPositive.setOnClickListener(new DialogButtonListener(this, dialogFill, 0));
        buttonCancel.setOnClickListener(new DialogDismissListener(dialogFill, 3));
    }

    /**
     * Closes the confirmation and fills the database with test data in the background. The
     * fragment is passed in because the method is static.
     */
    public static void confirmTestMode(FragmentDatabase fragment, Dialog dialog, View view) {
        dialog.dismiss();
        new FillDatabase(fragment.context).executeOnBackground();
    }

    /**
     * Fills a six-row table with row and column counts for each table from Database.getCount, then
     * shows the database version. The version text also leads into the test-mode path through
     * showDialogTest.
     */
    private void showDialogDetails() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_database_details, true);
        LinearLayout layout = dialog.findViewById(R.id.layoutTable);
        // The table background follows the current theme.
        layout.setBackgroundResource(theme.getBackgroundResource());
        customDialog.setHeaderDialog(R.id.database_header_1);
        customDialog.setHeaderDialog(R.id.database_header_2);
        customDialog.setHeaderDialog(R.id.database_header_3);
        customDialog.setCellDialog(R.id.database_name_1);
        customDialog.setCellDialog(R.id.database_name_2);
        customDialog.setCellDialog(R.id.database_name_3);
        customDialog.setCellDialog(R.id.database_name_4);
        customDialog.setCellDialog(R.id.database_name_5);
        customDialog.setCellDialog(R.id.database_name_6);
        TextView row1 = customDialog.setCellDialog(R.id.database_row_1);
        TextView row2 = customDialog.setCellDialog(R.id.database_row_2);
        TextView row3 = customDialog.setCellDialog(R.id.database_row_3);
        TextView row4 = customDialog.setCellDialog(R.id.database_row_4);
        TextView row5 = customDialog.setCellDialog(R.id.database_row_5);
        TextView row6 = customDialog.setCellDialog(R.id.database_row_6);
        TextView col1 = customDialog.setCellDialog(R.id.database_col_1);
        TextView col2 = customDialog.setCellDialog(R.id.database_col_2);
        TextView col3 = customDialog.setCellDialog(R.id.database_col_3);
        TextView col4 = customDialog.setCellDialog(R.id.database_col_4);
        TextView col5 = customDialog.setCellDialog(R.id.database_col_5);
        TextView col6 = customDialog.setCellDialog(R.id.database_col_6);
        row1.setText(getCount("table_movements", "rows"));
        row2.setText(getCount("table_categories", "rows"));
        row3.setText(getCount("table_automatics", "rows"));
        row4.setText(getCount("table_cardviews", "rows"));
        row5.setText(getCount("table_accounts", "rows"));
        row6.setText(getCount("table_budgets", "rows"));
        col1.setText(getCount("table_movements", "cols"));
        col2.setText(getCount("table_categories", "cols"));
        col3.setText(getCount("table_automatics", "cols"));
        col4.setText(getCount("table_cardviews", "cols"));
        col5.setText(getCount("table_accounts", "cols"));
        col6.setText(getCount("table_budgets", "cols"));

        TextView textVersion = customDialog.setTextDialog(R.id.textVersion);
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.database_version)).append(" ");
        builder.append(database.getVersion());
        textVersion.setText(builder.toString());
        // Index 2 links the version text to the test-mode path. The dialog is passed along so it
        // can be closed later.
        textVersion.setOnClickListener(new DialogButtonListener(this, dialog, 2));
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        DialogHelper.setDismissButton(dialog, 6, buttonOk);
    }

    /**
     * Generic attention dialog used when a destination cannot be chosen yet, with the
     * destination's drawable under the title.
     */
    private void showDialogError(int drawable, int title, int message1, int message2) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
        TextView textTitle = customDialog.setTitleDialog(R.id.titleDialog);
        TextView textMessage1 = customDialog.setTextDialog(R.id.textLine1);
        TextView textMessage2 = customDialog.setTextDialog(R.id.textLine2);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        textTitle.setText(title);
        // The drawable goes in the bottom slot, below the title text.
        textTitle.setCompoundDrawablesWithIntrinsicBounds(0 , 0, 0, drawable);
        textMessage1.setText(message1);
        textMessage2.setText(message2);
        DialogHelper.setDismissButton(dialog, 7, buttonOk);
    }

    public static void dismissResetDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissBackupDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissDetailsDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissErrorDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Asks before resetting the database; only the positive button starts the reset.
     */
    private void showDialogReset() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_reset, true);
        customDialog.setTextDialog(R.id.textBody);
        Button buttonPositive = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonNegative = customDialog.setButtonDialog(R.id.buttonCancel);
        buttonPositive.setOnClickListener(new DialogButtonListener(this, dialog, 1));
        DialogHelper.setDismissButton(dialog, 4, buttonNegative);
    }

    /**
     * Starts the reset in the background first, then closes the dialog.
     */
    public static void confirmResetDatabase(FragmentDatabase fragment, Dialog dialog, View view) {
        new ResetDatabase(fragment.context).executeOnBackground();
        dialog.dismiss();
    }

    /**
     * Turns the numeric count into text for the details table.
     */
    private String getCount(String table, String type) {
        return String.valueOf(database.getCount(table, type));
    }

    /**
     * The device is the only option never marked as needing a license. E-mail is added only for
     * tab 0 (create), giving five options there and four for search.
     */
    private List<ModelImageText> getListOptions(int tab) {
        List<ModelImageText> list = new ArrayList<>();
        list.add(add(R.string.device, R.drawable.cellphone_medium, false));
        list.add(add(R.string.server, R.drawable.server_medium, true));
        list.add(add(R.string.drive, R.drawable.drive_medium, true));
        list.add(add(R.string.dropbox, R.drawable.dropbox_medium, true));

        if (tab == 0)
            list.add(add(R.string.email, R.drawable.email_medium, true));
        return list;
    }

    /**
     * Hands the work to the DriveV3 activity through extras. drive_action is always set; for
     * action 0, the upload name and the absolute path of the live database are added.
     */
    private void drive(int action) {
        Intent intent = new Intent(activity, DriveV3.class);
        intent.putExtra("drive_action", action);
        if (action == 0) {
            File file = backupManager.getFileDatabase();
            intent.putExtra("file_drive", BACKUP_NAME);
            intent.putExtra("file_path", file.getAbsolutePath());
            Log.i(TAG, "Save backup on Google Drive...");
        } else Log.i(TAG, "Get file list from Google Drive...");

        context.startActivity(intent);
        // Called right after startActivity so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shows a loading dialog kept in dialogLoading, then signs out of any cached Google account
     * before launching the sign-in intent, so the account picker appears each time. Only the
     * e-mail scope is requested.
     */
    private void signInGoogle() {
        Log.i(TAG, "signInGoogle()");
        dialogLoading = DialogLoading.initGoogle(context);
        dialogLoading.show(getParentFragmentManager(), "");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
        googleSignInClient.signOut().addOnCompleteListener(task -> {
            Intent intent = googleSignInClient.getSignInIntent();
            requestSignInGoogle.launch(intent);
        });
    }

    /**
     * Copies the database to a temporary file and mails it to the stored address. If the file is
     * null, an attention message naming the file appears and nothing is sent. The loading dialog
     * stays open and onSendMailResult replaces its text.
     */
    private void requestSendMail() {
        Log.i(TAG, "requestSendMail()");
        File file = backupManager.createBackupTemp(BACKUP_NAME);
        if (file != null) {
            DialogLoading dialog = DialogLoading.initEmail(context, email);
            dialog.show(getParentFragmentManager(), "");

            RequestMail mail = new RequestMail(context);
            mail.sendMailWithFile(email, file, (result, message) ->
                    onSendMailResult(this, dialog, result, message));
        } else customDialog.showDialog(R.string.message_attention_21, BACKUP_NAME, R.layout.dialog_attention);
    }

    /**
     * createBackupOnDevice returns an array whose first entry is "success" on success. Its third
     * entry is shown in the dialog in either case.
     */
    private void saveBackupOnDevice() {
        String[] result = backupManager.createBackupOnDevice(BACKUP_NAME);
        if (result[0].equals("success"))
            customDialog.showDialog(R.string.message_information_04, result[2], R.layout.dialog_information);
        else customDialog.showDialog(R.string.message_attention_21, result[2], R.layout.dialog_attention);
    }

    /**
     * Static entry points that take the fragment as a parameter, so callbacks outside the class
     * can open its private dialogs.
     */
    public static void onBackupMenuClick(FragmentDatabase fragment, View view) {
        fragment.showDialogMenuBackups();
    }

    public static void onSendMenuClick(FragmentDatabase fragment, View view) {
        fragment.showDialogMenuSend();
    }

    public static void onConnectionClick(FragmentDatabase fragment, View view) {
        fragment.showDialogConnection();
    }

    public static void onBackupSearchClick(FragmentDatabase fragment, View view) {
        fragment.showDialogBackup(BACKUP_SEARCH);
    }

    public static void onBackupCreateClick(FragmentDatabase fragment, View view) {
        fragment.showDialogBackup(BACKUP_CREATE);
    }

    public static void onResetClick(FragmentDatabase fragment, View view) {
        fragment.showDialogReset();
    }

    public static void onGoogleSignInClick(FragmentDatabase fragment, View view) {
        fragment.signInGoogle();
    }

    public static void onDetailsClick(FragmentDatabase fragment, View view) {
        fragment.showDialogDetails();
    }

    /**
     * Passes the details dialog along so test mode can close it.
     */
    public static void onDetailsTestClick(FragmentDatabase fragment, Dialog dialog, View view) {
        fragment.showDialogTest(dialog);
    }

    /**
     * Closes the sign-in loading dialog first; a cancelled or failed result ends there. On
     * success, the address is kept in the field, on the button and in backup_email, and the backup
     * is mailed at once. A null account shows a retry message, and an ApiException is logged and
     * shown in a toast.
     */
    public static void onGoogleSignInResult(FragmentDatabase fragment, ActivityResult result) {
        fragment.dialogLoading.dismiss();
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    fragment.email = account.getEmail();
                    fragment.buttonEmail.setText(fragment.email);
                    fragment.preferences.edit().putString("backup_email", account.getEmail()).apply();
                    fragment.requestSendMail();
                } else {
                    fragment.customDialog.showDialog(R.string.message_error_try_again, fragment.getString(R.string.message_empty_email), R.layout.dialog_attention);
                }
            } catch (ApiException e) {
                Log.e(TAG, "onActivityResult(): " + e.getMessage());
                Toast.makeText(fragment.context, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The position is stored as backup_period and matches the PERIOD_ constants because of the
     * menu order; picking Weekly stores 2, for example. Dates are reset and rows refreshed before
     * the dialog closes.
     */
    public static void onBackupMenuItemSelected(FragmentDatabase fragment, List list, Dialog dialog,
                                                AdapterView<?> adapterView, View view, int position, long id) {
        ModelImageText item = (ModelImageText) list.get(position);
        fragment.spinnerBackup.setText(item.getString());
        fragment.preferences.edit().putInt("backup_period", position).apply();
        fragment.resetBackupDate();
        fragment.updateScreen();
        dialog.dismiss();
    }

    /**
     * The device (position 0) always goes to applyChanges. Other destinations need a license,
     * otherwise only the license dialog appears. The menu closes in every case.
     */
    public static void onSendMenuItemSelected(FragmentDatabase fragment, List list, Dialog dialog,
                                              AdapterView<?> adapterView, View view, int position, long id) {
        ModelImageText item = (ModelImageText) list.get(position);
        if (position == 0) {
            fragment.applyChanges(item.getString(), position);
        }
        else {
            if (fragment.purchaseManager.isLicensed()) fragment.applyChanges(item.getString(), position);
            else fragment.customDialog.showDialogLicenseRequired();
        }
        dialog.dismiss();
    }

    /**
     * Saves the connection choice and resets the dates. updateScreen is not called, because the
     * connection does not affect which rows are shown.
     */
    public static void onConnectionItemSelected(FragmentDatabase fragment, List list, Dialog dialog,
                                                AdapterView<?> adapterView, View view, int position, long id) {
        ModelImageText item = (ModelImageText) list.get(position);
        fragment.spinnerConnection.setText(item.getString());
        fragment.preferences.edit().putInt("backup_connection", position).apply();
        fragment.resetBackupDate();
        dialog.dismiss();
    }

    /**
     * Updates the loading dialog, which is still open. On failure, the retry text is followed by
     * the message from RequestMail.
     */
    public static void onSendMailResult(FragmentDatabase fragment, DialogLoading dialog, Boolean result, String message) {
        if (result) dialog.setMessage(fragment.getString(R.string.message_email_sent));
        else dialog.setMessage(fragment.context.getString(R.string.message_error_try_again) + " " + message);
    }

    /**
     * Re-enables the four action buttons after a server backup request.
     */
    public static void enableButtonsAfterBackup(FragmentDatabase fragment) {
        fragment.setEnableButtons(true);
    }

    /**
     * Re-enables the four action buttons after a server search request.
     */
    public static void enableButtonsAfterSearch(FragmentDatabase fragment) {
        fragment.setEnableButtons(true);
    }
}
