package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The licence state kept in the app's preferences. Only a real answer (the licence server or a
 * verified purchase) turns it on.
 */
public class PurchaseManager {

    private static final String TAG = "PURCHASE_MANAGER";

    private final Context context;
    private final SharedPreferences preferences;

    public interface OnFinishedListener {
        void finish(boolean success, String message);
    }

    public PurchaseManager(Context context) {
        this.context = context;
        this.preferences = new Functions(context).getSharedPreferences();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isLicensed() {
        return preferences.getBoolean("license", false);
    }

    public void setLicense(boolean license) {
        putBoolean("license", license);
    }

    public void setInAppLicense(boolean license) {
        putBoolean("in_app_license", license);
    }

    public void setApkLicense(boolean license) {
        putBoolean("apk_license", license);
    }

    public void setBuyLicenseOnce(boolean bought) {
        putBoolean("buy_license_once", bought);
    }

    public void setSavedOnServer(boolean saved) {
        putBoolean("saved_on_server", saved);
    }

    public String getOrderId() {
        return preferences.getString("order_id", "");
    }

    public void setOrderId(String orderId) {
        putString("order_id", orderId);
    }

    // "1" is Google Play.
    public void setStore(String store) {
        putString("store", store);
    }

    public String getUserEmail() {
        return preferences.getString("user_email", "");
    }

    public void setUserEmail(String email) {
        putString("user_email", email);
    }
}
