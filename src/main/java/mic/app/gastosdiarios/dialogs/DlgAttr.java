package mic.app.gastosdiarios.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import mic.app.gastosdiarios.utils.Functions;

/**
 * Window attributes shared by the app's dialogs: most of the screen width on phones, less on
 * tablets, and the height of the content.
 */
public class DlgAttr {

    private final Context context;

    public DlgAttr(Context context) {
        this.context = context;
    }

    public void setAttributes(Dialog dialog) {
        // Callers wrap this in a catch, so a missing dialog or window only leaves the default
        // size.
        Window window = dialog.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080-pixel-wide phone gives 972 pixels, and a 1600-pixel tablet gives 960.
        double share = new Functions(context).isTablet() ? 0.6 : 0.9;

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (metrics.widthPixels * share);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
