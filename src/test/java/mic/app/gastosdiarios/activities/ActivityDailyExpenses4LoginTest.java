/*
 * Checks that logging in uploads the local database to the stub server, and that failed logins
 * show their messages. Setup starts the stub server, builds the login screen and inserts one
 * movement row, so each upload has a row to check. Each test registers its users through
 * NewServiceApi, then logs in with login() or with a Google sign-in result. received() reads what
 * the server got.
 */
package mic.app.gastosdiarios.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.Screens;
import stubs.server.Json;
import stubs.server.NewServiceApi;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityDailyExpenses4LoginTest {

    private ActivityDailyExpenses4Login activity;

    @Before
    public void open() {
        // The server starts before the screen is built, so any request the screen makes during
        // setup reaches a running stub.
        StubServer.start();
        activity = Robolectric.buildActivity(ActivityDailyExpenses4Login.class).setup().get();
        // This row is the one the first test expects to find in the upload: account "Cash" and
        // amount 12.5 come back joined as "Cash 12.5".
        new mic.app.gastosdiarios.files.Database(activity).getWritableDatabase().execSQL(
                "INSERT INTO table_movements (account, amount, sign) VALUES (?, ?, ?)", new Object[]{"Cash", 12.5, "-"});
    }

    private void login(String email, String password) {
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Only the newest upload is checked. If nothing was uploaded, get(-1) on the empty list
     * throws, so the test fails here.
     */
    private static Map<String, Object> received(String email) {
        List<Map<String, Object>> databases = NewServiceApi.databases();
        Map<String, Object> last = databases.get(databases.size() - 1);
        assertEquals(email, last.get("session_email"));
        return last;
    }

    @Test
    public void registeredUserSendsTheDatabase() {
        // The third argument is the subscription. A user registered with "7" gets the answer
        // "subscription: 7", and the upload carries fk_subscription "7".
        NewServiceApi.registerUser("ana@example.com", "secret", "7");
        login("ana@example.com", "secret");
        assertEquals("subscription: 7", Screens.loadingAnswer(activity));
        Map<String, Object> request = received("ana@example.com");
        assertEquals("7", Json.str(request, "fk_subscription"));
        // The upload's "database" field maps each table name to its list of rows.
        List<Object> movements = Json.list(Json.map(request.get("database")).get("table_movements"));
        assertEquals("Cash 12.5", Json.str(Json.map(movements.get(0)), "account") + " "
                + Json.str(Json.map(movements.get(0)), "amount"));
    }

    @Test
    public void unknownUserAndWrongPasswordShowTheirMessages() {
        // An address that was never registered gets the not-found string resource. A registered
        // address with another password gets the literal "wrong password".
        login("nobody@example.com", "x");
        assertEquals(activity.getString(R.string.login_message_not_found), Screens.loadingAnswer(activity));
        NewServiceApi.registerUser("eva@example.com", "right", "3");
        login("eva@example.com", "wrong");
        assertEquals("wrong password", Screens.loadingAnswer(activity));
    }

    @Test
    public void googleSignInSendsTheDatabase() throws Exception {
        // The password is empty, yet the Google path below still logs this user in.
        NewServiceApi.registerUser("bea@example.com", "", "9");
        activity.findViewById(R.id.buttonGoogle).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A signed-in user's ID token carries the e-mail
        String claims = Base64.encodeToString("{\"email\":\"bea@example.com\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        // The token has three dot-separated parts, and the middle one is the Base64 claims built
        // above. The account itself comes from GoogleSignInAccount.zab applied to this JSON.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"email\":\"bea@example.com\",\"tokenId\":\"h." + claims
                + ".s\",\"expirationTime\":0,\"obfuscatedIdentifier\":\"1\",\"grantedScopes\":[]}");
        // The result goes back to the same intent the screen started, under the
        // "googleSignInAccount" extra.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("subscription: 9", Screens.loadingAnswer(activity));
        // The return value is not used; the call only asserts that the last upload belongs to this
        // address.
        received("bea@example.com");
    }
}
