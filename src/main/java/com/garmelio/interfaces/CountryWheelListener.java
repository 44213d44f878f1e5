/*
 * Callback with no arguments, fired through onCountrySelect by its caller.
 */
package com.garmelio.interfaces;

public interface CountryWheelListener {
    void onCountrySelect();
}
