package com.garmelio.models;

/**
 * A section of the older home screen's product lists. HomeFragment only keeps an empty list of
 * them and reads nothing from it.
 */
public class ProductListModel {
}
