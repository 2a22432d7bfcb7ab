/*
 * Presents the export dialog, where the user picks a file format and a destination and then sends
 * the exported data there. A caller builds it with init, passes the data through one of the
 * setFileExcel methods, which forward it to a FileShare, and shows it. onViewCreated wires the
 * clicks through listener classes that call back into the public on methods. The destination
 * index, its label and the format are read from shared preferences in initialize and written back
 * by updateView on every refresh. Sending needs a license or a watched rewarded ad; sendFile then
 * creates the file and dispatches on the index to device, email, Dropbox, Drive or another app.
 */
package mic.app.gastosdiarios.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.ShareClickListener;
import app.listeners.ShareItemClickListener;
import app.listeners.ShareRewardClickListener;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.files.AppChooser;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.google.DriveV3;
import mic.app.gastosdiarios.models.ModelExport;
import mic.app.gastosdiarios.models.ModelImageText;
import mic.app.gastosdiarios.server.RequestMail;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

public class DialogShare extends DialogFragment {

    private static final String TAG = "DIALOG_SHARE";

    /**
     * Drawable id for the current format, set by getResourceFormat or taken from the picked list
     * item.
     */
    private int resourceFormat;
    private int resourceShare;
    /**
     * Destination index: 0 is device, 1 email, 2 Dropbox, 3 Drive, and any other value another
     * app. It is also the position in the list built by showDialogShareList, so that list's order
     * has to match the switches in getResourceShare and sendFile.
     */
    private int shareWay;
    /**
     * Set only in the constructor, to true, and passed to fileShare.setFile on each updateView.
     */
    private final boolean isFileToExport;
    private String format;
    /**
     * Label of the destination, shown in spinnerSendTo and saved together with shareWay.
     */
    private String sendTo;

    /**
     * Null marks an instance the system rebuilt without init, and onCreateView closes such an
     * instance. This context is also cast to Activity to start screens, so init needs an Activity
     * context.
     */
    private Context context;
    private CustomDialog customDialog;
    private DlgAttr dlgAttr;
    private FileShare fileShare;
    private Functions functions;
    private PurchaseManager purchaseManager;
    private SharedPreferences preferences;

    private ImageView imageFormat;
    private ImageView imageShare;
    private TextView spinnerFormat;
    private TextView spinnerSendTo;
    private TextView textFileName;

    public DialogShare() {
        isFileToExport = true;
    }

    public static DialogShare init(Context context) {

        Log.i(TAG, "init()");
        DialogShare dialog = new DialogShare();
        dialog.initialize(context);

        return dialog;
    }

    /**
     * Reads the saved choices, falling back to the device label, index 0 and XLS, then derives the
     * two icons from them; the icon lookups read the fields, so they must come after the reads.
     */
    private void initialize(Context context) {

        this.context = context;

        dlgAttr = new DlgAttr(context);
        customDialog = new CustomDialog(context);
        fileShare = new FileShare(context);
        functions = new Functions(context);
        purchaseManager = new PurchaseManager(context);

        preferences = functions.getSharedPreferences();

        sendTo = preferences.getString("share_send_to", context.getString(R.string.device));
        shareWay = preferences.getInt("share_way", 0);
        format = preferences.getString("share_format", "XLS");

        resourceShare = getResourceShare();
        resourceFormat = getResourceFormat();
    }

    /**
     * Each setFileExcel method hands the exported data to fileShare; the dialog itself keeps none
     * of it.
     */
    public void setFileExcelAgendaDetail1(String today, Cursor cursor) {

        fileShare.setFileExcelAgendaDetail1(today, cursor);
    }

    /**
     * Unlike the other setters, this one refreshes the views at once, so it relies on
     * onViewCreated having set the view fields.
     */
    public void setFileExcelAgendaDetail2(String agenda, List<String[]> rows, List<ModelExport> list) {

        fileShare.setFileExcelAgendaDetail2(agenda, rows, list);
        updateView();
    }

