package com.garmelio.interfaces;

/**
 * Listener on Communication between activities/fragment/classes
 */
public interface GeneralCommunicator {
    /**
     * The arguments are untyped, so the sender and receiver must agree on their order and types.
     */
    void communicate(Object... params);
}
