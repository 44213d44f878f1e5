/*
 * Lists address-book entries with a heading and a second line, and narrows them by a name search.
 * original keeps the full list from the constructor. filter always starts from original and swaps
 * in a new list, so clearing the search brings back every entry. Tapping a row opens
 * UpdateAddressBookFragment with the entry passed as JSON text, which relies on the context being
 * MainActivity.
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
import com.garmelio.fragment.UpdateAddressBookFragment;
import com.garmelio.models.AddressBook;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.Holder> {
    private Context context;
    private List<AddressBook> list;
    /**
     * Starts as the same reference as list. filter only reads it, and updateList replaces list, so
     * original keeps every entry.
     */
    private List<AddressBook> original;

    public class Holder extends RecyclerView.ViewHolder {
        TextView cfr_heading, cfr_content;

        public Holder(@NonNull View itemView) {
            super(itemView);

            cfr_heading = itemView.findViewById(R.id.cfr_heading);
            cfr_content = itemView.findViewById(R.id.cfr_content);
        }

        public void bind(final AddressBook modal, final int position) {
            cfr_heading.setText(modal.getName());
            cfr_content.setText(modal.getName1());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment myFragment = new UpdateAddressBookFragment();
                    Bundle bundle = new Bundle();
                    // The whole entry goes across as its JSON string under the "BOOK_ID" key, so
                    // the receiving fragment has to parse it back.
                    bundle.putString("BOOK_ID", modal.getJsonObject().toString());
                    myFragment.setArguments(bundle);
                    ((MainActivity) context).changeFragment(100, myFragment);
                }
            });
        }
    }

    public AddressBookAdapter(Context context, List<AddressBook> list) {
        this.context = context;
        this.list = list;
        this.original = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_address_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void updateList(List<AddressBook> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Empty text restores a copy of the full list. Otherwise the match is a case-insensitive
     * substring test on the name, so "ann" matches "Joanne". A null text or a null name would
     * throw.
     */
    public void filter(final String text) {

        List<AddressBook> dummy = new ArrayList<>();

        if (text.isEmpty()) {
            dummy.addAll(original);

        } else {

            String filterValue = text.toLowerCase();
            for (AddressBook modal : original) {
                if (modal.getName().toLowerCase().contains(filterValue)) {
                    dummy.add(modal);
                }
            }
        }

        updateList(dummy);
    }
}
