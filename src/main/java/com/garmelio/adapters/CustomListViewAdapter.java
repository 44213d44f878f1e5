/*
 * Feeds a sticky-header list of currencies in which each entry's first character is a group key
 * and the rest is the text shown. getHeaderId turns that key into the header id, and getHeaderView
 * titles each header by its position. One row can be marked as chosen through setSelectedPosition,
 * which shows that row's check box and hides the others.
 */
package com.garmelio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garmelio.R;
import com.garmelio.stickyadapter.StickyListHeadersAdapter;

import java.util.List;

public class CustomListViewAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    private List<String> currencyList;
    private Activity activity;
    /**
     * -1 means no row is marked, since no position equals it.
     */
    private int mSelectedPosition = -1;

    public CustomListViewAdapter(Activity activity, List<String> countryList) {
        this.currencyList = countryList;
        this.activity = activity;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();

    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public int getCount() {
        return currencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return currencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal entry, so duplicate strings share an id; equal entries
        // at positions 2 and 5 both get id 2.
        return (long) currencyList.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Views are reused through convertView with the holder kept as its tag, so findViewById
        // runs only for newly inflated rows.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sticky_listview_row, parent,
                    false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Drops the one-character group key, so "xUSD" shows as "USD"; an entry must be at least
        // one character long or substring throws.
        holder.currencyName.setText(currencyList.get(position).substring(1));

        holder.checkBox.setTag(position);
        if (mSelectedPosition == position) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check box's space, so the row text does not
            // shift when the selection moves.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sticky_listview_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Only position 0 gets the top-currency title; every other position gets the other string
        // resource.
        if (position == 0) {
            holder.header.setText(activity.getResources().getString(R.string.top_currency));
        } else {
            holder.header.setText(activity.getResources().getString(R.string.all_currnecy));
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The first character is widened to long, so "xUSD" gives 120.
        return currencyList.get(position).subSequence(0, 1).charAt(0);
    }

    private class HeaderViewHolder {
        private TextView header;

        public HeaderViewHolder(View view) {
            header = (TextView) view.findViewById(R.id.header_text);
        }
    }

    private class ViewHolder {
        private TextView currencyName;
        CheckBox checkBox;

        public ViewHolder(View view) {
            currencyName = (TextView) view.findViewById(R.id.currency_title);
            checkBox = (CheckBox) view.findViewById(R.id.checkSelected);

        }
    }
}
