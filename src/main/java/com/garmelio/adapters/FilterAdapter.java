package com.garmelio.adapters;

import android.content.Context;

import com.garmelio.interfaces.GeneralCommunicator;
import com.garmelio.interfaces.ItemClickCallback;
import com.garmelio.models.FilterModel;

import java.util.List;

/**
 * The filter groups of the older filter screen: the same rows as FV2Adapter, a tapped group being
 * handed to the communicator as its only parameter.
 */
public class FilterAdapter extends FV2Adapter {

    public FilterAdapter(Context context, List<FilterModel> list, final GeneralCommunicator communicator) {
        super(list, context, new ItemClickCallback() {
            @Override
            public void onItemClicked(int type, Object data, int extradata) {
                communicator.communicate(data);
            }
        });
    }
}
