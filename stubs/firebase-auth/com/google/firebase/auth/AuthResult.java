/*
 * Stand-in for Firebase Auth (not served by any registry; no network): the outcome of a sign-in,
 * the credential the user signed in with.
 */
package com.google.firebase.auth;

public class AuthResult {

    final AuthCredential credential;

    AuthResult(AuthCredential credential) {
        this.credential = credential;
    }
}
