/*
 * Shows reward entries (order number, date, points) in a RecyclerView and keeps a single
 * highlighted row. Tapping a row marks its own model selected and every other model unselected,
 * then redraws the whole list. The selection state therefore lives in the RewardsModal objects
 * rather than in the adapter.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.models.RewardsModal;

import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.Holder> {

    Context context;
    List<RewardsModal> list;

    public RewardsAdapter(Context context, List<RewardsModal> list){
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the row's XML layout params
        // without adding the row to the list yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_reward_row,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    public RewardsModal getItem(int pos){
        return list.get(pos);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView crr_orderno,crr_date,crr_rew;
        LinearLayout layout;
        public Holder(@NonNull View itemView) {
            super(itemView);
            crr_orderno = (TextView) itemView.findViewById(R.id.crr_orderno);
            crr_date = (TextView) itemView.findViewById(R.id.crr_date);
            crr_rew = (TextView) itemView.findViewById(R.id.crr_rew);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }

        public void bind(final RewardsModal modal, final int position){
            crr_orderno.setText(modal.getOrderNo());
            crr_date.setText(modal.getDate());
            crr_rew.setText(modal.getPoints());
            // Selected rows take the product_box_border color; the white branch is needed because
            // recycled views would otherwise keep a previous row's highlight.
            if (modal.isSelected()){
                layout.setBackgroundColor(context.getResources().getColor(R.color.product_box_border));
            }
            else {
                layout.setBackgroundColor(Color.WHITE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position captured at bind time is set and every other item is cleared,
                    // so tapping row 2 of 4 leaves only item 2 selected. notifyDataSetChanged then
                    // rebinds all rows, so the old highlight turns white.
                    for (int i=0; i<getItemCount(); i++){
                        RewardsModal modal1 = getItem(i);
                        if (i==position){
                            modal1.setSelected(true);
                        }
                        else {
                            modal1.setSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
