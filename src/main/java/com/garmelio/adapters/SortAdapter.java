/*
 * Adapts a caller-owned list of SortModel, whose selected flags are the only record of the choice.
 * Each bind shows the name and checks the radio button from the flag. It also sets a listener
 * bound to that row's model. A tap rewrites the flags of the whole list and redraws every row.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.models.SortModel;

import java.util.List;

/**
 * Sort options with one choice: tapping a row selects it and clears the others. The caller reads
 * the choice back through getItem.
 */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.Holder> {

    private Context context;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * position must be within the list, or List.get throws.
     */
    public SortModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_sort_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private RadioButton rb_selected;

        public Holder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.sort_tv_name);
            rb_selected = itemView.findViewById(R.id.sort_rb_selected);
        }

        public void bind(final SortModel model) {
            tv_name.setText(model.getName());
            rb_selected.setChecked(model.isSelected());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (SortModel item : list) {
                        // Compared by identity, so only the tapped object ends up selected, even
                        // if another entry has equal content.
                        item.setSelected(item == model);
                    }
                    // The whole list is redrawn because the row that lost its selection may be
                    // anywhere in it.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
