/*
 * Holds one filter group entry: name, selection flag, numeric id or price string, parent id,
 * product count, a type code, a URL, a parameter name and a hasSub flag. Four constructors fill
 * different subsets. The first three always set url and paramName to empty strings and hasSub to
 * false, while only the last takes all ten values from the caller. Fields a constructor skips keep
 * Java defaults of 0, false or null.
 */
package com.garmelio.models;

public class FilterExpandableListGroupModel {
    private int id;
    private String name;
    private boolean isSelected;
    private String parent_id;
    private String price;
    private String total_product;
    private String url;
    private int type;
    private boolean hasSub;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Declared below its accessors, which Java allows, so getParamName and setParamName above work
     * on this field.
     */
    private String paramName;


    /**
     * Id-based form: type stays 0, and price, parent_id and total_product stay null.
     */
    public FilterExpandableListGroupModel(int id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
        this.url = "";
        this.paramName = "";
        this.hasSub = false;
    }

    /**
     * Keys the entry by a price string, not an id, so id and type stay 0 and parent_id and
     * total_product stay null.
     */
    public FilterExpandableListGroupModel(String price, String name, boolean isSelected) {
        this.price = price;
        this.name = name;
        this.isSelected = isSelected;
        this.url = "";
        this.paramName = "";
        this.hasSub = false;
    }

    /**
     * Sets url and paramName to empty strings rather than null, so string methods called on them
     * succeed without a null check.
     */
    public FilterExpandableListGroupModel(int type, int id, String name, boolean isSelected, String price, String parent_id, String total_product) {
        this.id = id;
        this.type = type;
        this.hasSub = false;
        this.name = name;
        this.isSelected = isSelected;
        this.price = price;
        this.parent_id = parent_id;
        this.url = "";
        this.paramName = "";
        this.total_product = total_product;
    }

    /**
     * Takes url and paramName as given, so either may be null here, unlike in the three shorter
     * forms.
     */
    public FilterExpandableListGroupModel(int type, int id, String name, boolean isSelected, String price, String parent_id, String total_product, String paramName, String url, boolean hasSub) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.isSelected = isSelected;
        this.price = price;
        this.parent_id = parent_id;
        this.total_product = total_product;
        this.paramName = paramName;
        this.url = url;
        this.hasSub = hasSub;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasSub() {
        return hasSub;
    }

    public void setHasSub(boolean hasSub) {
        this.hasSub = hasSub;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getTotal_product() {
        return total_product;
    }

    public void setTotal_product(String total_product) {
        this.total_product = total_product;
    }
}
