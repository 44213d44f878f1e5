/*
 * Binds each FV2Modal to a row showing its name and, when it is non-empty, its chosen value. A row
 * tap becomes one ItemClickCallback call carrying the level-one filter type, the model and its
 * position. The callback decides what happens next; FilterAdapter reuses this class by wrapping
 * its communicator in such a callback.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.ItemClickCallback;
import com.garmelio.models.FV2Modal;

import java.util.List;

/**
 * Lists the filter groups with the names chosen in each; tapping a group reports it to the
 * callback as ITEM_TYPE_FILTER_LEVEL_1 with its position.
 */
public class FV2Adapter extends RecyclerView.Adapter<FV2Adapter.Holder> {

    /**
     * The wildcard lets a list of any FV2Modal subtype be passed in, such as FilterAdapter's
     * List<FilterModel>; the list is only read here.
     */
    private List<? extends FV2Modal> list;
    private Context context;
    private ItemClickCallback callback;

    public FV2Adapter(List<? extends FV2Modal> list, Context context, ItemClickCallback callback) {
        this.list = list;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_fv2_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_value;

        public Holder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.fv2_tv_name);
            tv_value = itemView.findViewById(R.id.fv2_tv_value);
        }

        public void bind(final FV2Modal modal, final int position) {
            tv_name.setText(modal.getName());
            tv_value.setText(modal.getValue());
            // An empty value hides its line, so a group with nothing chosen shows the name alone.
            // getValue must not return null, since isEmpty is called on it.
            tv_value.setVisibility(modal.getValue().isEmpty() ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed is the one from this bind.
                    callback.onItemClicked(ItemClickCallback.ITEM_TYPE_FILTER_LEVEL_1, modal, position);
                }
            });
        }
    }
}
