package com.garmelio.models;

/**
 * A selectable row of the search filter sheets and of their applied-filter chips. id is what the
 * row stands for: a facet's product count, a sort value, or for a chip its filter type.
 */
public class ALCategoriesModal {
    private int id;
    private String name;
    private boolean isSelected;

    public ALCategoriesModal(int id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }

    public ALCategoriesModal(int id, String name) {
        this(id, name, false);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
