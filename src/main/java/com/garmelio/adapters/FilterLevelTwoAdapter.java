/*
 * Serves an expandable list of filter groups and their child options from a group list plus a map
 * keyed by group object. Each selected group or child gets a radio-style tick, and only groups
 * that have children get an up or down arrow. The adapter holds the caller's list and map, so
 * changes made to the models show after notifyDataSetChanged. isSelectedAny lets callers ask
 * whether a group has a ticked child.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelio.R;
import com.garmelio.models.FilterExpandableChildModel;
import com.garmelio.models.FilterExpandableListGroupModel;

import java.util.HashMap;
import java.util.List;

/**
 * Filter options as an expandable list: each group is an option, its children (if any) the
 * sub-options, each shown ticked when selected. The screens change the selection on the models
 * and call notifyDataSetChanged.
 */
public class FilterLevelTwoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FilterExpandableListGroupModel> groupList;
    /**
     * Lookups use the group object itself as the HashMap key, so the map must be built from the
     * same instances held in groupList, or from ones equal to them.
     */
    private HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> childList;

    /**
     * A group without an entry in childList has no children.
     */
    public FilterLevelTwoAdapter(Context context, List<FilterExpandableListGroupModel> groupList, HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> childList) {
        this.context = context;
        this.groupList = groupList;
        this.childList = childList;
    }

    /**
     * True when any child of the group is selected.
     */
    public boolean isSelectedAny(int groupPosition) {
        // Only the children are checked, not the group's own flag. For a group of three children
        // with the second selected, the loop returns true at i = 1. A group with no map entry has
        // a count of 0 and returns false.
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            if (((FilterExpandableChildModel) getChild(groupPosition, i)).isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<FilterExpandableChildModel> children = childList.get(groupList.get(groupPosition));
        // A missing entry counts as zero children, which also keeps isSelectedAny and getGroupView
        // from calling getChild for that group.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here. Callers reach this only with childPosition below
        // getChildrenCount, which is above zero only when an entry exists.
        return childList.get(groupList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are just positions, and hasStableIds reports false, so the list does not rely on
        // them across data changes.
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
        FilterExpandableListGroupModel group = (FilterExpandableListGroupModel) getGroup(groupPosition);
        // A recycled row is reused as it is. Every view in it is set again below, so nothing is
        // left over from the previous group.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_filter_level_two_group, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.flt_tv_name);
        ImageView img_check = convertView.findViewById(R.id.flt_img_check);
        ImageView img_arrow = convertView.findViewById(R.id.flt_img_arrow);

        tv_name.setText(withCount(group.getName(), group.getTotal_product()));
        img_check.setImageResource(group.isSelected() ? R.drawable.radio_button_selected : R.drawable.radio_button);
        // Groups without children get no arrow at all, while the others point up when expanded and
        // down when collapsed.
        if (getChildrenCount(groupPosition) == 0) {
            img_arrow.setVisibility(View.GONE);
        } else {
            img_arrow.setVisibility(View.VISIBLE);
            img_arrow.setImageResource(isExpanded ? R.drawable.ic_up_arrow : R.drawable.ic_down_arrow);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FilterExpandableChildModel child = (FilterExpandableChildModel) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_filter_level_two_child, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.flt_tv_child_name);
        ImageView img_check = convertView.findViewById(R.id.flt_img_child_check);

        tv_name.setText(withCount(child.getName(), child.getTotalProducts()));
        img_check.setImageResource(child.isSelected() ? R.drawable.radio_button_selected : R.drawable.radio_button);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * "Roses" with a product count of "12" reads "Roses (12)"; without a count, the name alone.
     */
    private String withCount(String name, String count) {
        return count == null || count.isEmpty() ? name : name + " (" + count + ")";
    }
}
