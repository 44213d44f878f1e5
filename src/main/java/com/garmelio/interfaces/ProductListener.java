package com.garmelio.interfaces;

/**
 * An integer status code paired with a message text.
 */
public interface ProductListener {
    void actionPerformed(int status, String message);
}
