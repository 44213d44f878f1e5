/*
 * Callback passing one int type value to its implementer's changeToolbar.
 */
package com.garmelio.interfaces;

public interface ToolbarChange {
    void changeToolbar(int type);
}
