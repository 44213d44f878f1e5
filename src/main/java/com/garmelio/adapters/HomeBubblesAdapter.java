package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garmelio.R;
import com.garmelio.models.HomeBubblesModel;

import java.util.List;

/**
 * Round category bubbles at the top of the home screen: HomeShopByAdapter's tiles (image, tap
 * opens the category's product list) in another row layout, with the category name under the
 * image. The row layout must hold R.id.img_image.
 */
public class HomeBubblesAdapter extends HomeShopByAdapter {
    private List<? extends HomeBubblesModel> list;
    private int rowLayout;

    public HomeBubblesAdapter(Context context, List<HomeBubblesModel> list) {
        this(context, list, R.layout.row_home_bubble);
    }

    /**
     * The list is only read, so a list of a HomeBubblesModel subclass can stand in for it.
     */
    @SuppressWarnings("unchecked")
    HomeBubblesAdapter(Context context, List<? extends HomeBubblesModel> list, int rowLayout) {
        super(context, (List<HomeBubblesModel>) list);
        this.list = list;
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new Holder(v);
    }

    /**
     * Rows without R.id.rhb_name show only the image.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView rhb_name = holder.itemView.findViewById(R.id.rhb_name);
        if (rhb_name != null) {
            rhb_name.setText(list.get(position).getName());
        }
    }
}
