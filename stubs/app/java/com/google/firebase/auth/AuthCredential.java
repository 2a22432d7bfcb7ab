// Stand-in for the Firebase Auth library (com.google.firebase:firebase-auth), which is not served:
// a credential made by GoogleAuthProvider, carrying the Google ID token.
package com.google.firebase.auth;

public abstract class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
