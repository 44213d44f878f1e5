/*
 * Single-method callback named success, with no arguments and no result.
 */
package com.garmelio.interfaces;

public interface DialogCallback {
    void success();
}
