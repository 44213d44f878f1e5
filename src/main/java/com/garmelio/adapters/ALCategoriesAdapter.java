/*
 * Lists filter categories, each with a radio button whose state is kept in the model's selected
 * flag, so the check survives recycling. The caller can force single selection by id through
 * select. A row tap toggles that one item and reports its name, id and new state to the
 * ALFilterListener. The constructor's list is shared and changed in place by addAll.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.ALFilterListener;
import com.garmelio.models.ALCategoriesModal;

import java.util.ArrayList;
import java.util.List;

public class ALCategoriesAdapter extends RecyclerView.Adapter<ALCategoriesAdapter.Holder> {
    private Context context;
    private List<ALCategoriesModal> filterCategoryList = new ArrayList<>();
    private ALFilterListener listener;

    public ALCategoriesAdapter(Context context, List<ALCategoriesModal> filterCategoryList, ALFilterListener listener) {
        this.context = context;
        this.filterCategoryList = filterCategoryList;
        this.listener = listener;
    }

    /**
     * Replaces the contents in place by clearing and then copying, so the list object held by the
     * adapter stays the same.
     */
    public void addAll(List<ALCategoriesModal> list){
        filterCategoryList.clear();
        filterCategoryList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Selects every item whose id equals the argument and clears all the others, so an id that
     * matches nothing leaves no item selected.
     */
    public void select(int id){
        for (ALCategoriesModal modal : filterCategoryList) {
            if(modal.getId() == id) {
                modal.setSelected(true);
            } else {
                modal.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ALCategoriesAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ALCategoriesAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_bs_al_categories, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ALCategoriesAdapter.Holder holder, int position) {
        holder.bind(filterCategoryList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return filterCategoryList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private RadioButton rd_button;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            rd_button = itemView.findViewById(R.id.rd_button);

            Log.d("__DATA__", "RC Item Height : " + itemView.getMeasuredHeight());
        }

        public void bind(final ALCategoriesModal modal, int position) {

            // The id is shown only when it is positive. For example, id 7 and name "Shirts"
            // display as "Shirts (7)", while id 0 shows just "Shirts".
            String ID = "";
            if (modal.getId() > 0)
                ID = " (" + modal.getId() + ")";

            tv_name.setText(modal.getName() + ID);
            // The old listener is removed first, because on a recycled holder it still points at
            // the previous modal, and setChecked would otherwise write this row's state into that
            // item.
            rd_button.setOnCheckedChangeListener(null);
            rd_button.setChecked(modal.isSelected());

            rd_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Checking the radio button directly only updates the model and does not call
                    // the ALFilterListener.
                    modal.setSelected(b);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles only this item; other rows keep their flags unless the caller
                    // follows up with select. setChecked then fires the checked-change listener,
                    // which stores the same value again.
                    modal.setSelected(!modal.isSelected());
                    rd_button.setChecked(modal.isSelected());

                    listener.onSelected(modal.getName(), modal.getId(), modal.isSelected());
                }
            });
        }
    }
}
