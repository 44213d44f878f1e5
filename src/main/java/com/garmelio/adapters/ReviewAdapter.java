/*
 * Binds review records into RecyclerView rows. onBindViewHolder reformats the date, renders the
 * title, name and description as HTML, and picks a source label and icon from the review type. It
 * then resets the row to its collapsed state. A click listener on the read-more strip switches the
 * description between one ellipsized line and the full text, using the description view's
 * transformation method as the expanded/collapsed flag. collapse is shared by binding and by that
 * toggle, so both paths give the same collapsed look. formateDateFromstring is a static helper
 * that reparses a date string from one pattern into another.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.models.ReviewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.Holder> {

    private List<ReviewModel> dataList;
    private Context mContext;

    public ReviewAdapter(Context context, List<ReviewModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public ReviewAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated without a parent, so the root's XML layout params are dropped; the explicit
        // RecyclerView params make each row fill the list width and wrap its height.
        View view = inflater.inflate(R.layout.custom_review_row, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReviewAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder itemRowHolder,int i) {

        final ReviewModel singleItem = dataList.get(i);

        // The stored date is read as yyyy-MM-dd hh:mm:ss and shown as abbreviated month, comma,
        // two-digit day and year; an unparseable date leaves the view blank because the helper
        // then returns its empty initial value.
        String Tempdate = formateDateFromstring("yyyy-MM-dd hh:mm:ss", "MMM, dd yyyy", singleItem.getDate());
        // The badge takes the first character of the raw name, before HTML decoding; an empty name
        // makes substring throw StringIndexOutOfBoundsException.
        itemRowHolder.crr_latter.setText(singleItem.getName().substring(0,1));
        itemRowHolder.crr_date.setText(Tempdate);
        // The rate value sets how many stars the bar draws.
        itemRowHolder.crr_ratting.setNumStars(singleItem.getRate());

        // From API 24 the overload that takes a flag is used; older releases only offer the
        // single-argument form, which behaves like the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            itemRowHolder.crr_title.setText(Html.fromHtml(singleItem.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            itemRowHolder.crr_name.setText(Html.fromHtml(singleItem.getName(), Html.FROM_HTML_MODE_LEGACY));
            itemRowHolder.crr_description.setText(Html.fromHtml(singleItem.getDescription(),Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            itemRowHolder.crr_title.setText(Html.fromHtml(singleItem.getTitle()));
            itemRowHolder.crr_name.setText(Html.fromHtml(singleItem.getName()));
            itemRowHolder.crr_description.setText(Html.fromHtml(singleItem.getDescription()));
        }

        int tempString, tempDrawable;
        // Type 1 maps to the Trustpilot label and icon, type 2 to Google Plus, and any other
        // value, including 0 or a negative number, falls back to email.
        if (singleItem.getType() == 1){
            tempString = R.string.source_trustpilot;
            tempDrawable = R.drawable.source_trustpilot;
        }
        else if (singleItem.getType() == 2){
            tempString = R.string.source_google_plus;
            tempDrawable = R.drawable.source_gplus;
        }
        else {
            tempString = R.string.source_email;
            tempDrawable = R.drawable.source_email;
        }

        itemRowHolder.crr_tv_source.setText(mContext.getResources().getString(tempString));
        // Glide loads the chosen drawable resource id into the source icon view.
        Glide.with(mContext)
                .load(tempDrawable)
                .into(itemRowHolder.crr_img_source_icon);

        // Rows are recycled, so each bind resets to collapsed; otherwise a holder left expanded
        // would show the next review expanded with the Read less label.
        collapse(itemRowHolder);

                itemRowHolder.crr_ll_read_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setSingleLine(true) installs the shared SingleLineTransformationMethod
                        // instance and setSingleLine(false) removes it, so this identity check
                        // tells whether the description is currently collapsed.
                        if (itemRowHolder.crr_description.getTransformationMethod() == SingleLineTransformationMethod.getInstance()) {
                            // Expanding turns on wrapping, hides the fade overlay, turns the arrow
                            // 180 degrees and switches the label to read_less.
                            itemRowHolder.crr_description.setEllipsize(TextUtils.TruncateAt.START);
                            itemRowHolder.crr_description.setSingleLine(false);
                            itemRowHolder.crr_desctiption_overlay.setVisibility(View.GONE);
                            itemRowHolder.crr_img_read_more_arrow.setRotation(180);
                            itemRowHolder.crr_img_read_more.setText(mContext.getResources().getString(R.string.read_less));
                        } else {
                            collapse(itemRowHolder);
                        }
                    }
                });
            }

    /** The review text on one line with the Read more overlay, as the layout starts. */
    private void collapse(Holder itemRowHolder) {
        // Single-line mode is the state the click handler tests for; ellipsizing at END trims the
        // overflow with a trailing ellipsis.
        itemRowHolder.crr_description.setSingleLine(true);
        itemRowHolder.crr_img_read_more_arrow.setRotation(0);
        itemRowHolder.crr_img_read_more.setText(mContext.getResources().getString(R.string.read_more));
        itemRowHolder.crr_desctiption_overlay.setVisibility(View.VISIBLE);
        itemRowHolder.crr_description.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than throwing.
        return (null != dataList ? dataList.size() : 0);
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView crr_latter, crr_name, crr_date, crr_title, crr_description, crr_img_read_more,
                crr_tv_source;
        ImageView crr_img_source_icon, crr_img_read_more_arrow;
        RatingBar crr_ratting;
        LinearLayout crr_ll_read_more, crr_desctiption_overlay;
        /**
         * Each child view is looked up once per holder, so binding does not repeat findViewById.
         */
        public Holder(View view) {
            super(view);
            crr_latter = (TextView) view.findViewById(R.id.crr_latter);
            crr_name = (TextView) view.findViewById(R.id.crr_name);
            crr_date = (TextView) view.findViewById(R.id.crr_date);
            crr_ratting = (RatingBar) view.findViewById(R.id.crr_ratting);
            crr_title = (TextView) view.findViewById(R.id.crr_title);
            crr_description = (TextView) view.findViewById(R.id.crr_description);
            crr_ll_read_more = (LinearLayout) view.findViewById(R.id.crr_ll_read_more);
            crr_img_read_more_arrow = view.findViewById(R.id.crr_img_read_more_arrow);
            crr_img_read_more = view.findViewById(R.id.crr_img_read_more);
            crr_img_source_icon = view.findViewById(R.id.crr_img_source_icon);
            crr_tv_source = view.findViewById(R.id.crr_tv_source);
            crr_desctiption_overlay = view.findViewById(R.id.crr_desctiption_overlay);
        }
    }
    /**
     * Parses inputDate with inputFormat and reformats it with outputFormat, both in the device
     * locale. With the patterns used above, a year-month-day hour:minute:second value comes back
     * as abbreviated month, comma, day and year. A ParseException is swallowed and the empty
     * initial value is returned. A null inputDate makes parse throw NullPointerException, which is
     * not caught here.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
        SimpleDateFormat inputDf = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat outputDf = new SimpleDateFormat(outputFormat, Locale.getDefault());
        String temp = "";
        try {
            temp = outputDf.format(inputDf.parse(inputDate));
        } catch (ParseException e) {
        }
        return temp;
    }
}
