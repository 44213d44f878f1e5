package com.garmelio.models;

import java.util.List;

/**
 * A home screen section: a category's title over a row of its products. The id opens the
 * category's full list.
 */
public class HomeProductModel {
    private int id;
    private String title;
    private List<ProductModel> productList;

    public HomeProductModel(int id, String title, List<ProductModel> productList) {
        this.id = id;
        this.title = title;
        this.productList = productList;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<ProductModel> getProductList() {
        return productList;
    }
}
