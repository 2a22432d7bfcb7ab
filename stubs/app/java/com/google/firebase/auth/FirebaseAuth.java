// Stand-in for the Firebase Auth library (com.google.firebase:firebase-auth), which is not served:
// signs in locally with a Google ID token (a JWT); the user's e-mail is the token's "email" claim.
// No Firebase server is asked, so the token's signature is not checked.
package com.google.firebase.auth;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = String.valueOf(credential.idToken).split("\\.");
            if (parts.length < 2) {
                throw new IllegalArgumentException("not a Google ID token");
            }
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            final String email = new JSONObject(payload).getString("email");
            currentUser = new FirebaseUser() {
                @Override
                public String getEmail() {
                    return email;
                }
            };
            // The task is already complete when returned, unlike Firebase, whose task completes
            // after a server round trip.
            return Tasks.forResult(new AuthResult() {
            });
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new IllegalArgumentException("Invalid ID token: " + e.getMessage()));
        }
    }
}
