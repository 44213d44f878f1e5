package com.garmelio.models;

/**
 * Two products side by side in a home screen row. When a row has one product the second has id -1
 * and empty texts.
 */
public class HomeCombineProductModel extends ProductModel {
    private ProductModel second;

    public HomeCombineProductModel(int id, int id2, String name, String name2, String image, String image2, String price, String price2) {
        super(id, name, image, price);
        this.second = new ProductModel(id2, name2, image2, price2);
    }

    public int getId2() {
        return second.getId();
    }

    public String getName2() {
        return second.getName();
    }

    public String getImage2() {
        return second.getImage();
    }

    public String getPrice2() {
        return second.getPrice();
    }
}
