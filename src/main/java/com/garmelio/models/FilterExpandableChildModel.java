/*
 * Holds one filter child entry: a display name, a selected flag, and either a numeric id with a
 * product count and parameter name or a string backId. The two constructors fill disjoint identity
 * fields, so whatever the chosen constructor skips stays 0 or null until a setter fills it.
 */
package com.garmelio.models;

public class FilterExpandableChildModel {
    private int id;
    private String name;
    private boolean isSelected;
    private String totalProducts;
    private String param_name;
    private String backId;

    public FilterExpandableChildModel(int id, String name, String totalProducts, String param_name, boolean isSelected) {
        this.id = id;
        this.totalProducts = totalProducts;
        this.name = name;
        this.isSelected = isSelected;
        this.param_name = param_name;
    }

    /**
     * Leaves id at 0 and totalProducts and param_name null, so only backId identifies the entry.
     */
    public FilterExpandableChildModel(String backId, String name, boolean isSelected) {
        this.backId = backId;
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getParam_name() {
        return param_name;
    }

    public void setParam_name(String param_name) {
        this.param_name = param_name;
    }

    public String getTotalProducts() {
        return totalProducts;
    }

    public void setTotalProducts(String totalProducts) {
        this.totalProducts = totalProducts;
    }

    public String getBackId() {
        return backId;
    }

    public void setBackId(String backId) {
        this.backId = backId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
