package com.garmelio.models;

/**
 * A sort option of the filter screen: a selectable row whose value is the sort stored in
 * FilterStorage.
 */
public class SortModel extends ALCategoriesModal {

    public SortModel(String name, boolean isSelected, int value) {
        super(value, name, isSelected);
    }

    public int getValue() {
        return getId();
    }
}
