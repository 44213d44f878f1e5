/*
 * Shows the terms and conditions as an expandable list of question and answer pairs read from two
 * string arrays, one answer per question. Expanding a group collapses all others, so at most one
 * answer is open at a time. Before each group click toggles its group, setListViewHeight measures
 * every group row plus the children that will be visible after the click, and fixes the list's
 * height to that total. The toolbar back arrow returns to MoreDetailsFragment.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.TCAdapter;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.models.FaqModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentTermsCondition extends Fragment {

    private OnFragmentInteractionListener mListener;
    private TCAdapter mAdapter;
    private ExpandableListView term_listing;

    public FragmentTermsCondition() {
        // Required empty public constructor
    }

    public static FragmentTermsCondition newInstance() {
        FragmentTermsCondition fragment = new FragmentTermsCondition();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_termscodnition, container, false);
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).backTO(getActivity(),new MoreDetailsFragment());
                    }
                });
            }
        });
        findViewById(view);
        initFaqList();
        // Collapses every other group whenever one expands, which is what the height calculation
        // for clicks relies on.
        term_listing.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = mAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        term_listing.collapseGroup(i);
                    }
                }
            }
        });
        term_listing.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Only one group may be expanded, so the clicked group and the
                // previously expanded one change their heights.
                setListViewHeight(parent, groupPosition);
                // Returning false lets the list perform its normal expand or collapse after the
                // height update.
                return false;
            }
        });
        return view;
    }


    /**
     * Measures every group together with all of its children, as if all were expanded, and fixes
     * the list height to that sum plus the dividers.
     */
    private void setListViewHeihgt(ExpandableListView listView){

            ExpandableListAdapter listAdapter = (TCAdapter) listView.getExpandableListAdapter();
            int totalHeight = 0;
            // Rows are measured at the list's current width with unlimited height, so wrapped text
            // is given its full height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, listView);
                groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += groupItem.getMeasuredHeight();
                {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null,  listView);
                        listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers are counted only between groups (group count minus 1). Any total under 10
            // px is replaced by 200; for example, an empty adapter gives 0 minus one divider.
            int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            if (height < 10)
                height = 200;
            params.height = height;
            listView.setLayoutParams(params);
            listView.requestLayout();

        }

    /**
     * Runs before the click toggles `group`, so it predicts the state after the click. It counts
     * children of the clicked group if it is now collapsed, since expanding it collapses the others;
     * if the clicked group is being collapsed, it counts the other groups already expanded.
     */
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        Log.e("__DATA__", "GROUP : " + group);
        ExpandableListAdapter listAdapter = (TCAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView makes the adapter build a fresh row just for measuring.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();

            // Example: with group 2 expanded and group 0 clicked, group 0 passes the second test,
            // but group 2 fails the first because group 0 is not expanded, so only group 0's
            // children count. Clicking the expanded group 2 again passes no group, so only the
            // group rows count.
            if (((listView.isGroupExpanded(i)) && (i != group) && listView.isGroupExpanded(group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }
        // The divider and minimum-height rules match setListViewHeihgt.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void initFaqList() {


        List<FaqModel> listData = new ArrayList<FaqModel>();
        HashMap<FaqModel, List<String>> listHash = new HashMap<FaqModel, List<String>>();

        // The two arrays are paired by index; the answer array needs at least as many entries as
        // the question array, or ans[i] throws.
        String [] ques = getResources().getStringArray(R.array.term_q_array);
        String [] ans = getResources().getStringArray(R.array.term_a_array);

        for(int i = 0 ;i < ques.length ; i ++){
            listData.add(new FaqModel(ques[i]));
            List<String> item = new ArrayList<>();
            item.add(ans[i]);
            // Each FaqModel is the key for its single-answer list, and the adapter receives both
            // the list and the map.
            listHash.put(listData.get(i), item);
        }
        mAdapter = new TCAdapter(getActivity(), listData, listHash);
        term_listing.setAdapter(mAdapter);

    }

    private void findViewById(View view){
        term_listing = (ExpandableListView) view.findViewById(R.id.terms_listing);

    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
