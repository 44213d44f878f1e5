package com.garmelio.models;

import org.json.JSONArray;

/**
 * A product in the cart, or an add-on offered with it (finishing touches, cross-sell), whose
 * quantity is what the cart holds of it. Prices are texts to show.
 */
public class CartModal {

    /**
     * The products of the last cart load, as the server sent them. CartFragment stores them;
     * OrderProcessedFragment reads them after the order to ask a message for each cake.
     */
    public static JSONArray getAllItemCartJsonArray = new JSONArray();

    private int productId;
    private String productIdString;
    private String name;
    private String image;
    private String price;
    private String discountedPrice;
    private int qty;
    private boolean removeVisible;

    /**
     * A cart row. productIdString is the id with its options that the cart calls use; model,
     * image type and subtotal are taken but not kept, as no screen shows them.
     */
    public CartModal(int productId, String productIdString, String name, String model, String image, int imageTypeId, String price, int qty, String subtotal) {
        this.productId = productId;
        this.productIdString = productIdString;
        this.name = name;
        this.image = image;
        this.price = price;
        this.qty = qty;
    }

    /**
     * An add-on, none of it in the cart yet.
     */
    public CartModal(int productId, String name, String image, String price) {
        this.productId = productId;
        this.name = name;
        this.image = image;
        this.price = price;
    }

    /**
     * A cross-sell add-on with its price after the discount.
     */
    public CartModal(int productId, String name, String image, String price, String discountedPrice) {
        this(productId, name, image, price);
        this.discountedPrice = discountedPrice;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductIdString() {
        return productIdString;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Whether the row shows its remove strip (the cart's edit mode).
     */
    public boolean isRemoveVisible() {
        return removeVisible;
    }

    public void setRemoveVisible(boolean removeVisible) {
        this.removeVisible = removeVisible;
    }
}
