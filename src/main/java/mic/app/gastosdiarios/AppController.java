package mic.app.gastosdiarios;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application class: holds the one Volley queue that every server request goes through.
 */
public class AppController extends Application {

    private static final String TAG = "APP_CONTROLLER";
    /**
     * Set in onCreate, so null until the Application has been created.
     */
    private static AppController instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    // The queue is created on the first request.
    private RequestQueue getRequestQueue() {
        // Built from the application context, so the queue is not tied to any activity's lifetime.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        Log.i(TAG, "addToRequestQueue(): " + request.getUrl());
        getRequestQueue().add(request);
    }
}
