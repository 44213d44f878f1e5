/*
 * Lists home sections vertically. Each row shows a HomeProductModelV2 title, a horizontal
 * RecyclerView of paired products driven by HomeProductListAdapterV2, and a More text. The nested
 * list's layout manager and flags are set once per holder in its constructor, while bind only
 * swaps in a new inner adapter for the row's products. Tapping More opens FragmentProductV2 for
 * the section at the holder's current position, with getBack 2.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.HomeProductModelV2;

import java.util.ArrayList;

public class HomeProductsAdapterV2 extends RecyclerView.Adapter<HomeProductsAdapterV2.Holder> {

    private ArrayList<HomeProductModelV2> dataList;
    private Context mContext;


    public HomeProductsAdapterV2(Context context, ArrayList<HomeProductModelV2> dataList) {

        this.mContext = context;
        this.dataList = dataList;
    }


    @NonNull
    @Override
    public HomeProductsAdapterV2.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_home_single_list_v2, null);
        Holder mh = new Holder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeProductsAdapterV2.Holder holder, int position) {
        holder.bind(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // dataList must be non-null, because unlike HomeProductsAdapter there is no null check
        // here.
        return dataList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        private RecyclerView recycler_view_list;
        private TextView txtHeadingTitle, tvMore;

        public Holder(@NonNull View view) {
            super(view);

            txtHeadingTitle = (TextView) view.findViewById(R.id.txtHeadingTitle);
            tvMore = (TextView) view.findViewById(R.id.tvMore);
            recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            recycler_view_list.setNestedScrollingEnabled(false);
            recycler_view_list.setHasFixedSize(true);
            // Set once here because the holder keeps its nested RecyclerView. bind only replaces
            // the adapter, so recycled rows reuse this horizontal layout manager.
            recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at click time so a recycled holder opens the section it now
                    // shows. NO_POSITION is skipped so dataList.get is never called with -1.
                    int i = getAdapterPosition();
                    if (i == RecyclerView.NO_POSITION) return;
                    FragmentProductV2 fragment = new FragmentProductV2();
                    Bundle bundle = new Bundle();
                    Log.d("__DATA__", "" + dataList.get(i).getId());
                    bundle.putInt("id", dataList.get(i).getId());
                    bundle.putInt("getBack", 2);
                    fragment.setArguments(bundle);
                    ((MainActivity) mContext).changeFragment(2000, "", fragment);
                }
            });
        }


        public void bind(HomeProductModelV2 model, int position) {
            txtHeadingTitle.setText(model.getTitle());

            // getProductList is handed straight to the inner adapter, which keeps it by reference
            // and lays out two products per cell.
            HomeProductListAdapterV2 itemListDataAdapter = new HomeProductListAdapterV2(mContext, model.getProductList());
            recycler_view_list.setAdapter(itemListDataAdapter);
        }
    }
}
