package com.garmelio.classes;

/**
 * Receives a backend reply from Network as text, on the main thread. Only replies that arrive are
 * passed on; Network handles failures itself.
 */
public interface VResponse {
    void output(String result);
}
