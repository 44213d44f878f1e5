/*
 * Callback handing a Google Sign-In account object to its implementer.
 */
package com.garmelio.interfaces;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GooglePlusLoginListener {
    void googleLoginAction(GoogleSignInAccount acct);
}
