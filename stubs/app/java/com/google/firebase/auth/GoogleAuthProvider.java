// Stand-in for the Firebase Auth library (com.google.firebase:firebase-auth), which is not served:
// turns a Google sign-in ID token into a credential for FirebaseAuth.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    /**
     * The access token is ignored here, while Firebase also accepts it alone.
     */
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(idToken) {
        };
    }
}
