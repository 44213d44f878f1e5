package com.garmelio.models;

/**
 * A subcategory row under a category of the home screen's expandable list: the filter list's
 * child row with only an id and a name.
 */
public class ExpandableChildModel extends FilterExpandableChildModel {

    public ExpandableChildModel(int id, String name) {
        super(id, name, null, null, false);
    }
}
