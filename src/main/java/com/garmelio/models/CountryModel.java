/*
 * Holds one country entry: name, numeric id, ISOCode2 and ISOCode3 codes, dailCode, a selection
 * flag, and either an in-memory bitmap or an image path. Four constructors fill different subsets
 * of these, and any field a constructor skips keeps its Java default. getImage returns a freshly
 * scaled copy, not the stored bitmap.
 */
package com.garmelio.models;

import android.graphics.Bitmap;

public class CountryModel {
    private String name;
    private int id;
    private String ISOCode2;
    private String ISOCode3;
    private String dailCode;
    private Bitmap image;
    private boolean isSelected;
    private String imagePath;

    public CountryModel(int contry_id, String name, String ISOCode2, String ISOCode3, String dailCode, boolean isSelected) {
        this.name = name;
        this.id = contry_id;
        this.ISOCode2 = ISOCode2;
        this.ISOCode3 = ISOCode3;
        this.dailCode = dailCode;
        this.image = image;
        this.isSelected = isSelected;
    }

    /**
     * Path-based form: image is left null, so a bitmap must be given through setImage before
     * getImage is called, while imagePath holds the location.
     */
    public CountryModel(String name, int id, String ISOCode2, String ISOCode3, String dailCode, String imagePath) {
        this.name = name;
        this.id = id;
        this.ISOCode2 = ISOCode2;
        this.ISOCode3 = ISOCode3;
        this.dailCode = dailCode;
        this.image = null;
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Takes no selection flag or image, so isSelected starts false and image and imagePath stay
     * null.
     */
    public CountryModel(int id, String name, String ISOCode2, String ISOCode3, String dailCode) {
        this.name = name;
        this.id = id;
        this.ISOCode2 = ISOCode2;
        this.ISOCode3 = ISOCode3;
        this.dailCode = dailCode;
    }

    /**
     * Name-only form with id fixed at 0, while the ISO codes, dailCode and imagePath stay null.
     */
    public CountryModel(String name) {
        this.name = name;
        this.id = 0;
    }

    public Bitmap getImage() {
        // Creates a new 60×60 bitmap on each call with filtering off, so pixels are sampled
        // without smoothing; the stored image must be non-null.
        return Bitmap.createScaledBitmap(image, 60, 60, false);
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getISOCode2() {
        return ISOCode2;
    }

    public void setISOCode2(String ISOCode2) {
        this.ISOCode2 = ISOCode2;
    }

    public String getISOCode3() {
        return ISOCode3;
    }

    public void setISOCode3(String ISOCode3) {
        this.ISOCode3 = ISOCode3;
    }

    public String getDailCode() {
        return dailCode;
    }

    public void setDailCode(String dailCode) {
        this.dailCode = dailCode;
    }
}
