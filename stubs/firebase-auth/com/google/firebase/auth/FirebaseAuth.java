/*
 * Stand-in for Firebase Auth (not served by any registry; no network): one sign-in state for the
 * app. Signing in with a credential makes it the current sign-in and completes the returned Play
 * Services Task with it; signing out clears it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private AuthResult current;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        current = new AuthResult(credential);
        return Tasks.forResult(current);
    }

    public void signOut() {
        current = null;
    }
}
