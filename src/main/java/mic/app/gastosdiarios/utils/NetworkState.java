/*
 * Reads the capabilities of the system's current default network and reports whether it runs over
 * Wi-Fi, over cellular data, or either.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * What the active network is: Wi-Fi or mobile data.
 */
public class NetworkState {

    private final ConnectivityManager manager;

    public NetworkState(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Null when there is no active network.
    private NetworkCapabilities getCapabilities() {
        return manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    public boolean isWiFiAvailable() {
        NetworkCapabilities capabilities = getCapabilities();
        // Only the active network is checked, so a Wi-Fi network that exists but is not the
        // default reports false.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    // Mobile data.
    public boolean isNetworkAvailable() {
        NetworkCapabilities capabilities = getCapabilities();
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public boolean isOnline() {
        // Other transports, such as Ethernet, count as offline here.
        return isWiFiAvailable() || isNetworkAvailable();
    }
}
