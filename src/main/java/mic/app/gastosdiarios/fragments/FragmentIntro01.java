/*
 * Runs the first intro screen. The user picks a display currency and signs in with Google so the
 * account email can be checked for a paid license. A tap on the Google button shows a loading
 * dialog and launches the sign-in intent. The launcher's callback dismisses that dialog and passes
 * the account email to requestSearchLicense, which shows a second loading dialog and queries
 * RequestLicense. A found license rewrites the screen and shows a purchase dialog; otherwise
 * checkLicenseAndOpenRegister decides between opening ActivityLicenseRegister and showing a
 * not-found dialog.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios.adapters.AdapterCurrencies;
import mic.app.gastosdiarios.dialogs.DialogLoading;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.server.RequestLicense;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.PurchaseManager;

public class FragmentIntro01 extends Fragment {

  private static final String TAG = "FRAGMENT_INTRO";

  /**
   * Set in onAttach; onCreateView builds CustomDialog and Database from it, so the fragment must
   * be attached before its view is created.
   */
  private Context context;
  private Database database;
  private CustomDialog customDialog;
  /**
   * Reassigned by both signInGoogle and showDialogLoading, so each dismiss acts on whichever
   * loading dialog was shown last.
   */
  private DialogLoading dialogLoading;
  private TextView spinnerCurrency, textMessage01, textMessage02, textEmail;
  private Button buttonGoogle, buttonHuawei;

  // Registra un callback para cuando finalice la activity de iniciar sesión.
  private final ActivityResultLauncher<Intent> requestSignInGoogle = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> handleSignInResult(result));

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public View onCreateView(
          @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The view is inflated without attaching it to the container, because the fragment manager
    // adds the returned view itself.
    View view = inflater.inflate(R.layout.fragment_intro_01, container, false);

    customDialog = new CustomDialog(context);
    database = new Database(context);

    // Seeds the currency table only when it is empty, so later visits to this screen do not insert
    // the list again.
    if (database.isTableEmpty("table_currencies")) {
      database.createCurrencies();
    }

    spinnerCurrency = view.findViewById(R.id.spinnerCurrency);
    buttonGoogle = view.findViewById(R.id.buttonGoogle);
    buttonHuawei = view.findViewById(R.id.buttonHuawei);
    textMessage01 = view.findViewById(R.id.textMessage01);
    textMessage02 = view.findViewById(R.id.textMessage02);
    textEmail = view.findViewById(R.id.textEmail);

    // The email line and the second sign-in button stay hidden until a license is found; only
    // requestSearchLicense makes the email visible again.
    textEmail.setVisibility(View.GONE);
    buttonHuawei.setVisibility(View.GONE);

    spinnerCurrency.setOnClickListener(this::onCurrenciesClick);
    buttonGoogle.setOnClickListener(this::onSignInGoogleClick);

    // Re-applies the stored ISO code on every view creation, which also runs the unselect and
    // account-update steps of setCurrency.
    setCurrency(database.getISOCode());

    return view;
  }

  // *** Inicio código Google Play ****************************************************************

  private void signInGoogle() {
    Log.i(TAG, "signInWithGoogle()");

    // The loading dialog is shown before the intent is launched; handleSignInResult dismisses it
    // whatever the outcome.
    dialogLoading = DialogLoading.initGoogle(context);
    dialogLoading.show(getParentFragmentManager(), "");

    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();

    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
    Intent signInIntent = googleSignInClient.getSignInIntent();
    requestSignInGoogle.launch(signInIntent);
  }

  private void handleSignInResult(ActivityResult result) {

    // Dismisses the Google loading dialog first, so a cancelled sign-in (any result code other
    // than RESULT_OK) also clears it and then does nothing else.
    hideDialogLoading();

    if (result.getResultCode() == Activity.RESULT_OK) {

      Intent data = result.getData();
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {

        // getResult throws ApiException when sign-in failed, which skips the license lookup and
        // shows the message as a toast instead.
        GoogleSignInAccount account = task.getResult(ApiException.class);

        // A null account is reported through the error dialog rather than a toast, unlike the
        // exception path below.
        if(account != null) {

          String email = account.getEmail();
          requestSearchLicense(email);

        } else {

          showDialogMessageError(getString(R.string.message_empty_email));
        }

      } catch (ApiException apiException) {

        Log.e(TAG, "onActivityResult(): " + apiException.getMessage());
        Toast.makeText(context,"onActivityResult(): " + apiException.getMessage(), Toast.LENGTH_LONG).show();
      }
    }
  }

  // *** Fin código Google Play *******************************************************************

  // Hace una petición a la API para verificar si el usuario tiene licencia de pago.
  private void requestSearchLicense(String email) {

    // The email is handed to PurchaseManager before the server lookup, so this happens whether or
    // not a license is found.
    new PurchaseManager(context).setUserEmail(email);

    Log.i(TAG, "requestSearchLicense(): " + email);

    // Muestra un diálogo de carga con el email.
    showDialogLoading(email);

    // Envía la petición al servidor.
    new RequestLicense(context).search(email, (isFound, licenseType) -> {

      // Closes the email loading dialog that showDialogLoading created just before the request;
      // both branches below run with it already dismissed.
      dialogLoading.dismiss();

      // Muestra el mensaje si el email tiene compra de licencia.
      if (isFound) {
        textMessage01.setText(R.string.promo_bought_02);
        textMessage02.setText(R.string.message_found_01);
        textEmail.setText(email);
        textEmail.setVisibility(View.VISIBLE);

        buttonGoogle.setVisibility(View.GONE);
        buttonHuawei.setVisibility(View.GONE);

        showDialogFound(email);
      } else {

        // Verifica si existe una licencia premium.
        checkLicenseAndOpenRegister(email);
      }
    });
  }

  // Verifica si existe licencia de versión premium y abre la actividad para registro de la licencia.
  private void checkLicenseAndOpenRegister(String email) {

    Functions functions = new Functions(context);

    // When the license package is absent the user gets the not-found dialog. When it is present,
    // the register screen opens only if licenseVersion accepts one of the six listed strings.
    if (functions.existPackageLicence()) {

      if (functions.licenseVersion("1.6.20")
              || functions.licenseVersion("1.6.21")
              || functions.licenseVersion("1.6.22")
              || functions.licenseVersion("1.6.23")
              || functions.licenseVersion("1.6.24")
              || functions.licenseVersion("1.6.25")) {

        // The cast assumes the host context is an Activity; any other context would throw
        // ClassCastException here.
        Activity activity = (Activity) context;
        Intent intent = new Intent(activity, ActivityLicenseRegister.class);
        startActivity(intent);
        // The transition override is called right after startActivity so that it applies to this
        // launch.
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
      }

    } else {

      showDialogNotFound(email);
    }
  }

  // Define la moneda que se mostrará en los montos.
  private void setCurrency(String selection) {

    // Clears every selection flag before the new code is applied, so at most the chosen currency
    // stays selected; for example, picking "EUR" runs unselect, account update, stored code, then
    // shows "EUR" on the spinner text.
    database.unSelectAllCurrencies();
    database.updateCurrencyAccounts(selection);
    database.setISOCode(selection);

    spinnerCurrency.setText(selection);
  }

  // Muestra el widget de selección de moneda.
  private void showDialogCurrencies() {

    // The adapter is built from this same list, so a click position indexes straight into
    // modelCurrencies in onCurrencyItemSelected.
    List<ModelCurrency> modelCurrencies = database.getListRowCurrencies("USD");
    Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);

    ListView listView = customDialog.setListViewDialog(R.id.listView);
    AdapterCurrencies adapter = new AdapterCurrencies(context, modelCurrencies);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener((adapterView, view, position, id) ->
            onCurrencyItemSelected(modelCurrencies, dialog, adapterView, view, position, id));
  }

  private static void dismissFoundDialog(Dialog dialog, View v) {
    dialog.dismiss();
  }

  private static void dismissNotFoundDialog(Dialog dialog, View v) {
    dialog.dismiss();
  }

  private void hideDialogLoading() {
    if (dialogLoading != null) dialogLoading.dismiss();
  }

  private void showDialogNotFound(String email) {

    // Builds three lines: the not-found text, the email, then the version text followed by a space
    // and "3".
    String message01 = getString(R.string.message_not_found_email)
            + "\n" + email + "\n" + getString(R.string.message_for_version) + " 3";
    String message02 = getString(R.string.license_text_help) + "\n" + getString(R.string.support_email);

    Dialog dialog = customDialog.buildDialog(R.layout.dialog_attention, false);
    // Not cancelable, so the OK button is the only way to close this dialog; the same holds for
    // the purchase dialog.
    dialog.setCancelable(false);

    TextView textMessage01 = customDialog.setTextDialog(R.id.textLine1);
    TextView textMessage02 = customDialog.setTextDialog(R.id.textLine2);
    Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);

    textMessage01.setText(message01);
    textMessage02.setText(message02);
    buttonOk.setText(R.string.button_ok);

    buttonOk.setOnClickListener(v -> dismissNotFoundDialog(dialog, v));
  }

  // Muestra un diálogo de carga con el email.
  private void showDialogLoading(String email) {
    dialogLoading = DialogLoading.initEmail(context, email);
    dialogLoading.show(getParentFragmentManager(), "");
  }

  // Muestra un diálogo con mensaje de error.
  private void showDialogMessageError(String message) {
    customDialog.showDialog(R.string.message_error_try_again, message, R.layout.dialog_attention);
  }

  // Muestra un diálogo con mensaje al verificar que el usuario posee una compra con licencia de pago.
  private void showDialogFound(String email) {

    Dialog dialog = customDialog.buildDialog(R.layout.dialog_license_purchased, false);
    dialog.setCancelable(false);

    customDialog.setTextDialog(R.id.text1);
    // The dialog repeats the found message and the email that requestSearchLicense also writes on
    // the screen itself.
    customDialog.setTextDialog(R.id.text2).setText(R.string.message_found_01);
    customDialog.setTextDialog(R.id.textEmail).setText(email);

    Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

    buttonClose.setOnClickListener(v -> dismissFoundDialog(dialog, v));
  }

  private void onCurrenciesClick(View view) {
    showDialogCurrencies();
  }

  private void onSignInGoogleClick(View view) {
    signInGoogle();
  }

  private void onCurrencyItemSelected(List<ModelCurrency> modelCurrencies, Dialog dialog, AdapterView<?> adapterView, View view, int position, long id) {
    // Maps the click position back to its currency and stores its ISO code before closing the list
    // dialog.
    ModelCurrency modelCurrency = modelCurrencies.get(position);
    setCurrency(modelCurrency.getIsoCode());
    dialog.dismiss();
  }
}
