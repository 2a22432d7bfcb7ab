/*
 * Shows a progress dialog with a title, an icon, an optional email line and a message, which the
 * caller later turns into a closable result. The static factories create the fragment and store
 * the texts and images in fields through initialize. onCreateView inflates the layout and applies
 * the window attributes, and onViewCreated then binds the stored values to the views. setMessage
 * swaps the spinner for a final message and reveals the Close button; it relies on onViewCreated
 * having run, since the view fields stay null until then.
 */
package mic.app.gastosdiarios.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import mic.app.gastosdiarios.R;

public class DialogLoading extends DialogFragment {

    private static final String TAG = "DIALOG_LOADING";
    /**
     * Window attribute helper, built in initialize. A null value also marks an instance the system
     * rebuilt without a factory, which onCreateView checks for.
     */
    private DlgAttr dlgAttr;

    private ProgressBar progressBar;
    private TextView textMessage;
    private Button buttonClose;

    /**
     * Shown under the title. An empty string hides that line, and initGoogle passes one. Null
     * would fail at the isEmpty call in onViewCreated.
     */
    private String email;
    /**
     * Android resource ids that onViewCreated passes to setImageResource and setText.
     */
    private int resourceIcon;
    private int resourceMessage;
    private int resourceTitle;

    public DialogLoading() {
    }

    /**
     * Every factory goes through initialize, so fields are set before the fragment is shown; the
     * system's rebuild with the bare constructor leaves them unset, and onCreateView closes it.
     */
    public static DialogLoading init(Context context, String email, int title, int message, int icon) {

        Log.i(TAG, "init()");

        DialogLoading dialog = new DialogLoading();
        dialog.initialize(context, email, title, message, icon);

        return dialog;
    }

    public static DialogLoading initEmail(Context context, String email) {

        Log.i(TAG, "initEmail()");

        DialogLoading dialog = new DialogLoading();
        dialog.initialize(
                context, email,
                R.string.email, R.string.message_email_sending, R.drawable.email_big);

        return dialog;
    }

    /**
     * Passes an empty email, so the email line is hidden. It shows the same message string as
     * initServer.
     */
    public static DialogLoading initGoogle(Context context) {

        Log.i(TAG, "initGoogle()");

        DialogLoading dialog = new DialogLoading();
        dialog.initialize(
                context, "",
                R.string.email, R.string.message_progress_07, R.drawable.googleg_standard_color_18);

        return dialog;
    }

    public static DialogLoading initServer(Context context, String email) {

        Log.i(TAG, "initServer()");

        DialogLoading dialog = new DialogLoading();
        dialog.initialize(
                context, email,
                R.string.server, R.string.message_progress_07, R.drawable.server);

        return dialog;
    }

    private void initialize(Context context, String email, int title, int message, int icon) {

        dlgAttr = new DlgAttr(context);
        this.email = email;
        this.resourceTitle = title;
        this.resourceIcon = icon;
        this.resourceMessage = message;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Rebuilt by the system with the bare constructor after the process died: what it was
        // opened with is gone, so it closes before it has a view.
        if (dlgAttr == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.dialog_loading, container);
        try {
            // A failure while applying the window attributes is only logged, so the dialog still
            // shows.
            dlgAttr.setAttributes(getDialog());
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): ", e);
        }

        // Keeps this instance across configuration changes, so the fields set by the factory
        // survive a rotation; a process death still loses them, which the check above handles.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated()");

        ImageView iconLogo = view.findViewById(R.id.iconLogo);
        TextView textTitle = view.findViewById(R.id.textTitle);
        TextView textEmail = view.findViewById(R.id.textEmail);
        progressBar = view.findViewById(R.id.progressBar);
        textMessage = view.findViewById(R.id.textMessage);
        buttonClose = view.findViewById(R.id.buttonClose);

        // Close starts hidden, so this button cannot close the dialog until setMessage reports an
        // outcome.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(this::onCloseClick);

        if (email.isEmpty())
            textEmail.setVisibility(View.INVISIBLE);
        else
            textEmail.setText(email);

        textTitle.setText(resourceTitle);
        iconLogo.setImageResource(resourceIcon);
        textMessage.setText(resourceMessage);
    }

    /**
     * Ends the wait: it replaces the progress text with the given result, shows Close and removes
     * the spinner.
     */
    public void setMessage(String message) {

        textMessage.setText(message);
        buttonClose.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
