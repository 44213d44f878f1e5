/*
 * Supplies CountryModel rows to a WheelView, each showing the country name and a flag image loaded
 * by Glide from the model's image path. Items come from mList, the list held by BaseWheelAdapter.
 * bindView uses the classic view-holder pattern: it inflates and looks up the views only once per
 * row view, then reuses them when the wheel passes back a recycled view.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.models.CountryModel;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

public class CountryWheelAdapter extends BaseWheelAdapter<CountryModel> {

    Context context;
    WheelView wheelView;

    public CountryWheelAdapter(Context context, WheelView wheelView) {
        this.context = context;
        this.wheelView = wheelView;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated only when no recycled view is given. Its looked-up views are
        // stored in the tag so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent the layout_ attributes on the row layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_country_row, null);

            viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            // The flag ImageView's layout id is tv_img.
            viewHolder.img_flag = convertView.findViewById(R.id.tv_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CountryModel modal = mList.get(position);
        viewHolder.tv_name.setText(modal.getName());
        // Glide loads the flag into the reused ImageView on each bind, replacing any earlier
        // request for that view.
        Glide.with(context).load(modal.getImagePath()).into(viewHolder.img_flag);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
        ImageView img_flag;
    }
}
