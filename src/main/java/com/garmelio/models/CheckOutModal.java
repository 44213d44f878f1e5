package com.garmelio.models;

/**
 * A product of an order, in the order summary or on the thank-you page. Of the server's product
 * row only what the list shows is kept.
 */
public class CheckOutModal {
    private String productId;
    private String name;
    private String url;
    private String subTotal;

    /**
     * A cart product from the checkout details.
     */
    public CheckOutModal(String productId, String productIdString, String name, String model, String image, String imageUrl,
                         String imageTypeId, String itemPrice, String subTotal, String quantity, String weight, String holiday,
                         String deliveryDays, String productPrice, String cost, String taxClassId, String attributes, String productAdsOn) {
        this.productId = productId;
        this.name = name;
        this.url = imageUrl;
        this.subTotal = subTotal;
    }

    /**
     * A product of a placed order; its final price is its subtotal.
     */
    public CheckOutModal(String productId, String quantity, String name, String model, String price, String finalPrice,
                         String imageTypeId, String pType, String image) {
        this.productId = productId;
        this.name = name;
        this.url = image;
        this.subTotal = finalPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getSubTotal() {
        return subTotal;
    }
}
