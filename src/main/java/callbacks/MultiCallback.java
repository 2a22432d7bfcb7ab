/*
 * Adapts one object to four listener interfaces by forwarding each callback elsewhere, along with
 * three context objects fixed at construction. Only onFinish looks at kind; both onResponse
 * overloads ignore it. The slots are cast only when a callback fires, so their runtime types must
 * match the branch that will run, or a ClassCastException is thrown there rather than at
 * construction.
 */
package callbacks;

import android.app.Dialog;

import com.android.volley.Response;

import mic.app.gastosdiarios.activities.ActivityDailyExpenses4Login;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.server.RequestExchangeRate;
import mic.app.gastosdiarios.server.RequestMail;
import mic.app.gastosdiarios.server.ServerDailyExpenses4;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONObject;

/*
 * Multi-purpose callback for things like dialogs, web interactions or simple
 * response listeners
 */
public final class MultiCallback implements ServerDailyExpenses4.OnResponseUser, Services.OnFinished, RequestExchangeRate.OnFinished, Response.Listener {
    /**
     * Chooses the onFinish target: 2 goes to the password screen, and any other value, including 0
     * or a negative, goes to the accounts fragment.
     */
    public final int kind;
    /**
     * Each slot's expected type depends on the callback that fires; for onFinish with kind 2 they
     * are the activity, the loading dialog and a string.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiCallback(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onFinish(Boolean success, String message) {
        switch (kind) {
            case 2:
                ((ActivityPassword) first).setPasswordMessage((DialogLoading) second, (String) third, success, message);
                return;
            default:
                FragmentAccounts.onServicesFinished((FragmentAccounts) first, (String) second, (Dialog) third, success, message);
                return;
        }
    }

    /**
     * Casts the untyped Volley response to JSONObject, so a listener that receives any other
     * response type fails here.
     */
    @Override
    public final void onResponse(Object response) {
        ((RequestMail) first).onPasswordResponse((Services.OnFinished) second, (String) third, (JSONObject) response);
    }

    @Override
    public final void onResponse(boolean volleyStatus, boolean exists, String message) {
        ActivityDailyExpenses4Login.onUserResponse((ActivityDailyExpenses4Login) first, (Functions) second, (String) third, volleyStatus, exists, message);
    }
}
