/*
 * Sells and restores a one-time app license through Google Play Billing, with Google Sign-In
 * supplying the buyer's email. On creation the activity connects to Play and queries the single
 * license product into productDetailsLicense; a purchase tap then either signs in first (when no
 * email is stored) or launches the billing flow. Play reports back in onPurchasesUpdated, where
 * purchased items are acknowledged, stored locally through PurchaseManager and then sent to the
 * license server. A restore tap signs in and asks the server to search by email, falling back to
 * checking a separately installed license package. The email, dialogLoading and restorePurchase
 * fields carry state between these asynchronous callbacks.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.server.RequestLicense;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener, so every billing-flow outcome comes
 * back through onPurchasesUpdated on this instance.
 */
public class ActivityLicensePurchase extends AppCompatActivity implements PurchasesUpdatedListener {

    private static final String TAG = "LICENSE_PURCHASE";

    /**
     * Cached buyer email; empty means startPurchase must sign in first, and it is re-read from
     * PurchaseManager after each successful sign-in.
     */
    private String email;
    /**
     * Holds whichever loading dialog was shown last (sign-in or server wait); each show replaces
     * it, and the result handlers dismiss it.
     */
    private DialogLoading dialogLoading;
    private PurchaseManager purchaseManager;
    private CustomDialog customDialog;

    // View
    private Button buttonPurchase;
    private CardView cardViewBottom;
    private TextView textOrderId;

    // In-App Google
    private BillingClient billingClient;
    /**
     * Stays null until a product query returns OK with a non-empty list; while null,
     * startGooglePlayPurchase only logs and the billing flow is not launched.
     */
    private ProductDetails productDetailsLicense = null;
    /**
     * Set by the setup and disconnect callbacks; executeServiceRequest reconnects before running a
     * request when it is false.
     */
    private boolean isServiceConnected = false;

    // Purchase
    private boolean restorePurchase = false;
    /**
     * Counts taps on the seal image; consumePurchase fires on the fifth.
     */
    private int counter = 1;

