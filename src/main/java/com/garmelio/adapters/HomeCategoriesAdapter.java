/*
 * HomeBubblesAdapter inflates the two-image row and binds and handles the first image; this class
 * adds the lower image. The lower image is loaded on bind, and it is hidden but keeps its place
 * when image2 is null. Tapping it opens a FragmentProductV2 for the model's id2 through
 * MainActivity.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.HomeCategoriesModel;

import java.util.List;

/**
 * Horizontal category strip of the older home screen. Each column holds two category images, one
 * above the other; the first acts as HomeBubblesAdapter's tile, the second opens id2. The last
 * column of an odd count has no second image (null image2).
 */
public class HomeCategoriesAdapter extends HomeBubblesAdapter {
    private Context context;
    private List<HomeCategoriesModel> list;

    public HomeCategoriesAdapter(Context context, List<HomeCategoriesModel> list) {
        super(context, list, R.layout.row_home_category);
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = super.onCreateViewHolder(parent, viewType);
        // The listener is set once per holder, not on each bind, so it reads the holder's current
        // position at tap time instead of capturing one.
        holder.itemView.findViewById(R.id.rhc_img_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or the data changed before layout, so
                // there is no model to open.
                if (pos == RecyclerView.NO_POSITION) return;
                FragmentProductV2 fragment = new FragmentProductV2();
                Bundle bundle = new Bundle();
                bundle.putInt("id", list.get(pos).getId2());
                fragment.setArguments(bundle);
                ((MainActivity) context).changeFragment(2000, "", fragment);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        HomeCategoriesModel model = list.get(position);
        ImageView rhc_img_2 = holder.itemView.findViewById(R.id.rhc_img_2);
        if (model.getImage2() != null) {
            rhc_img_2.setVisibility(View.VISIBLE);
            Glide.with(context).load(model.getImage2()).into(rhc_img_2);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the last column keeps
            // the same size as the others.
            rhc_img_2.setVisibility(View.INVISIBLE);
        }
    }
}
