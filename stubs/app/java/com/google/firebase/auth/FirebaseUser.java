// Stand-in for the Firebase Auth library (com.google.firebase:firebase-auth), which is not served:
// the signed-in user.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public abstract class FirebaseUser {

    @Nullable
    public abstract String getEmail();
}
