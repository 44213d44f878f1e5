/*
 * Two callbacks: one carries name, email and profile strings, one an error.
 */
package com.garmelio.interfaces;

public interface FacebookLoginListener {
    
    void facebookLoginAction(String name, String email, String profile);
    
    void facebookLoginError(String error);
}
