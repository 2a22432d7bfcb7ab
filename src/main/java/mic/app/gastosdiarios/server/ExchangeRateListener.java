/*
 * Serves as both success and error listener for one exchange-rate Volley request, forwarding
 * either outcome to static RequestExchangeRate handlers along with the caller's OnFinished
 * callback.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class ExchangeRateListener implements Response.Listener, Response.ErrorListener {
    public final RequestExchangeRate.OnFinished listener;

    public ExchangeRateListener(RequestExchangeRate.OnFinished onFinished) {
        this.listener = onFinished;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        RequestExchangeRate.handleError(this.listener, volleyError);
    }

    @Override
    public final void onResponse(Object response) {
        // Expects a JSONObject; any other response type fails the cast.
        RequestExchangeRate.handleResponse(this.listener, (JSONObject) response);
    }
}
