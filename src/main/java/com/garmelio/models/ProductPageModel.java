/*
 * Plain holder for one product listing: numeric id, name, image URL and link, price, a category id
 * tied to preparation time, delivery data, image height and width as strings, a video flag and
 * icon, a strike price and an instant-delivery flag. The two constructors differ only in whether
 * strikePrice is supplied or set to an empty string. Each field has a getter and setter, and no
 * value is validated on the way in.
 */
package com.garmelio.models;

/**
 * This is model class to get the Products list of a particular category
 */
public class ProductPageModel {

    /**
     * Fields have package-private access, so any class in com.garmelio.models can read and write
     * them directly, bypassing the setters.
     */
    int p_id;
    String p_name;
    String p_imgurl;
    String p_imglink;
    String p_price;
    String category_id_for_24hours_preparation_time;
    String p_deliverydata;
    /**
     * Image dimensions are kept as the strings passed in, so callers must parse them before using
     * them as numbers.
     */
    String img_height;
    String img_width;
    /**
     * hasVideo and videoIcon are set independently, and nothing ties a non-null icon to hasVideo
     * being true.
     */
    boolean hasVideo;
    String videoIcon;
    String strikePrice;

    /**
     * Set separately from p_deliverydata, so the two values are never checked against each other.
     */
    boolean instantdelivery;

    /**
     * Without a strike price argument, strikePrice becomes an empty string, not null, so
     * getStrikePrice returns a non-null value for objects built here unless setStrikePrice later
     * stores null.
     */
    public ProductPageModel(int p_id, String p_name, String p_imgurl, String p_imglink, String p_price, String category_id_for_24hours_preparation_time, String p_deliverydata, String img_height, String img_width, boolean hasVideo, String videoIcon,boolean instantdelivery) {
        this.p_id = p_id;
        this.p_name = p_name;
        this.p_imgurl = p_imgurl;
        this.p_imglink = p_imglink;
        this.p_price = p_price;
        this.category_id_for_24hours_preparation_time = category_id_for_24hours_preparation_time;
        this.p_deliverydata = p_deliverydata;
        this.img_height = img_height;
        this.img_width = img_width;
        this.hasVideo = hasVideo;
        this.videoIcon = videoIcon;
        this.strikePrice = "";
        this.instantdelivery = instantdelivery;
    }

    /**
     * Same as the twelve-argument form except that it stores the supplied strikePrice, which may
     * be null.
     */
    public ProductPageModel(int p_id, String p_name, String p_imgurl, String p_imglink, String p_price,
                            String category_id_for_24hours_preparation_time, String p_deliverydata, String img_height,
                            String img_width, boolean hasVideo, String videoIcon,
                            String strikePrice,boolean instantdelivery) {
        this.p_id = p_id;
        this.p_name = p_name;
        this.p_imgurl = p_imgurl;
        this.p_imglink = p_imglink;
        this.p_price = p_price;
        this.category_id_for_24hours_preparation_time = category_id_for_24hours_preparation_time;
        this.p_deliverydata = p_deliverydata;
        this.img_height = img_height;
        this.img_width = img_width;
        this.hasVideo = hasVideo;
        this.videoIcon = videoIcon;
        this.strikePrice = strikePrice;
        this.instantdelivery=instantdelivery;
    }

    public String getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = strikePrice;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getVideoIcon() {
        return videoIcon;
    }

    public void setVideoIcon(String videoIcon) {
        this.videoIcon = videoIcon;
    }

    /**
     * Reports only id, name, image URL, link and price, e.g. "ID = 7 >> Name = Rose >> ...";
     * delivery, video, size and strike-price fields are left out, and null strings print as the
     * word null.
     */
    public String toString() {
        return "ID = " + p_id + " >> Name = " + p_name + " >> IMAGE = " + p_imgurl + " >> LINK = " + p_imglink + " >> PRICE = " + p_price;
    }

    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getP_imgurl() {
        return p_imgurl;
    }

    public void setP_imgurl(String p_imgurl) {
        this.p_imgurl = p_imgurl;
    }

    public String getP_imglink() {
        return p_imglink;
    }

    public void setP_imglink(String p_imglink) {
        this.p_imglink = p_imglink;
    }

    public String getP_price() {
        return p_price;
    }

    public void setP_price(String p_price) {
        this.p_price = p_price;
    }

    public String getCategory_id_for_24hours_preparation_time() {
        return category_id_for_24hours_preparation_time;
    }

    public void setCategory_id_for_24hours_preparation_time(String category_id_for_24hours_preparation_time) {
        this.category_id_for_24hours_preparation_time = category_id_for_24hours_preparation_time;
    }

    public String getP_deliverydata() {
        return p_deliverydata;
    }

    public void setP_deliverydata(String p_deliverydata) {
        this.p_deliverydata = p_deliverydata;
    }

    public String getImg_height() {
        return img_height;
    }

    public void setImg_height(String img_height) {
        this.img_height = img_height;
    }

    public String getImg_width() {
        return img_width;
    }

    public void setImg_width(String img_width) {
        this.img_width = img_width;
    }

    public boolean isInstantdelivery() {
        return instantdelivery;
    }

    public void setInstantdelivery(boolean instantdelivery) {
        this.instantdelivery = instantdelivery;
    }
}
