package com.garmelio.models;

/**
 * A customer review. date is "yyyy-MM-dd hh:mm:ss", rate the number of stars, type where it was
 * written (1 Trustpilot, 2 Google Plus, else email).
 */
public class ReviewModel {
    private String name;
    private String date;
    private String title;
    private String description;
    private int rate;
    private int type;

    public ReviewModel(String name, String date, String title, String description, int rate, int type) {
        this.name = name;
        this.date = date;
        this.title = title;
        this.description = description;
        this.rate = rate;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getRate() {
        return rate;
    }

    public int getType() {
        return type;
    }
}
