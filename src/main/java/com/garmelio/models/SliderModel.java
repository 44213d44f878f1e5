package com.garmelio.models;

/**
 * A home banner. id is the product or category it links to (0 for none); type "product" opens
 * the product itself, any other a category's list. The tabby_ values belong to the instalment
 * offer shown with the banner.
 */
public class SliderModel {
    private int id;
    private String url;
    private String type;
    private String tabby_popup;
    private boolean tabby_status;
    private String tabby_text;
    private String banner_title;
    private String banner_subtitle;

    public SliderModel(int id, String url, String type, String tabby_popup, boolean tabby_status, String tabby_text, String banner_title, String banner_subtitle) {
        this.id = id;
        this.url = url;
        this.type = type;
        this.tabby_popup = tabby_popup;
        this.tabby_status = tabby_status;
        this.tabby_text = tabby_text;
        this.banner_title = banner_title;
        this.banner_subtitle = banner_subtitle;
    }

    public boolean hasClick() {
        return id > 0;
    }

    public boolean directLinkToProduct() {
        return "product".equals(type);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTabby_popup() {
        return tabby_popup;
    }

    public boolean isTabby_status() {
        return tabby_status;
    }

    public String getTabby_text() {
        return tabby_text;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public String getBanner_subtitle() {
        return banner_subtitle;
    }
}
