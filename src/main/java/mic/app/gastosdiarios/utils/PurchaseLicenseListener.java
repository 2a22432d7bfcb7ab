/*
 * Takes the success flag and result string from a RequestLicense callback. It hands them, with the
 * stored PurchaseManager and its OnFinishedListener, to one of two static PurchaseManager result
 * handlers.
 */
package mic.app.gastosdiarios.utils;

import mic.app.gastosdiarios.server.RequestLicense;

// Forwards a license result to the PurchaseManager handler chosen by action.
public final class PurchaseLicenseListener implements RequestLicense.OnFinishedListener {

    public final int action;

    public final PurchaseManager purchaseManager;
    /**
     * Passed through untouched to the chosen handler, so the PurchaseManager code decides whether
     * and how this listener is notified.
     */
    public final PurchaseManager.OnFinishedListener listener;

    public PurchaseLicenseListener(final PurchaseManager purchaseManager,
                            final PurchaseManager.OnFinishedListener listener,
                            final int action) {
        this.action = action;
        this.purchaseManager = purchaseManager;
        this.listener = listener;
    }

    @Override
    public final void finish(boolean success,
                             String result) {

        // Action 0 runs onFirstLicenseResult; any other value runs onSecondLicenseResult. Both get
        // the same four arguments.
        switch (action) {
        case 0:
            PurchaseManager.onFirstLicenseResult(
                purchaseManager,
                listener,
                success,
                result
            );
            break;
        default:
            PurchaseManager.onSecondLicenseResult(
                purchaseManager,
                listener,
                success,
                result
            );
        }
    }
}
