package com.garmelio.interfaces;

/**
 * A tapped product's id and name.
 */
public interface ProductListener {
    void actionPerformed(int productId, String productName);
}
