/*
 * Keeps licence flags, order id, store and user e-mail in the preferences file from Functions, and
 * checks the licence against Google Play Billing and the licence server. verifyLicense stores the
 * caller's listener and connects the billing client; the connection result picks either a Play
 * purchase query or a server search. The static callbacks end the chain by reporting the stored
 * licence flag, not the request's own success, to that listener. They read the listener from the
 * manager, so verifyLicense must run first on the same instance.
 */
package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

import mic.app.gastosdiarios.server.RequestLicense;

/**
 * The licence state kept in the app's preferences. Only a real answer (the licence server or a
 * verified purchase) turns it on.
 */
public class PurchaseManager {

    private static final String TAG = "PURCHASE_MANAGER";
    /**
     * Product id that onPurchasesQueried matches Play purchases against.
     */
    private static final String PRODUCT_LICENSE = "daily_expenses_license";

    private final Context context;
    private final SharedPreferences preferences;
    private BillingClient billingClient;
    /**
     * Set by verifyLicense and read by the static callbacks; a later verifyLicense call replaces
     * it.
     */
    private OnFinishedListener onFinishedListener;

    public interface OnFinishedListener {
        void finish(boolean success, String message);
    }

    public PurchaseManager(Context context) {
        this.context = context;
        this.preferences = new Functions(context).getSharedPreferences();
    }

    private void putBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isLicensed sees a new value right after setLicense.
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isLicensed() {
        // False until something stores "license"; this is the flag every result callback reports.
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

    /*
     * Verification: the purchases Google Play holds first, then the licence server. Each answer
     * reaches the listener with the stored licence.
     */
    public void verifyLicense(OnFinishedListener listener) {
        onFinishedListener = listener;
        // A new client is built on every call; purchase updates arriving through this listener are
        // only logged, not stored.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) ->
                        Log.i(TAG, "onPurchasesUpdated(): " + billingResult.getResponseCode()))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished(): " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    // Only one-time (INAPP) products are queried, not subscriptions.
                    billingClient.queryPurchasesAsync(params, new PurchaseResponseListener(PurchaseManager.this));
                } else {
                    // No store to ask: the licence server answers for the signed-in e-mail
                    new RequestLicense(context).search(getUserEmail(), new PurchaseResponseListener(PurchaseManager.this));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged: no reconnect is tried and the listener is not called from here.
                Log.i(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    // A paid licence on Google Play is stored and recorded on the licence server; none asks the server.
    public static void onPurchasesQueried(PurchaseManager manager, BillingResult billingResult, List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesQueried(): " + billingResult.getResponseCode());
        RequestLicense requestLicense = new RequestLicense(manager.context);
        // The loop stops at the first purchased licence product; a purchase still in PENDING state
        // does not match and falls through to the server search.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(PRODUCT_LICENSE)) {
                manager.setLicense(true);
                manager.setInAppLicense(true);
                manager.setOrderId(purchase.getOrderId());
                // The order id and purchase token go to the server with the stored e-mail, which
                // is empty when none was saved.
                requestLicense.insert(manager.getUserEmail(), purchase.getOrderId(), purchase.getPurchaseToken(),
                        new PurchaseLicenseListener(manager, manager.onFinishedListener, 0));
                return;
            }
        }
        // Reached when no purchase matches, including when the list is empty.
        requestLicense.search(manager.getUserEmail(), new PurchaseLicenseListener(manager, manager.onFinishedListener, 1));
    }

    // Answer to recording the Play purchase on the licence server
    public static void onFirstLicenseResult(PurchaseManager manager, OnFinishedListener listener, boolean success, String message) {
        // saved_on_server records whether the insert succeeded, but the listener still gets
        // isLicensed(); that is true when this follows onPurchasesQueried storing the licence,
        // even if the insert failed.
        manager.setSavedOnServer(success);
        listener.finish(manager.isLicensed(), message);
    }

    // Answer to the licence search; RequestLicense has already stored what the server found
    public static void onSecondLicenseResult(PurchaseManager manager, OnFinishedListener listener, boolean success, String message) {
        Log.i(TAG, "onSecondLicenseResult(): " + success + ", " + message);
        // success is only logged; the reported flag is whatever is stored under "license".
        listener.finish(manager.isLicensed(), message);
    }

    // Licence search made without the store
    public static void onLicenseResult(PurchaseManager manager, boolean success, String message) {
        // Uses the listener stored by verifyLicense.
        onSecondLicenseResult(manager, manager.onFinishedListener, success, message);
    }
}
