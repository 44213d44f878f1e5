/*
 * Stand-in for Firebase Auth (not served by any registry; no network): the proof of a sign-in at
 * another provider that FirebaseAuth.signInWithCredential accepts.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
