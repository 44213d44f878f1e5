package com.garmelio.models;

/**
 * A category tile of the home screen: its id opens the category's product list.
 */
public class HomeBubblesModel {
    private int id;
    private String name;
    private String image;

    public HomeBubblesModel(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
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
}
