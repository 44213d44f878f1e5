package com.garmelio.models;

/**
 * The filter group row of the older filter screen, which calls the group's name its title.
 */
public class FilterModel extends FV2Modal {

    public FilterModel(String title, String value) {
        super(title, value);
    }

    public String getTitle() {
        return getName();
    }
}
