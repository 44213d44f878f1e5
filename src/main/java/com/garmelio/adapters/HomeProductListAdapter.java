/*
 * Feeds a RecyclerView from the list given at construction. Each row is inflated from
 * row_home_product and filled with the product's name and price, and Glide loads its image. The
 * click listener is attached once per holder and looks up the product at tap time. It then packs
 * the product's id and name, with HomeFlag set to true, into the arguments of a new
 * ProductDetailFragmentV2 and hands that fragment to MainActivity.changeFragment.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.models.ProductModel;

import java.util.ArrayList;

/**
 * Products of one home section, in a horizontal list. Tapping a product opens its detail.
 */
public class HomeProductListAdapter extends RecyclerView.Adapter<HomeProductListAdapter.Holder> {
    /**
     * Must be a MainActivity, since a tap casts it to one; it also scopes the Glide loads.
     */
    private Context mContext;
    private ArrayList<ProductModel> itemsList;

    public HomeProductListAdapter(Context context, ArrayList<ProductModel> itemsList) {
        this.mContext = context;
        this.itemsList = itemsList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against parent so it gets parent's layout params, but it is not
        // attached; RecyclerView adds it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_product, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProductModel model = itemsList.get(position);
        holder.rhp_name.setText(model.getName());
        holder.rhp_price.setText(model.getPrice());
        Glide.with(mContext).load(model.getImage()).into(holder.rhp_img);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private ImageView rhp_img;
        private TextView rhp_name, rhp_price;

        public Holder(@NonNull View view) {
            super(view);
            rhp_img = view.findViewById(R.id.rhp_img);
            rhp_name = view.findViewById(R.id.rhp_name);
            rhp_price = view.findViewById(R.id.rhp_price);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time because holders are reused. NO_POSITION means the row is
                    // being removed or is not yet laid out, so the tap is ignored.
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    ProductModel model = itemsList.get(pos);
                    ProductDetailFragmentV2 fragment = new ProductDetailFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", model.getId());
                    bundle.putString("name", model.getName());
                    bundle.putBoolean("HomeFlag", true);
                    fragment.setArguments(bundle);
                    ((MainActivity) mContext).changeFragment(1100, "", fragment);
                }
            });
        }
    }
}
