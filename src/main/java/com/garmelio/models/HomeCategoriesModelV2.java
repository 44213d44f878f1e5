package com.garmelio.models;

/**
 * A tile of the home screen's main categories block.
 */
public class HomeCategoriesModelV2 extends HomeBubblesModel {

    public HomeCategoriesModelV2(int id, String name, String image) {
        super(id, name, image);
    }
}
