package com.garmelio.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery address used before. Screens hand one to the next as the text of its JSON form, under
 * the keys of the server's address rows, and read it back with the JSON constructor. location is
 * the kind of place (Office, Home...), relation the recipient's relationship to the sender.
 */
public class SavedAddresses {
    private int id;
    private String name;
    private String location;
    private String relation;
    private String address_line1;
    private String address_line2;
    private String city;
    private String mobile_number;
    private String country_name;
    private String postcode;
    private String telephone;
    private boolean isSelected;

    /**
     * An empty address, used when none could be read.
     */
    public SavedAddresses() {
    }

    public SavedAddresses(int id, String name, String location, String relation, String address_line1, String address_line2,
                          String city, String mobile_number, String country_name, String postcode, String telephone, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.relation = relation;
        this.address_line1 = address_line1;
        this.address_line2 = address_line2;
        this.city = city;
        this.mobile_number = mobile_number;
        this.country_name = country_name;
        this.postcode = postcode;
        this.telephone = telephone;
        this.isSelected = isSelected;
    }

    /**
     * Reads the form getJsonObject writes; throws when a key is missing, as it is from an empty
     * address's form.
     */
    public SavedAddresses(JSONObject object) throws JSONException {
        this(Integer.parseInt(object.getString("address_book_id")), object.getString("recipient_name"),
                object.getString("location_type"), object.getString("relationship"), object.getString("address_line1"),
                object.getString("address_line2"), object.getString("city"), object.getString("mobile_number"),
                object.getString("country_name"), object.getString("postcode"), object.getString("telephone"), false);
    }

    /**
     * Values still null are left out.
     */
    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("address_book_id", "" + id);
            object.put("recipient_name", name);
            object.put("location_type", location);
            object.put("relationship", relation);
            object.put("address_line1", address_line1);
            object.put("address_line2", address_line2);
            object.put("city", city);
            object.put("mobile_number", mobile_number);
            object.put("country_name", country_name);
            object.put("postcode", postcode);
            object.put("telephone", telephone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRelation() {
        return relation;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public String getAddress_line2() {
        return address_line2;
    }

    public void setAddress_line2(String address_line2) {
        this.address_line2 = address_line2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getCountry_name() {
        return country_name;
    }

    /**
     * The one address of the list whose deliver, edit and delete buttons show.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
