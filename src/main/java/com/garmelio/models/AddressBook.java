package com.garmelio.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the address book. Its JSON form, under the server's keys, is what the update screen
 * is opened with.
 */
public class AddressBook {
    private int id;
    private String name;
    private String city;
    private String street;
    private String suburb;
    private String location;
    private String mobile;

    public AddressBook(int id, String name, String city, String street, String suburb, String location, String mobile) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.street = street;
        this.suburb = suburb;
        this.location = location;
        this.mobile = mobile;
    }

    /**
     * The recipient.
     */
    public String getName() {
        return name;
    }

    /**
     * The address in one line, for example "12 Palm Street, Al Barsha, Dubai".
     */
    public String getName1() {
        return street + ", " + suburb + ", " + city;
    }

    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("address_book_id", "" + id);
            object.put("gift_recipient", name);
            object.put("street", street);
            object.put("suburb", suburb);
            object.put("city", city);
            object.put("location", location);
            object.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
