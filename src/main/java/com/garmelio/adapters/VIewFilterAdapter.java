/*
 * Lists filter entries in a RecyclerView, each row showing the entry's name and a close icon. A
 * click on the close icon goes out through ItemClickCallback with the entry and its current
 * position, and the receiver decides what to do. Rows are deleted only when remove is called. The
 * adapter works on the very list passed to its constructor, so removals also change the caller's
 * list.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.ItemClickCallback;
import com.garmelio.models.FilterStorageModal;

import java.util.ArrayList;
import java.util.List;

public class VIewFilterAdapter extends RecyclerView.Adapter<VIewFilterAdapter.Holder> {

    private Context context;
    private List<FilterStorageModal> listing = new ArrayList<>();
    private ItemClickCallback callback;

    public VIewFilterAdapter(Context context, List<FilterStorageModal> listing, ItemClickCallback callback) {

        this.context = context;
        // The caller's list is kept by reference, not copied, so changes made to it outside the
        // adapter show up only after a notify call.
        this.listing = listing;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_view_filter_v2, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.bind(listing.get(position), position);
    }

    /**
     * pos must be within 0..size-1 or List.remove throws. Every row is rebound afterwards, so
     * positions captured earlier no longer match their rows.
     */
    public void remove(int pos) {
        listing.remove(pos);
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private ImageView img_close;

        public Holder(View itemView) {
            super(itemView);
            img_close = itemView.findViewById(R.id.img_close);
            tv_name = itemView.findViewById(R.id.tv_name);

        }

        public void bind(final FilterStorageModal model, final int position) {
            tv_name.setText(model.getName());
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first argument is always 0 here. The row's current index is passed,
                    // not the one it was bound with.
                    int current = getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    callback.onItemClicked(0, model, current);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listing.size();
    }
}
