/*
 * Shows a searchable list of countries where at most one visible row carries a check mark.
 * Selection lives in each CountryModel's selected flag. A tap clears every shown row except the
 * tapped one, whose flag it flips. filter always rebuilds from original, and getSelectedCountry
 * scans only the rows currently shown, so the search state affects what it finds.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.models.CountryModel;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {
    List<CountryModel> list;
    /**
     * The constructor's full list; filter reads it but never changes it, and only list is
     * replaced.
     */
    private List<CountryModel> original;
    Context context;

    public CountryAdapter(Context context, List<CountryModel> list) {
        this.context = context;
        this.list = list;
        this.original = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sort_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    public CountryModel getItem(final int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void updateList(List<CountryModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Empty text restores a copy of every country. Otherwise the match is a case-insensitive
     * substring test on the name, so "land" keeps both "Finland" and "Iceland".
     */
    public void filter(final String text) {

        List<CountryModel> dummy = new ArrayList<>();

        if (text.isEmpty()) {
            dummy.addAll(original);

        } else {

            String filterValue = text.toLowerCase();
            for (CountryModel modal : original) {
                if (modal.getName().toLowerCase().contains(filterValue)) {
                    dummy.add(modal);
                }
            }
        }

        updateList(dummy);
    }

    /**
     * Returns the first selected country among the rows now shown, or null. A country selected
     * before a search hides it is not found.
     */
    public CountryModel getSelectedCountry(){
        CountryModel model = null;
        for (int pos = 0; pos < getItemCount(); pos++) {
            CountryModel temp = getItem(pos);
            if(temp.isSelected()) {
                model = temp;
                break;
            }
        }
        return model;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView csv_img_check;

        public Holder(View view) {
            super(view);
            title = view.findViewById(R.id.csv_title);
            csv_img_check = view.findViewById(R.id.csv_img_check);
        }

        public void bind(CountryModel modal, final int position) {
            title.setText(modal.getName());

            if (modal.isSelected()) {
                csv_img_check.setVisibility(View.VISIBLE);
            } else {
                csv_img_check.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks only the filtered rows, so items hidden by the current search keep
                    // their flags.
                    for(int lupe = 0; lupe < getItemCount(); lupe++) {
                        CountryModel featured = getItem(lupe);
                        // The position from bind time picks the tapped row. Tapping an already
                        // checked row unchecks it, leaving nothing selected.
                        if(lupe == position) {
                            if(featured.isSelected()) {
                                featured.setSelected(false);
                            } else {
                                featured.setSelected(true);
                            }
                        } else {
                            featured.setSelected(false);
                        }
                    }
                    // A full redraw is needed because a tap can change the check mark on any
                    // visible row.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