    public void setFileExcelFromMovementList(Cursor cursor, int order, int orderBy) {

        fileShare.setFileExcelFromMovementList(cursor, order, orderBy);
    }

    public void setFileExcelFromReportByDate(String title, String subtitle, int order,List<String[]> rows, List<ModelExport> list) {

        fileShare.setFileExcelFromReportByDate(title, subtitle, order, rows, list);
    }

    public void setFileExcelFromReportByCategory(String title, String subtitle, List<String[]> rows, List<ModelExport> list) {

        fileShare.setFileExcelFromReportByCategory(title, subtitle, rows, list);
    }

    public void setFileExcelFromAgenda(int parentId, int order, List<String[]> rows, List<ModelExport> list) {

        fileShare.setFileExcelFromAgenda(parentId, order, rows, list);
    }

    public void setFileExcelFromTrends(String title, String subtitle, List<String[]> rows, List<ModelExport> list) {

        fileShare.setFileExcelFromTrends(title, subtitle, rows, list);
    }

    /**
     * The format icon and its spinner both open the same format list; likewise both destination
     * views open the share list.
     */
    public void onFormatsClick(View v) {

        showDialogFormats();
    }

    public void onSpinnerFormatClick(View v) {

        showDialogFormats();
    }

    public void onShareWayClick(View v) {

        showDialogShareList();
    }

    public void onSpinnerSendToClick(View v) {

        showDialogShareList();
    }

    public void onDismissClick(View v) {

        dismiss();
    }

    /**
     * A licensed user sends at once. Others get a prompt offering a purchase or a rewarded video,
     * whose result comes back in onRewardResult.
     */
    public void onSendClick(View v) {

        if (purchaseManager.isLicensed())
            sendFile();
        else
            showDialogLicenseRequired();
    }

    /**
     * Callback from RequestMail. On success the loading dialog becomes a closable message; on
     * failure it closes and an attention dialog shows the returned device id.
     */
    private void onMailSent(DialogLoading dialog, Boolean sent, String deviceId) {

        if (sent)
            dialog.setMessage(context.getString(R.string.message_email_sent));
        else {
            dialog.dismiss();
            customDialog.showDialog(R.string.message_error_try_again, deviceId, R.layout.dialog_attention);
        }
    }

