/*
 * Holds a section's id, its title and its rows, each row a HomeCombineProductModel pairing two
 * products; all three are fixed at construction and only read back.
 */
package com.garmelio.models;

import java.util.List;

/**
 * A home screen section whose products come two to a row.
 */
public class HomeProductModelV2 {
    private int id;
    private String title;
    private List<HomeCombineProductModel> productList;

    public HomeProductModelV2(int id, String title, List<HomeCombineProductModel> productList) {
        this.id = id;
        this.title = title;
        // The caller's list is kept, not copied, so later changes to it show through
        // getProductList.
        this.productList = productList;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<HomeCombineProductModel> getProductList() {
        return productList;
    }
}
