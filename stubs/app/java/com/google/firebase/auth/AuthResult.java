// Stand-in for the Firebase Auth library (com.google.firebase:firebase-auth), which is not served:
// the result of a sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
