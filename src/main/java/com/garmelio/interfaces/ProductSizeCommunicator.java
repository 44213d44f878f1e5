/*
 * Untyped varargs callback, so sender and receiver must agree on argument order.
 */
package com.garmelio.interfaces;

public interface ProductSizeCommunicator {
    void actionPerformed(Object... params);
}
