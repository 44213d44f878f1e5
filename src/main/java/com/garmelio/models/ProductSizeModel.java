package com.garmelio.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A size of a product. selectedVasId is the size's own product id, which the add-to-cart request
 * is built on; prices are texts such as "AED 150". A size made with image URLs replaces the
 * gallery when chosen; one made without has an empty list.
 */
public class ProductSizeModel {
    private String optionId;
    private String optionValueId;
    private String name;
    private String price;
    private String stems;
    private int selectedVasId;
    private List<String> imageUrls;
    private boolean imageList;
    private boolean isSelected;
    private String strikePrice;
    private String pTime;

    public ProductSizeModel(String optionId, String optionValueId, String name, String price, String stems, int selectedVasId, List<String> imageUrls, boolean isSelected, String strikePrice, String pTime) {
        this.optionId = optionId;
        this.optionValueId = optionValueId;
        this.name = name;
        this.price = price;
        this.stems = stems;
        this.selectedVasId = selectedVasId;
        this.imageUrls = imageUrls;
        this.imageList = true;
        this.isSelected = isSelected;
        this.strikePrice = strikePrice;
        this.pTime = pTime;
    }

    public ProductSizeModel(String optionId, String optionValueId, String name, String price, String stems, int selectedVasId, boolean isSelected, String strikePrice, String pTime) {
        this(optionId, optionValueId, name, price, stems, selectedVasId, new ArrayList<String>(), isSelected, strikePrice, pTime);
        this.imageList = false;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionValueId() {
        return optionValueId;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Whether the size names a number of stems to show.
     */
    public boolean isStems() {
        return !stems.isEmpty();
    }

    public String getStems() {
        return stems;
    }

    public int getSelectedVasId() {
        return selectedVasId;
    }

    public boolean isImageList() {
        return imageList;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getStrikePrice() {
        return strikePrice;
    }

    /**
     * The preparation time to show; empty when there is none.
     */
    public String getpTime() {
        return pTime;
    }
}
