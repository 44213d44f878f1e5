package com.garmelio.models;

/**
 * An occasion of the search tab. cid is the category id, as text, that opens its products.
 */
public class SearchTabModel {
    private String cid;
    private String cname;

    public SearchTabModel(String cid, String cname) {
        this.cid = cid;
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }
}
