package com.garmelio.models;

/**
 * A vase offered with a product. id is the option id added to the cart request; an empty id adds
 * nothing.
 */
public class VaseModel {
    private String id;
    private String optionValueId;
    private String name;
    private String image;
    private String price;
    private boolean isSelected;

    public VaseModel(String id, String optionValueId, String name, String image, String price, boolean isSelected) {
        this.id = id;
        this.optionValueId = optionValueId;
        this.name = name;
        this.image = image;
        this.price = price;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public String getOptionValueId() {
        return optionValueId;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
