package com.garmelio.models;

/**
 * A filter group row: the group's name and the names chosen in it so far.
 */
public class FV2Modal {
    private String name;
    private String value;

    public FV2Modal(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
