/*
 * Dispatches a successful license response, cast to JSONObject, to one of three static
 * RequestLicense handlers selected by the stored code, passing the RequestLicense instance and
 * callback captured at construction.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;

import org.json.JSONObject;

public final class LicenseResponseListener implements Response.Listener {
    public final int code;
    public final RequestLicense license;
    public final RequestLicense.OnFinishedListener listener;

    public LicenseResponseListener(RequestLicense requestLicense, RequestLicense.OnFinishedListener onFinishedListener, int code) {
        this.code = code;
        this.license = requestLicense;
        this.listener = onFinishedListener;
    }

    @Override
    public final void onResponse(Object obj) {
        // Code 0 is insert and 1 is refund; any other value is handled as a search response.
        switch (this.code) {
            case 0:
                RequestLicense.handleInsertResponse(this.license, this.listener, (JSONObject) obj);
                return;
            case 1:
                RequestLicense.handleRefundResponse(this.license, this.listener, (JSONObject) obj);
                return;
            default:
                RequestLicense.handleSearchResponse(this.license, this.listener, (JSONObject) obj);
                return;
        }
    }
}
