/*
 * Shows the filters currently applied as a list of name rows, and removes one either when the
 * caller passes a matching item to remove or when the user taps its row. The adapter works
 * directly on the list given to its constructor, so add, remove and tap removals all change the
 * caller's list and then redraw every row. After a tap removal, the registered
 * ALFilterRemoveListener, if any, receives the removed item, and the list has already changed by
 * then.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.ALFilterRemoveListener;
import com.garmelio.models.ALCategoriesModal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ALAppliedFilterAdapter extends RecyclerView.Adapter<ALAppliedFilterAdapter.Holder> {
    private Context context;
    /**
     * The empty list here is replaced by the constructor argument, so the adapter and its creator
     * share one list object.
     */
    private List<ALCategoriesModal> filterCategoryList = new ArrayList<>();
    private ALFilterRemoveListener alFilterRemoveListener;

    public ALAppliedFilterAdapter(Context context, List<ALCategoriesModal> filterCategoryList) {
        this.context = context;
        this.filterCategoryList = filterCategoryList;
    }

    public void add(ALCategoriesModal modal){
        filterCategoryList.add(modal);
        notifyDataSetChanged();
    }

    public void setOnALFilterRemoveListener(ALFilterRemoveListener alFilterRemoveListener) {
        this.alFilterRemoveListener = alFilterRemoveListener;
    }

    /**
     * Matches on both id and name, and removes every matching entry rather than only the first.
     * Going through the iterator's own remove avoids a ConcurrentModificationException while
     * looping; entries whose name is null would throw on equals.
     */
    public void remove(ALCategoriesModal modal) {
        Iterator<ALCategoriesModal> iter = filterCategoryList.iterator();
        while (iter.hasNext()) {
            ALCategoriesModal str = iter.next();
            if (str.getId() == modal.getId() && str.getName().equals(modal.getName())) {
                iter.remove();
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ALAppliedFilterAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ALAppliedFilterAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_bs_al_applied_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ALAppliedFilterAdapter.Holder holder, int position) {
        holder.bind(filterCategoryList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return filterCategoryList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
        }

        public void bind(ALCategoriesModal modal, final int position) {
            tv_name.setText(modal.getName());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The live adapter position is read at tap time because the position passed to
                    // bind can be stale after earlier removals. NO_POSITION means the row is
                    // already leaving the list, so the tap is ignored.
                    int current = getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) return;
                    ALCategoriesModal removed = filterCategoryList.remove(current);
                    notifyDataSetChanged();
                    // The listener is optional; without one the row still disappears.
                    if (alFilterRemoveListener != null) alFilterRemoveListener.onRemove(removed);
                }
            });
        }
    }
}
