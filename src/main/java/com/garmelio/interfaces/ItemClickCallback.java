package com.garmelio.interfaces;

/**
 * Universal item click listener
 */
public interface ItemClickCallback {
    /**
     * This is the only type code declared here. The meaning of extradata depends on type.
     */
    int ITEM_TYPE_FILTER_LEVEL_1 = 0;

    void onItemClicked(int type, Object data, int extradata);
}
