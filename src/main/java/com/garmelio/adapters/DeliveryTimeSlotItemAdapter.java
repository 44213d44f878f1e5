/*
 * Shows the slot choices of one delivery time range as radio buttons and keeps at most one of them
 * checked. A tap stores the position and rebinds all rows. The bind of the selected row then sends
 * its id, name and value to DeliveryFragment.setTimeSlotEditText.
 */
package com.garmelio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.fragment.DeliveryFragment;
import com.garmelio.models.ResponseTimeSlot;

import java.util.List;

public class DeliveryTimeSlotItemAdapter extends RecyclerView.Adapter<DeliveryTimeSlotItemAdapter.MyViewHolder> {

    private final List<ResponseTimeSlot.DeliveryTimingsNew> timeSlotItemList;
    private final Activity activity;
    private final DeliveryFragment deliveryFragment;
    /**
     * -1 means nothing is chosen yet, so no button starts checked and the fragment is not called.
     */
    private int selectedItem = -1;

    public DeliveryTimeSlotItemAdapter(Activity activity, DeliveryFragment deliveryFragment, List<ResponseTimeSlot.DeliveryTimingsNew> timeSlotItemList) {
        this.timeSlotItemList = timeSlotItemList;
        this.activity = activity;
        this.deliveryFragment = deliveryFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_time_slot_item_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final ResponseTimeSlot.DeliveryTimingsNew timeSlotItem = timeSlotItemList.get(position);

        holder.rb_time_slot.setText(timeSlotItem.getName());
        // Setting the checked state on every bind, true or false, clears any state a recycled
        // button carries from another slot.
        holder.rb_time_slot.setChecked(selectedItem == position);

        if (selectedItem == position) {
            // The fragment is updated from bind rather than from the click, so the call runs after
            // notifyDataSetChanged and again whenever the selected row is rebound.
            deliveryFragment.setTimeSlotEditText(timeSlotItem.getId(), timeSlotItem.getName(), timeSlotItem.getValue());
        }

        holder.rb_time_slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sits on the radio button itself, and the full rebind is what
                // unchecks the previously chosen button.
                selectedItem = position;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != timeSlotItemList ? timeSlotItemList.size() : 0);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RadioButton rb_time_slot;

        public MyViewHolder(View view) {
            super(view);
            rb_time_slot = view.findViewById(R.id.rb_time_slot);
        }
    }
}
