/*
 * Lists past orders, one row per OrderHistoryModal, showing its order id, order name and delivery
 * date. Tapping a row opens OrderHistoryDetailFragment with the order id and the order status read
 * from the owning OrderListFragment. It is handed to MainActivity.changeFragment with code 100.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.OrderHistoryDetailFragment;
import com.garmelio.fragment.OrderListFragment;
import com.garmelio.models.OrderHistoryModal;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.Holder> {


    private List<OrderHistoryModal> list;
    private Context context;
    /**
     * The owning list fragment. Its getOrderStatus is read when a row is clicked, not when the
     * adapter is built, so the detail screen gets the status at click time.
     */
    OrderListFragment fragment;


    public OrderHistoryAdapter(Context _context, List<OrderHistoryModal> _arrayList,OrderListFragment fragment) {
        this.list = _arrayList;
        this.context = _context;
        this.fragment = fragment;


    }


    @NonNull
    @Override
    public OrderHistoryAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false applies the row layout's params from
        // the parent without adding the view, since RecyclerView attaches it itself.
        return new Holder
                (LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.custom_order_list_row,
                                parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull OrderHistoryAdapter.Holder holder, int position) {
        OrderHistoryModal modal = list.get(position);
        holder.bind(modal, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class Holder extends RecyclerView.ViewHolder {
        TextView crr_orderno, crr_date, crr_rew;

        public Holder(@NonNull View itemView) {
            super(itemView);

            crr_orderno = itemView.findViewById(R.id.crr_orderno);
            crr_date = itemView.findViewById(R.id.crr_date);
            crr_rew = itemView.findViewById(R.id.crr_rew);
        }

        public void bind(final OrderHistoryModal modal, int position) {
            crr_orderno.setText(modal.getOrderId());
            crr_date.setText(modal.getOrderName());
            crr_rew.setText(modal.getDeliveryDate());

            // The listener is replaced on each bind, so it captures the modal this holder
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Fragment fragment = new OrderHistoryDetailFragment();
                    Bundle bundle = new Bundle();
                    // OrderHistoryAdapter.this is needed because the local variable named fragment
                    // hides the field of the same name inside this method.
                    bundle.putInt("order_status",OrderHistoryAdapter.this.fragment.getOrderStatus());
                    bundle.putString("order_id",modal.getOrderId());
                    fragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(100, fragment);
                }
            });
        }
    }
}
