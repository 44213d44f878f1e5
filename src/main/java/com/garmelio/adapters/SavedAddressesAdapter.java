/*
 * Lists saved addresses and lets the user pick, use, edit or delete one. Selection is kept in the
 * SavedAddresses models: tapping a row selects it alone, and only the selected row shows its dot
 * and its deliver, edit and delete buttons. Deliver and edit hand the address to a new fragment
 * through MainActivity as a JSON string, so the context passed in must be a MainActivity. Delete
 * sends a request through Network; in its callback the row is removed and the first remaining
 * address is marked selected.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Network;
import com.garmelio.classes.VResponse;
import com.garmelio.fragment.DeliveryAddressesFragment;
import com.garmelio.fragment.EditSavedAddressesFragment;
import com.garmelio.models.SavedAddresses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedAddressesAdapter extends RecyclerView.Adapter<SavedAddressesAdapter.Holder> {
    private Context context;
    private List<SavedAddresses> list;

    public SavedAddressesAdapter(Context context, List<SavedAddresses> list) {
        this.context = context;
        this.list = list;
    }

    public SavedAddresses getItem(int pos) {
        return list.get(pos);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_saved_addresses, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    /**
     * Removes the item by index and redraws everything; pos must still be in range, or List.remove
     * throws IndexOutOfBoundsException.
     */
    public void removeItem(int pos) {
        list.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView csa_tv_name, csa_tv_mobile, csa_tv_address;
        Button csa_btn_deliver, csa_btn_edit, csa_btn_delete;
        LinearLayout csa_ll_dot, csa_ll_buttons;

        public Holder(@NonNull View itemView) {
            super(itemView);
            csa_ll_dot = (LinearLayout) itemView.findViewById(R.id.csa_ll_dot);
            csa_ll_buttons = (LinearLayout) itemView.findViewById(R.id.csa_ll_buttons);
            csa_tv_name = (TextView) itemView.findViewById(R.id.csa_tv_name);
            csa_tv_mobile = (TextView) itemView.findViewById(R.id.csa_tv_mobile);
            csa_tv_address = (TextView) itemView.findViewById(R.id.csa_tv_address);
            csa_btn_deliver = (Button) itemView.findViewById(R.id.csa_btn_deliver);
            csa_btn_edit = (Button) itemView.findViewById(R.id.csa_btn_edit);
            csa_btn_delete = (Button) itemView.findViewById(R.id.csa_btn_delete);
        }

        public void bind(final SavedAddresses modal, final int position) {
            csa_tv_name.setText(modal.getName());
            csa_tv_mobile.setText(modal.getMobile_number());
            csa_tv_address.setText(modal.getCity() + "," + modal.getCountry_name() + "," +
                    modal.getAddress_line1() + "," + modal.getAddress_line2());

            // Hidden parts use GONE, so unselected rows shrink to name, mobile and address only;
            // both branches are set because holders are reused.
            if (modal.isSelected()) {
                csa_ll_dot.setVisibility(View.VISIBLE);
                csa_ll_buttons.setVisibility(View.VISIBLE);
            } else {
                csa_ll_dot.setVisibility(View.GONE);
                csa_ll_buttons.setVisibility(View.GONE);
            }

            csa_btn_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The full address JSON travels under the key selected_address, and
                    // MainActivity.backTO receives the fragment together with the context.
                    Fragment checkoutPageFragment = new DeliveryAddressesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_address", modal.getJsonObject().toString());
                    checkoutPageFragment.setArguments(bundle);
                    ((MainActivity) context).backTO(context, checkoutPageFragment);
                }
            });

            csa_btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same selected_address key carries the JSON to the edit screen, which is
                    // opened through changeFragment with code 100.
                    Fragment editSavedAddressesFragment = new EditSavedAddressesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("selected_address", modal.getJsonObject().toString());
                    editSavedAddressesFragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(100, editSavedAddressesFragment);
                }
            });

            csa_btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model id identifies the address in the request, while the captured row
                    // position is used for the local removal.
                    deleteAddress(modal.getId(), position);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same single-selection pass as elsewhere: only the tapped position stays
                    // selected, and the full redraw updates the dots and buttons on every row.
                    for (int i=0; i<getItemCount(); i++){
                        SavedAddresses modal1 = SavedAddressesAdapter.this.getItem(i);
                        if (position == i){
                            modal1.setSelected(true);
                        }
                        else {
                            modal1.setSelected(false);
                        }
                    }
                    SavedAddressesAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * position holds the address book id sent in the request, and pos is the list index removed
     * once the callback runs.
     */
    private void deleteAddress(final int position, final int pos) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_DELETE_SAVED_ADDRESS);
        // Concatenation with an empty string turns the id into its decimal text.
        map.put("address_book_id", position + "");
        Network network = new Network(context);
        // output receives the response text, which is not examined here. The row at pos is
        // dropped, then the new first item's model is marked selected when any rows remain.
        network.execute(map, new VResponse() {
            @Override
            public void output(String value) {
                removeItem(pos);
                if (getItemCount() > 0) {
                    getItem(0).setSelected(true);
                }
            }
        });
    }
}
