package com.garmelio.models;

/**
 * One chosen filter as FilterStorageV2 keeps it. type is one of FilterStorageV2's CTYPE_ values;
 * param and value are the request parameter and value the product list sends for it. A filter is
 * applied once the list has been reloaded with it.
 */
public class FilterStorageModal {
    private int type;
    private int id;
    private String name;
    private String param;
    private String value;
    private boolean isApplied;

    public FilterStorageModal(int type, int id, String name, String param, String value, boolean isApplied) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.param = param;
        this.value = value;
        this.isApplied = isApplied;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public String getValue() {
        return value;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }
}
