/*
 * Lists delivery time ranges as expandable rows, each holding a two-column grid of slot choices
 * from DeliveryTimeSlotItemAdapter. Tapping a row stores its position in selectedItem and rebinds
 * all rows. The selected row then toggles its grid open or shut, and every other row collapses.
 * The DeliveryFragment is passed down so the nested adapter can report the picked slot.
 */
package com.garmelio.adapters;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.fragment.DeliveryFragment;
import com.garmelio.models.ResponseTimeSlot;

import java.util.List;

public class DeliveryTimeSlotAdapter extends RecyclerView.Adapter<DeliveryTimeSlotAdapter.MyViewHolder> {

    private final List<ResponseTimeSlot> timeSlotList;
    private final Activity activity;
    private DeliveryFragment deliveryFragment;
    /**
     * -1 means no row has been tapped, so all rows start collapsed.
     */
    private int selectedItem = -1;

    public DeliveryTimeSlotAdapter(Activity activity, DeliveryFragment deliveryFragment, List<ResponseTimeSlot> timeSlotList) {
        this.timeSlotList = timeSlotList;
        this.activity = activity;
        this.deliveryFragment = deliveryFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_time_slot_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final ResponseTimeSlot timeSlot = timeSlotList.get(position);

        if (selectedItem == position) {
            // The toggle reads the visibility the holder already has, so tapping an open row again
            // rebinds it while VISIBLE, which closes it and swaps the arrow to down.
            if (holder.rv_time_slot_item.getVisibility() == View.VISIBLE) {
                holder.rv_time_slot_item.setVisibility(View.GONE);
                holder.img_down_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_down_arrow));
            } else {
                holder.rv_time_slot_item.setVisibility(View.VISIBLE);
                holder.img_down_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_up_arrow));
            }
        } else {
            // Rows other than the selected one are forced shut, which also resets recycled holders
            // that were left open.
            holder.rv_time_slot_item.setVisibility(View.GONE);
            holder.img_down_up.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_down_arrow));
        }

        holder.txt_delivery_time.setText(timeSlot.getDelivery_timings_title());

        // A new layout manager and nested adapter are built on every bind, so a slot chosen inside
        // a grid is kept only until that row is bound again.
        GridLayoutManager layoutManger = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);

        DeliveryTimeSlotItemAdapter timeSlotItemAdapter = new DeliveryTimeSlotItemAdapter(activity, deliveryFragment, timeSlot.getDeliveryTimingsNewList());

        holder.rv_time_slot_item.setLayoutManager(layoutManger);
        holder.rv_time_slot_item.setAdapter(timeSlotItemAdapter);
        // With nested scrolling off, the outer list handles scroll gestures made over the inner
        // grid.
        holder.rv_time_slot_item.setNestedScrollingEnabled(false);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, and the full rebind that follows refreshes
                // every row's listener.
                selectedItem = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != timeSlotList ? timeSlotList.size() : 0);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_delivery_time;
        RecyclerView rv_time_slot_item;
        ImageView img_down_up;
        LinearLayout ll_main;

        public MyViewHolder(View view) {
            super(view);
            txt_delivery_time = view.findViewById(R.id.txt_delivery_time);
            rv_time_slot_item = view.findViewById(R.id.rv_time_slot_item);
            img_down_up = view.findViewById(R.id.img_down_up);
            ll_main = view.findViewById(R.id.ll_main);

            // The decoration is added once per holder in the constructor, giving 10 px on each
            // side of every slot cell; adding it in onBindViewHolder would stack the offsets.
            rv_time_slot_item.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.top = 10;
                    outRect.bottom = 10;
                    outRect.left = 10;
                    outRect.right = 10;
                }
            });
        }
    }
}
