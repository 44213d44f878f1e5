/*
 * Holds an order's number, date and earned points as texts, fixed at construction, plus a
 * selection flag that is the only state that changes.
 */
package com.garmelio.models;

/**
 * The reward points one order earned.
 */
public class RewardsModal {
    private String orderNo;
    private String date;
    private String points;
    private boolean isSelected;

    /**
     * isSelected is not set here, so each new entry starts unselected (false).
     */
    public RewardsModal(String orderNo, String date, String points) {
        this.orderNo = orderNo;
        this.date = date;
        this.points = points;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getDate() {
        return date;
    }

    public String getPoints() {
        return points;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
