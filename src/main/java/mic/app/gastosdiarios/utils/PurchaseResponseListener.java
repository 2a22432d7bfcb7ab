/*
 * One object serves as both the Play Billing purchases-query callback and a RequestLicense
 * completion callback. Each callback goes to a separate static PurchaseManager handler together
 * with the stored manager.
 */
package mic.app.gastosdiarios.utils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

import mic.app.gastosdiarios.server.RequestLicense;

public final class PurchaseResponseListener implements PurchasesResponseListener, RequestLicense.OnFinishedListener {

    public final PurchaseManager purchaseManager;

    public PurchaseResponseListener(final PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        PurchaseManager.onPurchasesQueried(purchaseManager, billingResult, purchases);
    }

    /**
     * Unlike PurchaseLicenseListener, this form has no action index and no downstream listener.
     * The result string goes to onLicenseResult as the period.
     */
    @Override
    public final void finish(boolean success,
                             String period) {
        PurchaseManager.onLicenseResult(purchaseManager, success, period);
    }
}
