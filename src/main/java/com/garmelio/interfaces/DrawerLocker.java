/*
 * Single method for turning a drawer's enabled state on or off.
 */
package com.garmelio.interfaces;

public interface DrawerLocker {
    void setDrawerEnabled(boolean enabled);
}
