/*
 * Feeds an ExpandableListView of question-and-answer groups. Each FaqModel in titleList is a group
 * header, and its answer strings come from childList, looked up by that model. Group views show
 * the question with an arrow rotated to match the expansion state. Child views show the answer
 * text, with two extras chosen by position: group 9 also shows a delivery table image and an extra
 * text, and group 5 turns the phrase Privacy Statement into a link that opens PrivacyFragment
 * through MainActivity. Views are reused through convertView, so the image and extra text are set
 * in both branches.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.PrivacyFragment;
import com.garmelio.models.FaqModel;

import java.util.HashMap;
import java.util.List;

public class TCAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<FaqModel> titleList;
    /**
     * Keys are looked up with the FaqModel objects from titleList. Every group needs an entry,
     * because a missing key returns null and getChildrenCount or getChild then throws
     * NullPointerException.
     */
    private HashMap<FaqModel, List<String>> childList;

    public TCAdapter(Context context, List<FaqModel> titleList, HashMap<FaqModel, List<String>> childList) {
        this.context = context;
        this.titleList = titleList;
        this.childList = childList;
    }

    @Override
    public int getGroupCount() {
        return titleList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(titleList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titleList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(titleList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are just positions, and hasStableIds returns false, so ids follow
        // position rather than content.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FaqModel headerTitle = (FaqModel) getGroup(groupPosition);
        // The recycled header view is reused when one is given; a new one is inflated without a
        // parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_item_header, null);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_questions);
        ImageView img_next = (ImageView) convertView.findViewById(R.id.fih_img_arrow);
        txtTitle.setText(headerTitle.getFaqQuestion());
        // Expanded groups turn the arrow 90 degrees and collapsed ones reset it to 0, which
        // recycled headers need.
        if (isExpanded){
            img_next.setRotation(90);
        }
        else {
            img_next.setRotation(0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosititon, boolean isLastChild, View convertView, ViewGroup parent) {
        String childText = (String) getChild(groupPosition, childPosititon);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.faq_item_description, null);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_answer);
        ImageView img_answer = (ImageView) convertView.findViewById(R.id.tv_img);
        TextView tv_answer = (TextView) convertView.findViewById(R.id.tv_answer1);

        // Group 9 is the only group that shows the image and the terms_cond_add text; other groups
        // hide both, since a reused child view may still show them.
        if (groupPosition == 9){
            Glide.with(context).load(R.drawable.delivery_table).into(img_answer);
            img_answer.setVisibility(View.VISIBLE);
            tv_answer.setText(R.string.terms_cond_add);
            tv_answer.setVisibility(View.VISIBLE);
        }
        else {
            img_answer.setVisibility(View.GONE);
            tv_answer.setVisibility(View.GONE);
        }
        if (groupPosition == 5){
            SpannableString ss = new SpannableString(childText);

            // 17 is the length of "Privacy Statement"
            int start = childText.indexOf("Privacy Statement");
            // The span runs from the phrase's first index to just past its end, so a match at
            // index 40 gives 40 to 57. The text must contain the phrase: otherwise indexOf returns
            // -1 and setSpan throws IndexOutOfBoundsException.
            int end = start+17;
            // Clicking the span opens PrivacyFragment with code 1000, so the context must be a
            // MainActivity.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ((MainActivity)context).changeFragment(1000, "", new PrivacyFragment());
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link keeps the base paint but takes read_more_color and drops the
                    // underline.
                    ds.setColor(context.getResources().getColor(R.color.read_more_color));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(ss);
            // LinkMovementMethod routes touches to the ClickableSpan; without it the span would
            // not respond to taps.
            txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            txtTitle.setText(childText);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every answer row reports itself as selectable.
        return true;
    }
}
