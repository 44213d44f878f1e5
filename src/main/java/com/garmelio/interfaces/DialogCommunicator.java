/*
 * Callback passing one boolean status when an action completes.
 */
package com.garmelio.interfaces;

public interface DialogCommunicator {
    void onActionComplete(boolean status);
}
