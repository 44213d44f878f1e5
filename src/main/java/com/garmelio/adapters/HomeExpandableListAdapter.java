/*
 * Serves category groups and their subcategory children to an ExpandableListView, from a list of
 * groups and a map from each group object to its children. Group rows show the category name and
 * an image loaded with Glide. Child rows show the subcategory name; on tap they put the child's id
 * into a FragmentProductV2's arguments and hand it to MainActivity to show. The context given must
 * be the MainActivity, since the tap casts it.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.models.ExpandableChildModel;
import com.garmelio.models.HomeExpandableListGroupModel;

import java.util.HashMap;
import java.util.List;

/**
 * Home category list: a group per category, its subcategories as children. The fragment handles
 * group taps; a child tap opens that subcategory's product list.
 */
public class HomeExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<HomeExpandableListGroupModel> groups;
    /**
     * Keyed by group object. Every group in groups needs an entry here, since the count and child
     * lookups below use the map's result without a null check.
     */
    private HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> children;

    public HomeExpandableListAdapter(Context context, List<HomeExpandableListGroupModel> groups, HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_home_expandable_group, parent, false);
        }
        HomeExpandableListGroupModel group = groups.get(groupPosition);
        TextView rheg_name = convertView.findViewById(R.id.rheg_name);
        ImageView rheg_img = convertView.findViewById(R.id.rheg_img);
        rheg_name.setText(group.getName());
        // Glide is given the recycled ImageView again, so a row reused for another group shows
        // that group's image rather than the old one.
        Glide.with(context).load(group.getImage()).into(rheg_img);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_home_expandable_child, parent, false);
        }
        ExpandableChildModel child = (ExpandableChildModel) getChild(groupPosition, childPosition);
        TextView rhec_name = convertView.findViewById(R.id.rhec_name);
        rhec_name.setText(child.getName());
        // A new listener is set on each bind, replacing the one a recycled row had, so a tap
        // always opens the child now shown in that row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentProductV2 fragment = new FragmentProductV2();
                Bundle bundle = new Bundle();
                // Only the subcategory id goes into the arguments, under the same "id" key that
                // HomeCategoriesAdapter uses for its second image.
                bundle.putInt("id", child.getId());
                fragment.setArguments(bundle);
                ((MainActivity) context).changeFragment(2000, "", fragment);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
