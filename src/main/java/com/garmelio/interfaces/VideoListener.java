/*
 * Callback passing a URL string together with a list position.
 */
package com.garmelio.interfaces;

public interface VideoListener {
    void changeURL(String url, int position);
}
