/*
 * Sends a Volley error from a license request to a static RequestLicense handler chosen by the
 * code stored at construction, together with the caller's OnFinishedListener.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class LicenseErrorListener implements Response.ErrorListener {
    public final int code;
    public final RequestLicense.OnFinishedListener listener;

    public LicenseErrorListener(RequestLicense.OnFinishedListener onFinishedListener, int code) {
        this.code = code;
        this.listener = onFinishedListener;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // Only code 0 is an insert error; any other code, including 1, is treated as a search
        // error.
        switch (this.code) {
            case 0:
                RequestLicense.handleInsertError(this.listener, volleyError);
                return;
            default:
                RequestLicense.handleSearchError(this.listener, volleyError);
                return;
        }
    }
}
