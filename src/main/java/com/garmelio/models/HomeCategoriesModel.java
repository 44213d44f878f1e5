package com.garmelio.models;

/**
 * A row of two category tiles (id and image) of the older home screen. A row with one tile has
 * id2 -1 and a null image2.
 */
public class HomeCategoriesModel extends HomeBubblesModel {
    private HomeBubblesModel second;

    public HomeCategoriesModel(int id, String image, int id2, String image2) {
        super(id, "", image);
        this.second = new HomeBubblesModel(id2, "", image2);
    }

    public HomeCategoriesModel(int id, String image) {
        this(id, image, -1, null);
    }

    public int getId2() {
        return second.getId();
    }

    public String getImage2() {
        return second.getImage();
    }
}