    /**
     * Handles a pick in the format list: the item's text becomes the format and its image the
     * format icon, and updateView then shows and saves them.
     */
    public void onFormatItemClick(List<ModelImageText> list, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {

        ModelImageText item = list.get(position);

        format = item.getText();
        resourceFormat = item.getResource();

        updateView();

        dialog.dismiss();
    }

    /**
     * Dismisses the license prompt and opens the purchase screen with a slide in animation; the
     * cast requires context to be an Activity.
     */
    private void onLicenseBuyClick(Dialog dialog, View v) {

        Activity activity = (Activity) context;
        Intent intent = new Intent(context, ActivityLicensePurchase.class);

        dialog.dismiss();
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Closes the prompt before showing the ad. The outcome arrives at onRewardResult through the
     * callback given to RewardedManager.
     */
    public static void onWatchVideoClick(Dialog dialog, RewardedManager rewardedManager, View v) {

        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }

    private static void hideDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * A seen ad allows one send without a license; otherwise an information dialog is shown
     * instead.
     */
    private void onRewardResult(boolean rewardSeen) {

        if (rewardSeen)
            sendFile();
        else
            customDialog.showDialog(R.string.rewarded_not_seen_2, "", R.layout.dialog_information);
    }

    /**
     * The clicked position becomes shareWay directly. For example, the third item, Dropbox, gives
     * position 2, so sendFile later uploads to Dropbox.
     */
    public void onShareListItemClick(List<ModelImageText> list, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {

        ModelImageText item = list.get(position);

        shareWay = position;
        sendTo = item.getText();
        resourceShare = item.getResource();

        updateView();

        dialog.dismiss();
    }

    /**
     * Maps the format name to its icon, and an unknown name gives 0. Only XLS and CSV can be
     * picked in showDialogFormats, but saved SQLITE or STRING values still get their icons.
     */
    private int getResourceFormat() {

        if (format.equals("XLS"))
            return R.drawable.file_xls;
        else if (format.equals("CSV"))
            return R.drawable.file_csv;
        else if (format.equals("SQLITE"))
            return R.drawable.database;
        else if (format.equals("STRING"))
            return R.drawable.file_string;

        return 0;
    }

    /**
     * Uses the same index scheme as sendFile; a saved index above 3 shows the question icon, which
     * matches the last entry in the share list.
     */
    private int getResourceShare() {

        switch (shareWay) {
            case 0:
                return R.drawable.cellphone;
            case 1:
                return R.drawable.email_big;
            case 2:
                return R.drawable.dropbox;
            case 3:
                return R.drawable.drive;
            default:
                return R.drawable.icon_question;
        }
    }

    //Email
    private void requestSendMail() {

        dismiss();
        String email = purchaseManager.getUserEmail();
        DialogLoading dialogLoading = DialogLoading.initEmail(context, email);

        dialogLoading.show(getParentFragmentManager(), "");

        new RequestMail(context)
                .sendMailWithFile(email, fileShare.getFileTemporary(), (sent, deviceId) -> onMailSent(dialogLoading, sent, deviceId));
    }

    private void saveChanges() {

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("share_send_to", sendTo);
        editor.putInt("share_way", shareWay);
        editor.putString("share_format", format);
        // apply writes in the background, so saving on every refresh does not block the UI.
        editor.apply();
    }

    private void sendFile() {

        // The file is created before the dispatch, so every branch below works from the file just
        // built.
        fileShare.createFile();

        switch (shareWay) {
            case 0:
                // Device: the file is saved locally and the dialog closes, with no further step.
                fileShare.saveTempFile();
                dismiss();
                break;
            case 1:
                requestSendMail();
                break;
            case 2:
                uploadToDropbox();
                break;
            case 3:
                uploadToDrive();
                break;
            default:
                uploadToOtherApp();
        }
    }

    private void showDialogFormats() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<ModelImageText> list = new ArrayList<>();

        list.add(new ModelImageText("XLS", R.drawable.file_xls));
        list.add(new ModelImageText("CSV", R.drawable.file_csv));

        ListView listView = dialog.findViewById(R.id.listView);
        AdapterImageText adapterImageText = new AdapterImageText(context, functions.isTablet(), list, false);
        listView.setAdapter(adapterImageText);
        // The listener gets 0 here and 1 for the destination list, the only thing that tells the
        // two lists apart.
        listView.setOnItemClickListener(new ShareItemClickListener(this, list, dialog, 0));
    }

    /**
     * Builds the license prompt. The watch video text starts disabled with a progress string while
     * RewardedManager requests an ad; the ad manager receives that text view and the benefits text
     * colour.
     */
    private void showDialogLicenseRequired() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_require, false);
        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);

        TextView textBenefits = customDialog.setTextAccent(R.id.textBenefits);
        TextView textWatchVideo = customDialog.setTextDialog(R.id.textWatchVideo);
        textWatchVideo.setText(R.string.message_progress_07);
        textWatchVideo.setEnabled(false);

        RewardedManager rewardedManager = new RewardedManager(context, this::onRewardResult);
        rewardedManager.requestRewardedAd(R.string.id_admob_rewarded_export_file, textWatchVideo, textBenefits.getCurrentTextColor());

        textBenefits.setOnClickListener(v -> onLicenseBuyClick(dialog, v));
        textWatchVideo.setOnClickListener(new ShareRewardClickListener(dialog, rewardedManager, 0));

