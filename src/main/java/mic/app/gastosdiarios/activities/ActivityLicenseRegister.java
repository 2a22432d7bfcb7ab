/*
 * Reads the signed-in e-mail from PurchaseManager and shows it. A tap sends that e-mail to the
 * licence server through RequestLicense.insert. The button stays disabled while the request is
 * pending. When onRegisterResult is called back, it enables the button again and writes the
 * outcome into the answer text.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.server.RequestLicense;
import mic.app.gastosdiarios.utils.PurchaseManager;

/**
 * Offers to register the licence of an installed paid version on the licence server for the
 * signed-in e-mail, and shows the server's answer.
 */
public class ActivityLicenseRegister extends AppCompatActivity {

    private static final String TAG = "LICENSE_REGISTER";

    private String email;
    private Button buttonRegister;
    private TextView textAnswer;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_register);

        email = new PurchaseManager(this).getUserEmail();

        TextView textEmail = findViewById(R.id.textEmail);
        textAnswer = findViewById(R.id.textAnswer);
        buttonRegister = findViewById(R.id.buttonRegister);

        textEmail.setText(email);
        buttonRegister.setOnClickListener(this::onRegisterClick);
    }

    private void onRegisterClick(View view) {
        Log.i(TAG, "onRegisterClick(): " + email);
        // Disabling the button stops a second tap from sending a duplicate request before the
        // first one answers. onRegisterResult re-enables it on both success and failure.
        buttonRegister.setEnabled(false);
        textAnswer.setText(R.string.message_progress_07);
        // The two empty strings fill insert's remaining arguments. The answer arrives through
        // onRegisterResult rather than as a return value.
        new RequestLicense(this).insert(email, "", "", this::onRegisterResult);
    }

    // Server answer: registered, or the reason it was not
    private void onRegisterResult(boolean success, String message) {
        buttonRegister.setEnabled(true);
        if (success) {
            textAnswer.setText(R.string.license_register_done);
        } else {
            // On failure the generic retry text is shown first, with the server's reason on the
            // line below it.
            textAnswer.setText(getString(R.string.message_error_try_again) + "\n" + message);
        }
    }
}
