/*
 * Routes a Volley error to one of seven static handlers on RequestBackups or RequestMail. The
 * integer code fixed at construction picks the handler, so one class serves every backup and mail
 * request.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class BackupErrorListener implements Response.ErrorListener {
    public final int code;
    public final Services.OnFinished listener;

    public BackupErrorListener(Services.OnFinished listener, int code) {
        this.code = code;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Codes 0 to 4 go to RequestBackups handlers and 5 to the mail error handler; any other
        // value, such as 6 or -1, falls to the password-mail handler.
        switch (this.code) {
            case 0:
                RequestBackups.handleInsertError(this.listener, volleyError);
                return;
            case 1:
                RequestBackups.handleInsertUserError(this.listener, volleyError);
                return;
            case 2:
                RequestBackups.handleDeleteAllError(this.listener, volleyError);
                return;
            case 3:
                RequestBackups.handleSearchUserError(this.listener, volleyError);
                return;
            case 4:
                RequestBackups.handleSendTablesError(this.listener, volleyError);
                return;
            case 5:
                RequestMail.onMailError(this.listener, volleyError);
                return;
            default:
                RequestMail.onPasswordError(this.listener, volleyError);
                return;
        }
    }
}
