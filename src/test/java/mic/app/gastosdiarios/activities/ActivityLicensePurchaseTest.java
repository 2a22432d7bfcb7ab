/*
 * Drives the licence purchase screen in two ways: a restore through Google sign-in, and store
 * responses handed straight to onPurchasesUpdated. Setup starts the stub server and opens main,
 * then clicks main's licence button. It checks that the started intent targets the purchase screen
 * and builds the screen from that intent. A separate PurchaseManager on the same activity reads
 * the licence state after each step, so the tests see whether the screen granted the licence.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mic.app.gastosdiarios.MainLooper;
import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import mic.app.gastosdiarios.utils.PurchaseManager;
import stubs.server.StubServer;

/** The licence purchase screen with no Play Store and a licence server that refuses. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLicensePurchaseTest {

    private ActivityLicensePurchase activity;
    private PurchaseManager purchaseManager;

    @Before
    public void open() {
        StubServer.start();
        // Main's entry opens the screen
        ActivityMain main = Screens.startMain().get();
        main.findViewById(R.id.buttonLicense).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Building the screen from main's own intent means the test follows the real entry path
        // and not a hand-made intent.
        assertEquals(ActivityLicensePurchase.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(ActivityLicensePurchase.class, intent).setup().get();
        // It is created after setup and read after each action; the ITEM_ALREADY_OWNED case shows
        // it sees what the screen stores.
        purchaseManager = new PurchaseManager(activity);
    }

    /**
     * Only the response code is set; the tests use nothing else from the result.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void restoreWithTheRefusingServerShowsNotFound() {
        activity.findViewById(R.id.buttonGoogle).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        // The account carries only the e-mail, which the refusal dialog later shows.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("ana@example.com", "com.google"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // The server answers asynchronously. Checking for the article link as well as for a dialog
        // skips any earlier dialog that lacks that view.
        MainLooper.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textOpenArticle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.textLine1)).getText().toString().contains("ana@example.com"));
        dialog.findViewById(R.id.textOpenArticle).performClick();
        // The article opens as a view intent on the register page, with the English language
        // parameter.
        assertEquals("https://appmaker.example/license-register-v3/?lang=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // OK closes the dialog. The licence stays off and the purchase button stays visible, so
        // the user can still buy.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(purchaseManager.isLicensed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPurchase).getVisibility());
    }

    @Test
    public void storeAnswers() {
        // Buying first asks for sign-in
        activity.findViewById(R.id.buttonPurchase).performClick();
        // No user is signed in yet, so the purchase button starts a sign-in activity, matched by
        // "SignIn" in its class name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().contains("SignIn"));

        // The purchases list is null here; a cancel only shows message_purchase_01 and grants
        // nothing.
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals(activity.getString(R.string.message_purchase_01), ShadowToast.getTextOfLatestToast());
        assertFalse(purchaseManager.isLicensed());

        // The store says the licence is already owned: it is restored
        activity.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(purchaseManager.isLicensed());
        // Moves the main looper clock 500 ms forward, so the dialog that follows the restore is
        // shown before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.promo_bought_01),
                ((TextView) dialog.findViewById(R.id.textLine1)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        // Idling runs the work queued by the OK click, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
