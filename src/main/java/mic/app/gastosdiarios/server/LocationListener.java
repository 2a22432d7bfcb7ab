/*
 * Acts as both success and error listener for a location Volley request, forwarding the JSONObject
 * response or the VolleyError to static RequestLocationV2 handlers with the stored OnFinished
 * callback.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class LocationListener implements Response.Listener, Response.ErrorListener {
    public final RequestLocationV2.OnFinished listener;

    public LocationListener(RequestLocationV2.OnFinished onFinished) {
        this.listener = onFinished;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestLocationV2.handleError(this.listener, volleyError);
    }

    @Override
    public final void onResponse(Object response) {
        RequestLocationV2.handleResponse(this.listener, (JSONObject) response);
    }
}
