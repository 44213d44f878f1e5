/*
 * Stand-in for Firebase Auth (not served by any registry; no network): turns a Google sign-in's ID
 * token into a credential.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** The access token is not kept: an ID token alone identifies the Google user. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