    // launcher sign in Google
    private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onSignInResult(result));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_purchase);

        customDialog = new CustomDialog(this);
        purchaseManager = new PurchaseManager(this);

        // e-mail
        email = purchaseManager.getUserEmail();

        Theme theme = new Theme(this, findViewById(android.R.id.content));
        theme.setCardView(R.id.cardViewTop);
        cardViewBottom = theme.setCardView(R.id.cardViewBottom);
        theme.setTextView(R.id.text13);
        theme.setTextView(R.id.text14);
        theme.setTextView(R.id.text15);
        theme.setTextView(R.id.text16);
        theme.setTextView(R.id.text17);
        theme.setTextView(R.id.text18);
        theme.setTextView(R.id.text19);
        theme.setTextView(R.id.text20);
        theme.setTextView(R.id.text21);
        theme.setTextView(R.id.text22);
        theme.setTextView(R.id.text23);
        // ID pedido
        textOrderId = theme.setTextView(R.id.textOrderId);

        // botones
        buttonPurchase = findViewById(R.id.buttonPurchase);
        // Purchase and restore both go through signInGoogle when needed; restorePurchase tells
        // onSignInResult which path to continue.
        buttonPurchase.setOnClickListener((View v) -> onPurchaseClick(v));
        findViewById(R.id.imageSeal).setOnClickListener((View v) -> onConsumeClick(v));
        Button buttonGoogle = findViewById(R.id.buttonGoogle);
        Button buttonHuawei = findViewById(R.id.buttonHuawei);

        // Mostrar u ocultar mensaje de compra
        updateMessagePurchased(purchaseManager.isLicensed());

        // Store
        buttonHuawei.setVisibility(View.GONE);
        buttonGoogle.setOnClickListener((View v) -> onRestoreClick(v));

        // Google
        startGooglePlayConnection(() -> queryGooglePlayProducts());
    }

    /**
     * Back is routed to onBackPressed so the custom exit animation runs; the method reports every
     * key, including Back, as unhandled by returning false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.i(TAG, "onPointerCaptureChanged()");
    }

    /**
     * onClick
     */
    private void onPurchaseClick(View view) {
        startPurchase();
    }

    private void onConsumeClick(View view) {
        consumePurchase();
    }

    /**
     * Restore always signs in again, even with a stored email, so the server search uses the
     * freshly chosen account.
     */
    private void onRestoreClick(View view) {
        restorePurchase = true;
        signInGoogle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade-in and slide-out to the bottom.
        overridePendingTransition(R.anim.fade_in, R.anim.bottom_out);
    }

    /**
     * Google
     */
    private void startGooglePlayConnection(Runnable runnable) {
        // Each call builds a new BillingClient and replaces the field, so the connection used by
        // later requests is the one from the most recent call.
        Log.i(TAG, "startGooglePlayConnection()");

        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                // The next executeServiceRequest sees false and builds a fresh client instead of
                // using this one.
                isServiceConnected = false;

                Log.i(TAG, "Try to restart the connection on the next request to " +
                        "Google Play by calling the startConnection() method.");
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                BillingResult bResult;
                int response;
                bResult = billingResult;
                response = bResult.getResponseCode();

                // On any non-OK setup code the flag stays false and the runnable is dropped; it is
                // not retried until another request goes through executeServiceRequest.
                if (response == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    Log.i(TAG, "BillingClient is ready.");
                    // The Client is ready.
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        };


        // enablePendingPurchases lets Play return purchases in the PENDING state;
        // handleGooglePlayPurchases acknowledges only PURCHASED ones, so pending ones are left
        // alone here.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(listener);
    }

    private void startGooglePlayPurchase() {
        Log.i(TAG, "startGooglePlayPurchase()");

        // The product query may not have finished or may have failed; in that case the tap has no
        // visible effect beyond the log line.
        if (productDetailsLicense != null) {
            billingGooglePlayFlow();
        } else {
            Log.i(TAG, "skuDetails is null.");
        }
    }

    private void startPurchase() {
        Log.i(TAG, "startPurchase()");

        // An empty email forces sign-in first; onSignInResult then calls startGooglePlayPurchase
        // because restorePurchase is false.
        if (email.isEmpty()) {
            restorePurchase = false;
            signInGoogle();
        } else {
            startGooglePlayPurchase();
        }
    }

    /**
     * Dismisses any loading dialog left from sign-in before acting on the result code.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

        Log.i(TAG, "onPurchasesUpdated() -> Google Play");

        // Ocultar diálogo de carga
        hideDialogLoading();

        BillingResult bResult;
        int responseCode;
        bResult = billingResult;
        responseCode = bResult.getResponseCode();

        switch (bResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // se encargará de entregar los productos y confirmar las compras.
                handleGooglePlayPurchases(purchases);
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "User cancelled the purchase flow.");
                Toast.makeText(this, R.string.message_purchase_01, Toast.LENGTH_SHORT).show();
                break;

            // Play says the account already owns the license, so it is treated as a restore rather
            // than as an error.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                requestRestoreLicense();
                break;

            // Any other code, such as a network or service error, is shown to the user as a raw
            // response code.
            default:
                // An error occurred
                Log.w(TAG, "responseCode: " + responseCode);
                showDialogMessageError("responseCode: " + responseCode);
                break;
        }
    }

    private void billingGooglePlayFlow() {
        Log.i(TAG, "billingGooglePlayFlow()");
        Log.i(TAG, "productDetailsLicense: " + productDetailsLicense);

        // Precondition: productDetailsLicense is non-null, which startGooglePlayPurchase checks.
        // The outcome is delivered asynchronously to onPurchasesUpdated, not returned here.
        ImmutableList productList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsLicense)
                        .build()
        );

        // BillingFlowParams
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(this, billingFlowParams);
    }

    // Consultas
    private QueryProductDetailsParams getQueryParams() {

        // Queries exactly one in-app (non-subscription) product, which is why onProductsQueried
        // takes element 0 of the result.
        List queryList = Arrays.asList(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("daily_expenses_license")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.copyOf(queryList))
                .build();

        return queryParams;
    }

    private void queryGooglePlayProducts() {

        Log.i(TAG, "queryGooglePlayProducts()");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                queryProductsAsync();
            }
        };

        executeServiceRequest(runnable);
    }

    /**
     * Runs the request at once when connected; otherwise it reconnects and passes the request as
     * the setup callback, so it runs only if the new connection reports OK.
     */
    private void executeServiceRequest(Runnable runnable) {

        Log.i(TAG, "executeServiceRequest()");

        if (isServiceConnected) {
            runnable.run();
        } else {
            startGooglePlayConnection(runnable);
        }
    }

    private void queryProductsAsync() {

        QueryProductDetailsParams client = getQueryParams();

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                onProductsQueried(billingResult, list);
            }
        };

        billingClient.queryProductDetailsAsync(client, listener);
    }

    private void onProductsQueried(BillingResult billingResult, List<ProductDetails> list) {
        BillingResult bResult;
        int responseCode;
        List<ProductDetails> skuDetailsList;
        bResult = billingResult;
        responseCode = bResult.getResponseCode();

        // Only an OK response with a non-empty list fills productDetailsLicense; empty or failed
        // results leave the previous value in place.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            skuDetailsList = list;

            if (!skuDetailsList.isEmpty()) {
                productDetailsLicense = skuDetailsList.get(0); // sku -> daily_expenses_license
            } else {
                Log.e(TAG, "queryGooglePlayProducts: skuDetailsList is empty!");
            }
        } else {
            Log.i(TAG, "Failed to access inventory: " + bResult);
        }
    }

    private void handleGooglePlayPurchases(List<Purchase> list) {
        List<Purchase> purchases;
        boolean isAcknowledge;
        purchases = list;

        // Play can deliver a null list even with an OK code, so null is skipped without error.
        if (purchases != null) {
            for (Purchase p : purchases) {
                Purchase purchase = p;
                // Only PURCHASED items are acknowledged and licensed; PENDING or unspecified
                // states are ignored in this pass.
                isAcknowledge = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;

                if (isAcknowledge) {
                    // Acknowledge purchase and grant entitlement to the user.

                    AcknowledgePurchaseParams client = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            onPurchaseAcknowledged(purchase, billingResult);
                        }
                    };

                    // Acknowledgement is asynchronous; licensing is recorded only after
                    // onPurchaseAcknowledged sees an OK response for that specific purchase.
                    billingClient.acknowledgePurchase(client, listener);
                }
            }
        }
    }

    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {

        // A failed acknowledgement is silently dropped, so no local license flag or server record
        // is written for that purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "Purchase successful! (" + purchase + ")");
            requestInsertLicense(purchase.getOrderId(), purchase.getPurchaseToken());
        }
    }

    /**
     * Hidden gesture on the seal image: taps one to four only increment, the fifth calls
     * consumePurchaseOnGooglePlay, and the counter then jumps to 100 so further taps count upward
     * from there instead of reaching 5 again.
     */
    private void consumePurchase() {
        // el consumo se lanza en el quinto clic
        if (counter == 5) {
            consumePurchaseOnGooglePlay();
            counter = 100;
        } else {
            counter++;
        }
    }

    private void consumePurchaseOnGooglePlay() {
        Log.i(TAG, "consumePurchaseOnGooglePlay()");
    }

    private void onSignInResult(ActivityResult result) {

        // Ocultar diálogo de carga
        hideDialogLoading();

        GoogleSignInAccount account;
        int resultCode = result.getResultCode();

        // Any non-OK result, including the user backing out of the account picker, only shows the
        // raw result code and continues neither path.
        switch (resultCode) {
            case RESULT_OK:
                Intent intent = result.getData();
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    account = task.getResult(ApiException.class);

                    // The email is saved through PurchaseManager and then read back, so the field
                    // holds whatever PurchaseManager stores.
                    if (account != null) {
                        purchaseManager.setUserEmail(account.getEmail());
                        email = purchaseManager.getUserEmail();

                        // restorePurchase was set by the tap that started sign-in: true from the
                        // restore button, false from the purchase button.
                        if (restorePurchase) {
                            requestSearchLicense();
                        } else {
                            // Buy
                            startGooglePlayPurchase();
                        }
                    } else {
                        showDialogMessageError(getString(R.string.message_empty_email));
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "onActivityResult(): " + e.getMessage());
                    Toast.makeText(this, "onActivityResult(): " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;

            default:
                Toast.makeText(this, "onActivityResult() -> resultCode: " + resultCode, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * license purchase
     */
    private void onOpenArticleClick(View view) {
        openArticle();
    }

    private void openArticle() {

        try {
            String language;
            String website;
            String link;
            Uri uri;
            Intent intent;

            // language
            language = getString(R.string.language);
            // web site
            website = getString(R.string.website);

            String linkSpanish = "license-register-v3/";
            String linkPortuguese = "license-register-v3/?lang=pt-br";
            String linkEnglish = "license-register-v3/?lang=en";

            // Only "spanish" and "portuguese" are matched; any other language value, including
            // unexpected ones, gets the English link.
            if (language.equals("spanish")) {
                link = linkSpanish;
            } else if (language.equals("portuguese")) {
                link = linkPortuguese;
            } else {
                link = linkEnglish;
            }

            uri = Uri.parse("https://" + website + "/" + link);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Fallback after the server finds no license for the email: checks for a separately installed
     * license package through Functions.
     */
    private void doSomething(String email) {

        Functions fun = new Functions(this);

        if (fun.existPackageLicence()) {
            String version3 = "1.6.27";
            String version4 = "1.6.26";
            String version5 = "1.6.25";
            String version6 = "1.6.24";
            String version7 = "1.6.23";
            String version8 = "1.6.28";

            // Opens the register screen only when the package matches one of the six listed
            // version strings; an installed package with any other version leads to no action and
            // no dialog.
            if (fun.licenseVersion(version7) || fun.licenseVersion(version6) || fun.licenseVersion(version5)
                    || fun.licenseVersion(version4) || fun.licenseVersion(version3) || fun.licenseVersion(version8)) {
                Intent intent = new Intent(this, ActivityLicenseRegister.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
            }
        } else {
            // no tiene licencia
            showDialogNotFound(email);
        }
    }

    /**
     * Server
     */
    private void requestInsertLicense(String orderId, String purchaseToken) {
        // Local flags are written before the server call, so the license is active on this device
        // even if the server insert fails.
        Log.i(TAG, "requestInsertLicense()");

        // GUARDAR CAMBIOS
        purchaseManager.setLicense(true);
        purchaseManager.setInAppLicense(true);
        purchaseManager.setBuyLicenseOnce(true);
        purchaseManager.setOrderId(orderId);
        purchaseManager.setStore("1"); // Google

        // Esperar resultado al pedir a servidor insertar email
        showDialogLoading();
        // The server reply arrives in onInsertLicenseResult, which dismisses the loading dialog
        // shown just above.
        new RequestLicense(this).insert(email, orderId, purchaseToken,
                (result, message) -> onInsertLicenseResult(result, message));
    }

    /**
     * Relies on dialogLoading having been set by showDialogLoading in requestInsertLicense before
     * this callback runs.
     */
    private void onInsertLicenseResult(boolean result, String message) {

        // ocultar carga
        dialogLoading.dismiss();

        // insertado o no en servidor
        purchaseManager.setSavedOnServer(result);

        // Whether or not the server stored the license, the UI switches to the purchased state and
        // the thanks dialog is shown; only the savedOnServer flag records the difference.
        updateMessagePurchased(true);

        // mensaje gracias
        showDialogThanks();
    }

    /**
     * Pedir buscar a servidor
     */
    private void requestRestoreLicense() {

        // Unlike requestSearchLicense, this shows no loading dialog and activates the license
        // locally before the server answers.
        Log.i(TAG, "requestRestoreLicense()");

        purchaseManager.setInAppLicense(true);
        purchaseManager.setLicense(true);

        // dialog already owner
        showDialogAlreadyOwner();

        // no importa la respuesta
        new RequestLicense(this).search(email, (result, message) -> logRestoreResult(result, message));

    }

    /**
     * Callback for the fire-and-forget search in requestRestoreLicense; its outcome is only
     * logged.
     */
    private static void logRestoreResult(boolean result, String message) {
        Log.i(TAG, "found: " + result + ", message: " + message);
    }

    private void requestSearchLicense() {

        Log.i(TAG, "requestSearchLicense(): " + email);

        // Esperar resultado al pedir a servidor buscar email
        showDialogLoading();
        new RequestLicense(this).search(email, (result, message) -> onSearchLicenseResult(result, message));
    }

    /**
     * Uses dialogLoading set by showDialogLoading in requestSearchLicense, so the two must stay
     * paired.
     */
    private void onSearchLicenseResult(boolean result, String message) {

        // ocultar carga
        dialogLoading.dismiss();

        // A server match marks the screen purchased, but unlike requestRestoreLicense it does not
        // set the local license flags here.
        if (result) {
            // Actualizamos datos
            updateMessagePurchased(true);

            // mensaje ya eres propietario del producto!
            showDialogAlreadyOwner();
        } else {
            // si no lo encuentra se verifica que tipo de licencia tiene
            doSomething(email);
        }
    }

    /**
     * Dialogs
     */
    private void showDialogLoading() {

        // Shows the server-wait variant of the loading dialog with the current email, replacing
        // any previous reference.
        dialogLoading = DialogLoading.initServer(this, email);
        dialogLoading.show(getSupportFragmentManager(), "");
    }

    private void hideDialogLoading() {

        // Null check covers results that arrive when no loading dialog was ever shown in this
        // activity.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    private void signInGoogle() {

        Log.i(TAG, "signInWithGoogle()");

        // The loading dialog stays up during the Google account picker and is dismissed in
        // onSignInResult, whatever the result.
        dialogLoading = DialogLoading.initGoogle(this);
        dialogLoading.show(getSupportFragmentManager(), "");

        GoogleSignInClient client;
        GoogleSignInOptions options;
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // create
        client = GoogleSignIn.getClient(this, options);

        // launch sign in Google
        Intent signIntent = client.getSignInIntent();
        // The account picker result comes back through the requestSignInGoogle launcher to
        // onSignInResult.
        requestSignInGoogle.launch(signIntent);
    }


    /**
     * dialog
     */
    private void showDialogMessageError(String message) {

        // Shows a fixed try-again title with the given detail text, such as a billing response
        // code.
        customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
    }

    private void showDialogAlreadyOwner() {

        // Posting to the main looper builds the dialog on the UI thread half a second after the
        // call, whichever thread the call came from.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {

            fillAlreadyOwnerDialog();

        }, 500);
    }

    private void fillAlreadyOwnerDialog() {

        // Dialog
        Dialog dialog;
        dialog = customDialog.buildDialog(R.layout.dialog_information, false);

        // views
        TextView t1;
        TextView t2;
        Button btnOk;
        // Not cancelable, so only the OK button closes it, and closing it finishes the activity
        // through onAlreadyOwnerDismiss.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAlreadyOwnerDismiss(dialog);
            }
        });

        t1 = customDialog.setTextDialog(R.id.textLine1);
        t2 = customDialog.setTextDialog(R.id.textLine2);
        btnOk = customDialog.setButtonDialog(R.id.buttonOk);

        // set texto
        t1.setText(R.string.promo_bought_01);
        t2.setText(R.string.promo_bought_02);
        btnOk.setText(R.string.button_ok);

        // onClick
        btnOk.setOnClickListener(v -> dialog.dismiss());
        DialogHelper.show(dialog, 9, btnOk);
    }

    /**
     * Lists the searched email under the not-found message and offers a link to the registration
     * article through onOpenArticleClick.
     */
    private void showDialogNotFound(String email) {

        String message = getString(R.string.message_not_found_email) + "\n" + email;
        String textVsn = getString(R.string.message_for_version) + "3";

        // Dialog
        Dialog dialog;
        dialog = customDialog.buildDialog(R.layout.dialog_license_not_found, false);

        // views
        TextView t1;
        TextView t2;
        TextView t3;
        Button btnOk;
        dialog.setCancelable(false);

        t1 = customDialog.setTextDialog(R.id.textLine1);
        t2 = customDialog.setTextDialog(R.id.textLine2);
        t3 = customDialog.setTextDialog(R.id.textLine3);
        TextView textOpen = dialog.findViewById(R.id.textOpenArticle);
        btnOk = customDialog.setButtonDialog(R.id.buttonOk);

        // set texto
        t1.setText(message);
        t2.setText(textVsn);

        // onClick
        textOpen.setOnClickListener(v -> onOpenArticleClick(v));
        btnOk.setText(R.string.button_ok);
        btnOk.setOnClickListener(v -> dialog.dismiss());
        DialogHelper.show(dialog, 8, btnOk);
    }

    /**
     * Not cancelable; closing it through the button triggers onThanksDismiss, which finishes the
     * activity.
     */
    private void showDialogThanks() {

        // Dialog
        Dialog dialog;
        dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);

        // views
        TextView t1;
        TextView t2;
        TextView textEmail;
        Button btnClose;
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onThanksDismiss(dialog);
            }
        });

        t1 = customDialog.setTextDialog(R.id.text1);
        t2 = customDialog.setTextDialog(R.id.text2);
        textEmail = customDialog.setTextDialog(R.id.textEmail);

        // setTextDialog
        textEmail.setText(email);

        btnClose = customDialog.setButtonDialog(R.id.buttonClose);

        // onClick
        btnClose.setOnClickListener(v -> dialog.dismiss());
        DialogHelper.show(dialog, 10, btnClose);
    }

    /**
     * other
     */
    private void updateMessagePurchased(boolean enabled) {

        // Reads buttonPurchase, cardViewBottom and textOrderId, so onCreate must assign all three
        // before its first call.
        TextView message = findViewById(R.id.textMessagePurchased);

        if (enabled) {
            message.setVisibility(View.VISIBLE);
            cardViewBottom.setVisibility(View.GONE);
            buttonPurchase.setVisibility(View.GONE);

            // id pedido
            String orderId = purchaseManager.getOrderId();
            // The order id row is shown only when a non-empty id is stored, for example after
            // requestInsertLicense; a restore without one leaves the row as the layout had it.
            if (!orderId.isEmpty()) {
                textOrderId.setVisibility(View.VISIBLE);
                textOrderId.setText(orderId);
            }
        } else {
            // The disabled branch does not touch textOrderId, so its visibility stays as it was.
            message.setVisibility(View.GONE);
            cardViewBottom.setVisibility(View.VISIBLE);
            buttonPurchase.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both closing dialogs end this screen, returning to the caller after the purchase or restore
     * completes.
     */
    private void onThanksDismiss(DialogInterface dialog) {
        finish();
    }

    private void onAlreadyOwnerDismiss(DialogInterface dialog) {
        finish();
    }
}
