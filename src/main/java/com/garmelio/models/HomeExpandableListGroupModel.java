package com.garmelio.models;

/**
 * A category of the home screen's expandable list: the filter list's group row with the
 * category's image.
 */
public class HomeExpandableListGroupModel extends FilterExpandableListGroupModel {
    private String image;

    public HomeExpandableListGroupModel(String name, String image, int id) {
        super(id, name, false);
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
