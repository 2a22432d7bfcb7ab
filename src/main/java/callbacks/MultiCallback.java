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
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiCallback(int i, Object first, Object second, Object third) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onFinish(Boolean bool, String str) {
        int i = this.kind;
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        // Kind 2 expects an ActivityPassword, DialogLoading and String; every other kind is sent
        // to FragmentAccounts and needs a FragmentAccounts, String and Dialog.
        switch (i) {
            case 2:
                ((ActivityPassword) obj3).setPasswordMessage((DialogLoading) obj2, (String) obj, bool, str);
                return;
            default:
                FragmentAccounts.onServicesFinished((FragmentAccounts) obj3, (String) obj2, (Dialog) obj, bool, str);
                return;
        }
    }

    @Override
    public final void onResponse(Object obj) {
        ((RequestMail) first).onPasswordResponse((Services.OnFinished) second, (String) third, (JSONObject) obj);
    }

    @Override
    public final void onResponse(boolean z, boolean z2, String str) {
        ActivityDailyExpenses4Login.onUserResponse((ActivityDailyExpenses4Login) first, (Functions) second, (String) third, z, z2, str);
    }
}
