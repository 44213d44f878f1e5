package com.garmelio.adapters;

import android.content.Context;

import com.garmelio.R;
import com.garmelio.models.HomeCategoriesModelV2;

import java.util.List;

/**
 * Main category tiles of the home screen (two per row): image and name, tap opens the category's
 * product list.
 */
public class HomeCategoriesAdapterV2 extends HomeBubblesAdapter {

    public HomeCategoriesAdapterV2(Context context, List<HomeCategoriesModelV2> list) {
        super(context, list, R.layout.row_home_category_v2);
    }
}
