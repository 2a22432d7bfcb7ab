package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios.dialogs.DlgAttr;

/**
 * Builds the app's dialogs from a layout and themes the views looked up in the last dialog built.
 */
public class CustomDialog {

    private final Context context;
    private Dialog dialog;
    /**
     * Set only by buildDialog, so every set* method except the ListView and header ones throws
     * NullPointerException before the first build.
     */
    private Theme theme;

    public CustomDialog(Context context) {
        this.context = context;
    }

    private int getColor(int resource) {
        return ContextCompat.getColor(context, resource);
    }

    /**
     * Shows the dialog at once; the set* methods below look up views in it.
     */
    public Dialog buildDialog(int layout, boolean cancelable) {
        // Each build replaces dialog and theme, so later lookups and the CustomDialogClickListener
        // handlers act on the newest dialog only.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        new DlgAttr(context).setAttributes(dialog);
        // Views are looked up under this dialog's decor view, not the activity's.
        theme = new Theme(context, dialog.getWindow().getDecorView());
        return dialog;
    }

    public TextView setTitleDialog(int id) {
        return theme.setTitleDialog(id);
    }

    public TextView setTextDialog(int id) {
        return theme.setTextView(id);
    }

    public TextView setTextAccent(int id) {
        // Same accent colour as a title.
        return theme.setTitleDialog(id);
    }

    public Button setButtonDialog(int id) {
        return theme.setButton(id);
    }

    public ListView setListViewDialog(int id) {
        // Not themed, and null when the layout has no view with this id.
        return dialog.findViewById(id);
    }

    public ListView setListViewDialog(int id, int dividerHeight) {
        ListView listView = setListViewDialog(id);
        listView.setDividerHeight(dividerHeight);
        return listView;
    }

    // Header cell of a table: light text on the primary colour.
    public void setHeaderDialog(int id) {
        TextView textView = dialog.findViewById(id);
        textView.setBackgroundColor(getColor(R.color.colorPrimary));
        textView.setTextColor(getColor(R.color.colorHeaderText));
    }

    public TextView setCellDialog(int id) {
        TextView textView = theme.setTextView(id);
        textView.setBackgroundColor(getColor(R.color.colorCard));
        return textView;
    }

    /**
     * A message (string resource) and a detail line in dialog_attention or dialog_information.
     */
    public void showDialog(int message, String detail, int layout) {
        Dialog dialogMessage = buildDialog(layout, false);
        setTextDialog(R.id.textLine1).setText(message);
        setTextDialog(R.id.textLine2).setText(detail);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        // Bound to dialogMessage itself, so it closes this dialog even if another is built before
        // the click.
        buttonOk.setOnClickListener(new CustomDialogActionListener(this, dialogMessage, 0));
    }

    /**
     * Tells that the chosen option needs a licence; the benefits link opens the licence screen.
     */
    public void showDialogLicenseRequired() {
        buildDialog(R.layout.dialog_license_require, false);
        // The return values are unused: these calls only give the two lines the text colour.
        setTextDialog(R.id.textMessage1);
        setTextDialog(R.id.textMessage2);
        TextView textBenefits = setTextAccent(R.id.textBenefits);
        // No rewarded video is offered from here.
        dialog.findViewById(R.id.textWatchVideo).setVisibility(View.GONE);
        Button buttonClose = setButtonDialog(R.id.buttonClose);

        textBenefits.setOnClickListener(new CustomDialogClickListener(this, 0));
        buttonClose.setOnClickListener(new CustomDialogClickListener(this, 1));
    }

    /*
     * Click handlers, reached through CustomDialogClickListener (last dialog built) and
     * CustomDialogActionListener (the dialog it was given).
     */
    public static void onFirstButtonClick(CustomDialog customDialog, View view) {
        // The context is the Activity the dialog belongs to.
        Activity activity = (Activity) customDialog.context;
        // Closes the last dialog built, which is the licence dialog only if no other was built
        // since.
        customDialog.dialog.dismiss();
        Intent intent = new Intent(activity, ActivityLicensePurchase.class);
        activity.startActivity(intent);
        // Must follow startActivity: bottom_in animates the licence screen in and fade_out
        // animates this one out.
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    public static void onSecondButtonClick(CustomDialog customDialog, View view) {
        customDialog.dialog.dismiss();
    }

    public static void onThirdButtonClick(CustomDialog customDialog, View view) {
        customDialog.dialog.dismiss();
    }

    public static void onFirstDialogButtonClick(CustomDialog customDialog, Dialog dialog, View view) {
        // customDialog and view are unused, and only the given dialog is closed.
        dialog.dismiss();
    }

    public static void onSecondDialogButtonClick(CustomDialog customDialog, Dialog dialog, View view) {
        dialog.dismiss();
    }
}
