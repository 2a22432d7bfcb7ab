/*
 * Shares a file through an email-style send intent. It wraps the file in a content URI from the
 * app's FileProvider and builds a chooser around the send intent. It then grants read and write
 * access on that URI to each package resolved for the chooser, and starts the chooser. If no
 * activity can handle it, the error is only logged.
 */
package mic.app.gastosdiarios.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import mic.app.gastosdiarios.R;

public class AppChooser {

    private final static String TAG = "APP_CHOOSER";
    private final Context context;

    public AppChooser(final Context context) {
        this.context = context;
    }

    public void open(final File pdf) {
        // The authority must match the provider declared for the app, and the file must sit under
        // one of that provider's configured paths, otherwise getUriForFile throws
        // IllegalArgumentException.
        final Uri uri = FileProvider.getUriForFile(context,
                "mic.app.gastosdiarios.provider", pdf);
        final String subject = context.getString(R.string.app_name) + " -> " + pdf.getName();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        final Intent intentChooser = Intent.createChooser(intent, context.getString(R.string.choose_option));
        final List<ResolveInfo> listApps = context.getPackageManager()
                .queryIntentActivities (intentChooser,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // The receiving app is picked by the user at run time, so every resolved package is
        // granted access to the URI before the chooser opens.
        for (ResolveInfo resolveInfo : listApps) {
            final String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            // When no activity matches, the failure is only logged and nothing is shown to the
            // user.
            context.startActivity(intentChooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

}
