/*
 * Holds an order's id, name and delivery date as the texts given, fixed at construction and
 * returned unchanged; nothing is parsed or checked, so a null passes straight through.
 */
package com.garmelio.models;

/**
 * An order in the open, past or cancelled orders list.
 */
public class OrderHistoryModal {
    private String orderId;
    private String orderName;
    private String deliveryDate;

    public OrderHistoryModal(String orderId, String orderName, String deliveryDate) {
        this.orderId = orderId;
        this.orderName = orderName;
        this.deliveryDate = deliveryDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }
}