        View buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> hideDialog(dialog, v));
    }

    private void showDialogShareList() {

        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ArrayList<ModelImageText> list = new ArrayList<>();
        // The entry order sets the shareWay codes: device 0, email 1, Dropbox 2, Drive 3, others
        // 4.
        list.add(new ModelImageText(context.getString(R.string.device), R.drawable.cellphone_medium));
        list.add(new ModelImageText(context.getString(R.string.email), R.drawable.email_medium));
        list.add(new ModelImageText(context.getString(R.string.dropbox), R.drawable.dropbox_medium));
        list.add(new ModelImageText(context.getString(R.string.drive), R.drawable.drive_medium));
        list.add(new ModelImageText(context.getString(R.string.others), R.drawable.question_medium));

        ListView listView = dialog.findViewById(R.id.listView);
        AdapterImageText adapterImageText = new AdapterImageText(context, functions.isTablet(), list, false);
        listView.setAdapter(adapterImageText);
        listView.setOnItemClickListener(new ShareItemClickListener(this, list, dialog, 1));
    }

    /**
     * Refreshes the file name for the current format, both labels and both icons, then saves the
     * choices, so a pick persists even if nothing is sent. It needs the view fields set in
     * onViewCreated.
     */
    private void updateView() {

        fileShare.setFile(isFileToExport);

        textFileName.setText(fileShare.getFileName(format));
        spinnerFormat.setText(format);

        imageFormat.setImageResource(resourceFormat);
        imageShare.setImageResource(resourceShare);

        spinnerSendTo.setText(sendTo);

        saveChanges();
    }

    /**
     * Closes this dialog and hands the temporary file's name and absolute path, with drive action
     * 0, to the DriveV3 screen.
     */
    private void uploadToDrive() {

        dismiss();
        File file = fileShare.getFileTemporary();

        Activity activity = (Activity) context;
        Intent intent = new Intent(context, DriveV3.class);
        intent.putExtra("file_drive", file.getName());
        intent.putExtra("file_path", file.getAbsolutePath());
        intent.putExtra("drive_action", 0);

        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void uploadToDropbox() {

        dismiss();
        File file = fileShare.getFileTemporary();

        DropboxV2 dropboxV2 = new DropboxV2(context);
        dropboxV2.startUploadFile(file);
    }

    /**
     * Closes this dialog and passes the temporary file to AppChooser, which is reached for any
     * index above 3.
     */
    private void uploadToOtherApp() {

        dismiss();
        File file = fileShare.getFileTemporary();
        new AppChooser(context).open(file);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rebuilt by the system with the bare constructor after the process died: what it was
        // opened with is gone, so it closes before it has a view.
        if (context == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_share, container);
        try {
            dlgAttr.setAttributes(getDialog());
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): ", e);
        }

        // Keeps this instance across configuration changes, so the choices and helpers set by init
        // survive a rotation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Theme styles the labels, spinners and buttons and returns the views it styles, which
        // then become the click targets.
        Theme theme = new Theme(context, view);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);
        theme.setTextView(R.id.text3);

        textFileName = view.findViewById(R.id.textFileName);
        spinnerSendTo = theme.setSpinner(R.id.spinnerSendTo);
        spinnerFormat = theme.setSpinner(R.id.spinnerFormat);

        imageFormat = view.findViewById(R.id.imageFile);
        imageShare = view.findViewById(R.id.imageShare);

        // Each view gets its own code, 0 to 5, when wrapped in a ShareClickListener.
        imageFormat.setOnClickListener(new ShareClickListener(this, 0));
        spinnerFormat.setOnClickListener(new ShareClickListener(this, 1));
        imageShare.setOnClickListener(new ShareClickListener(this, 2));
        spinnerSendTo.setOnClickListener(new ShareClickListener(this, 3));

        // Runs once every field that updateView touches has been assigned above.
        updateView();

        View buttonSend = theme.setButton(R.id.buttonSend);
        View buttonCancel = theme.setButton(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new ShareClickListener(this, 4));
        buttonSend.setOnClickListener(new ShareClickListener(this, 5));
    }
}
