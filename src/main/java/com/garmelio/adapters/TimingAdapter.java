/*
 * Displays time options (title, time, price) as selectable rows with one active choice. Selection
 * is stored on the TimingModal objects. A row tap marks only that position selected and redraws
 * the list, and getSelectedTime reads the chosen value back for the caller.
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
import com.garmelio.models.TimingModal;

import java.util.List;

public class TimingAdapter extends RecyclerView.Adapter<TimingAdapter.ItemRowHolder> {
    private Context context;
    private List<TimingModal> list;

    public TimingAdapter(Context context, List<TimingModal> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater view = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so the row's XML layout params are ignored and the layout
        // manager supplies default params.
        View v = view.inflate(R.layout.custom_time_row, null);

        return new ItemRowHolder(v);
    }

    /**
     * Scans in list order and returns the value of the first selected item, or the empty string
     * when nothing is selected. With items 0 to 3 and item 2 selected, the loop stops at i = 2.
     */
    public String getSelectedTime(){
        String value = "";
        for (int i=0; i<getItemCount(); i++){
            TimingModal modal = list.get(i);
            if (modal.isSelected()){
                value = modal.getValue();
                break;
            }
        }
        return value;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which also keeps getSelectedTime's loop from touching
        // it.
        return (null != list ? list.size() : 0);
    }

    public TimingModal getItem(int pos){
        return list.get(pos);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView price, time, title;
        LinearLayout layout;

        public ItemRowHolder(View v) {
            super(v);
            // itemView is v once super has run, so these lookups search the inflated row.
            price = (TextView) itemView.findViewById(R.id.price);
            time = (TextView) itemView.findViewById(R.id.time);
            title = (TextView) itemView.findViewById(R.id.title);
            layout = itemView.findViewById(R.id.layout);
        }

        public void bind(final TimingModal modal, final int position){
            title.setText(modal.getTitle());
            time.setText(modal.getTime());
            price.setText(modal.getPrice());
            // Selected rows switch to white text on signintextcolor, and unselected ones go back
            // to black on bg_heading; both branches are needed because holders are reused.
            if (modal.isSelected()){
                layout.setBackgroundColor(context.getResources().getColor(R.color.signintextcolor));
                title.setTextColor(Color.WHITE);
                time.setTextColor(Color.WHITE);
                price.setTextColor(Color.WHITE);
            }
            else {
                layout.setBackgroundColor(context.getResources().getColor(R.color.bg_heading));
                title.setTextColor(Color.BLACK);
                time.setTextColor(Color.BLACK);
                price.setTextColor(Color.BLACK);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the position captured at bind stays selected and all others are
                    // cleared, so a later getSelectedTime returns the tapped row's value; the full
                    // redraw repaints the old and new highlight.
                    for (int i=0; i<getItemCount(); i++){
                        TimingModal modal1 = TimingAdapter.this.getItem(i);
                        if (i == position){
                            modal1.setSelected(true);
                        }
                        else {
                            modal1.setSelected(false);
                        }
                    }
                    TimingAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
}
