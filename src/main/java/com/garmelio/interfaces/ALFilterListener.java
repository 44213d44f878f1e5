/*
 * Callback reporting a filter value, its id and its checked state.
 */
package com.garmelio.interfaces;

public interface ALFilterListener {
    void onSelected(String paramVal, int id, boolean checkStatus);
}
