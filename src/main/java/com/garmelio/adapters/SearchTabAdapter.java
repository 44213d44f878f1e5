/*
 * Binds each SearchTabModel's name into a row and wires a click that builds a fragment for that
 * entry. The click parses the entry's id and picks the destination fragment by that id. It packs
 * the id, the row position, the adapter's flag and a fixed getBack of 1 into the fragment's
 * arguments. It then passes the fragment to MainActivity.changeFragment, so the adapter's context
 * must be a MainActivity.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.CustomizedCakesFragment;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.SearchTabModel;

import java.util.List;

/**
 * Lists search entries; tapping one opens FragmentProductV2 for that entry's id, or the cake quote
 * form for the Customized Cakes entry (50690).
 */
public class SearchTabAdapter extends RecyclerView.Adapter<SearchTabAdapter.MyViewHolder> {

    private List<SearchTabModel> searchItemList;
    private Context context;
    /**
     * Set once from flagHomeOrSearch and forwarded unchanged as backtoHomeORSearch on every click.
     */
    private int flag;

    public SearchTabAdapter(Context context, List<SearchTabModel> searchItemList,int flagHomeOrSearch) {
        this.searchItemList = searchItemList;
        this.context = context;
        flag = flagHomeOrSearch;
    }

    @Override
    public SearchTabAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_list, parent, false);
        return new SearchTabAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final SearchTabModel modal = searchItemList.get(position);
        final int pos = position;

        holder.bind(modal, pos);
    }

    @Override
    public int getItemCount() {
        return searchItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSearchItem;
        public LinearLayout llSearchLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtSearchItem = (TextView) itemView.findViewById(R.id.txtSearchItem);
            llSearchLayout = (LinearLayout) itemView.findViewById(R.id.llSearchLayout);
        }

        public void bind(final SearchTabModel modal, final int pos){
            txtSearchItem.setText(modal.getCname());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getCid must return a numeric string; a non-numeric or null value makes
                    // Integer.parseInt throw NumberFormatException when the row is tapped. The id
                    // is parsed a second time for the id argument below.
                    Fragment fpv = Integer.parseInt(modal.getCid()) == 50690 ? new CustomizedCakesFragment() : new FragmentProductV2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.parseInt(modal.getCid()));
                    bundle.putInt("position", pos);
                    bundle.putInt("backtoHomeORSearch", flag);
                    // getBack is always 1 when the fragment is opened from this adapter.
                    bundle.putInt("getBack", 1);
                    // Arguments are attached before the hand-off, then changeFragment receives
                    // code 2000, an empty string and the fragment.
                    fpv.setArguments(bundle);
                    ((MainActivity) context).changeFragment(2000, "", fpv);
                }
            });
        }
    }
}
