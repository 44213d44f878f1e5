package com.garmelio.models;

/**
 * A delivery time choice. timing is the text shown, "title|time|price" (for example
 * "Morning|9 AM - 1 PM|AED 20"), value what is stored when it is chosen.
 */
public class TimingModal {
    private String[] timing;
    private String value;
    private boolean isSelected;

    public TimingModal(String timing, String value, boolean isSelected) {
        this.timing = timing.split("\\|", 3);
        this.value = value;
        this.isSelected = isSelected;
    }

    public String getTitle() {
        return part(0);
    }

    public String getTime() {
        return part(1);
    }

    public String getPrice() {
        return part(2);
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private String part(int index) {
        return index < timing.length ? timing[index].trim() : "";
    }
}
