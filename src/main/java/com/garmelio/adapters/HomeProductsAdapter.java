/*
 * Shows the home screen as a vertical list of sections, each with a heading, a horizontal strip of
 * products and a more button. onBindViewHolder reads the section's title and product list from the
 * HomeProductModel at that index and builds a new HomeProductListAdapter for the strip. It also
 * wires imgMore to open FragmentProductV2 with the section id and getBack 2 through
 * MainActivity.changeFragment.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.HomeProductModel;
import com.garmelio.models.ProductModel;

import java.util.ArrayList;

public class HomeProductsAdapter extends RecyclerView.Adapter<HomeProductsAdapter.ItemRowHolder> {

    private ArrayList<HomeProductModel> dataList;
    private Context mContext;

    public HomeProductsAdapter(Context context, ArrayList<HomeProductModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_single_list, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {

        final String sectionName = dataList.get(i).getTitle();

        // The cast needs getProductList to return an ArrayList at runtime. Any other List
        // implementation throws ClassCastException here.
        ArrayList<ProductModel> singleSectionItems = (ArrayList<ProductModel>) dataList.get(i).getProductList();

        itemRowHolder.txtHeadingTitle.setText(sectionName);

        // A new inner adapter and LinearLayoutManager are created on every bind, so a recycled
        // row's strip starts from the beginning and keeps no scroll position from its earlier
        // section.
        HomeProductListAdapter itemListDataAdapter = new HomeProductListAdapter(mContext, singleSectionItems);

        itemRowHolder.recycler_view_list.setHasFixedSize(true);
        itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
        itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);

        itemRowHolder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentProductV2 fragment = new FragmentProductV2();
                Bundle bundle = new Bundle();
                Log.d("__DATA__",""+dataList.get(i).getId());
                // Uses the index i captured when the row was bound, not the holder's current
                // adapter position.
                bundle.putInt("id", dataList.get(i).getId());
                bundle.putInt("getBack",2);
                fragment.setArguments(bundle);
                ((MainActivity) mContext).changeFragment(2000, "", fragment);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null dataList counts as zero rows, so the adapter can be set before data is available.
        return (null != dataList ? dataList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView txtHeadingTitle;
        RecyclerView recycler_view_list;
        ImageView imgMore;


        public ItemRowHolder(View view) {
            super(view);
            txtHeadingTitle = (TextView) view.findViewById(R.id.txtHeadingTitle);
            recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            imgMore = (ImageView) view.findViewById(R.id.imgMore);
        }

    }

}
