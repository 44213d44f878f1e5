package com.garmelio.interfaces;

/**
 * One callback for a successful login and one for an error message.
 */
public interface FacebookLoginListener {
    
    void facebookLoginAction(String id, String first_name, String last_name);
    
    void facebookLoginError(String error);
}
