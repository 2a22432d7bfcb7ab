/*
 * Receives a successful Volley response and hands it, cast to JSONObject, to a static
 * RequestBackups handler together with the RequestBackups instance and OnFinished listener
 * captured at construction. The code picks the request kind, using the same numbering as
 * BackupErrorListener for codes 0 to 4.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

public final class BackupResponseListener implements Response.Listener {
    public final int code;
    public final RequestBackups backups;
    public final Services.OnFinished listener;

    public BackupResponseListener(RequestBackups backups, Services.OnFinished listener, int code) {
        this.code = code;
        this.backups = backups;
        this.listener = listener;
    }

    @Override
    public final void onResponse(Object object) {
        // Any code above 3 is handled as a send-tables response.
        switch (this.code) {
            case 0:
                // The cast throws ClassCastException if the request delivers anything other than a
                // JSONObject.
                RequestBackups.handleInsertResponse(this.backups, this.listener, (JSONObject) object);
                return;
            case 1:
                RequestBackups.handleInsertUserResponse(this.backups, this.listener, (JSONObject) object);
                return;
            case 2:
                RequestBackups.handleDeleteAllResponse(this.backups, this.listener, (JSONObject) object);
                return;
            case 3:
                RequestBackups.handleSearchUserResponse(this.backups, this.listener, (JSONObject) object);
                return;
            default:
                RequestBackups.handleSendTablesResponse(this.backups, this.listener, (JSONObject) object);
                return;
        }
    }
}
