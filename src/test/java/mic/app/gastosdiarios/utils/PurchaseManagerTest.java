package mic.app.gastosdiarios.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.MainLooper;
import stubs.server.StubServer;

/** The licence verification main starts, with no Play Store and a refusing licence server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    @Test
    public void verificationKeepsTheLicenceOffUntilTheStoreHoldsIt() throws Exception {
        StubServer.start();
        PurchaseManager manager = new PurchaseManager(RuntimeEnvironment.getApplication());
        // The licence server looks up this address, and each answer quotes it.
        manager.setUserEmail("ana@example.com");
        List<String> answers = new ArrayList<>();

        // No store here: the licence server is asked and refuses
        manager.verifyLicense((licensed, message) -> answers.add(licensed + ": " + message));
        MainLooper.waitUntil(() -> answers.size() == 1);
        assertEquals("false: no licence found for ana@example.com", answers.get(0));
        assertFalse(manager.isLicensed());

        // The store answers (the test stands for it) with a paid licence: kept, and sent to the server
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // purchaseState 0 is a completed purchase in the store's purchase JSON.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"daily_expenses_license\","
                + "\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature");
        // Calling the listener directly stands for the store's answer.
        new PurchaseResponseListener(manager).onQueryPurchasesResponse(ok, Collections.singletonList(purchase));
        assertTrue(manager.isLicensed());
        assertEquals("GPA.1", manager.getOrderId());
        MainLooper.waitUntil(() -> answers.size() == 2);
        assertEquals("true: licence not registered for ana@example.com", answers.get(1));
        // The default is true, so false here proves a stored false: the server refused to register
        // the licence.
        assertFalse(new Functions(RuntimeEnvironment.getApplication()).getSharedPreferences()
                .getBoolean("saved_on_server", true));

        // No purchase in the store: the server is searched; its refusal changes nothing stored
        new PurchaseResponseListener(manager).onQueryPurchasesResponse(ok, Collections.emptyList());
        MainLooper.waitUntil(() -> answers.size() == 3);
        assertEquals("true: no licence found for ana@example.com", answers.get(2));
    }
}
