package com.garmelio.models;

/**
 * A product in a home screen row. The price is the text to show, currency included.
 */
public class ProductModel {
    private int id;
    private String name;
    private String image;
    private String price;

    public ProductModel(int id, String name, String image, String price) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
