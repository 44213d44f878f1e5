package com.garmelio.models;

import androidx.fragment.app.Fragment;

/**
 * A drawer entry and the screen it opens. The category id (-1 for the fixed entries) is taken but
 * not kept: the fragment already carries it.
 */
public class NavigationMenuModel {
    private String name;
    private int icon;
    private Fragment fragment;

    public NavigationMenuModel(int id, String name, int icon, Fragment fragment) {
        this.name = name;
        this.icon = icon;
        this.fragment = fragment;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
