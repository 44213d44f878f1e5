/*
 * Shows tiles from HomeBubblesModel items, each loading its image with Glide. Tapping a tile opens
 * FragmentProductV2 with that item's id through MainActivity.changeFragment.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.HomeBubblesModel;

import java.util.ArrayList;
import java.util.List;

public class HomeShopByAdapter extends RecyclerView.Adapter<HomeShopByAdapter.Holder> {
    LayoutInflater inflter;
    private int defaultVisible = 5;
    private Context context;
    /**
     * The initial empty list is replaced in the constructor, so the list passed in must be
     * non-null for getItemCount to work.
     */
    private List<HomeBubblesModel> list = new ArrayList<>();

    public HomeShopByAdapter(Context context, List<HomeBubblesModel> arrayList) {
        this.list = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_shop_by, null);
        Holder rcv = new Holder(v);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class Holder extends RecyclerView.ViewHolder {
        private ImageView img_image;

        public Holder(@NonNull View view) {
            super(view);


            img_image = (ImageView) view.findViewById(R.id.img_image);

            // The listener sits on the whole row view and is set once per holder. The item is
            // looked up by getAdapterPosition at click time, and clicks during NO_POSITION are
            // ignored.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;

                    FragmentProductV2 fragment = new FragmentProductV2();
                    Bundle bundle = new Bundle();
                    // Only the id goes into the arguments, without the getBack value that the
                    // section adapters add.
                    bundle.putInt("id", list.get(pos).getId());
                    fragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(2000, "", fragment);
                }
            });
        }

        public void bind(HomeBubblesModel model, int position) {

            // Both listener callbacks return false, so Glide still sets the loaded drawable, or
            // its failure handling, on img_image as if no listener were attached.
            Glide.with(context).load(model.getImage()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(img_image);
        }
    }


}
