/*
 * Shows a fixed FAQ list as an expandable list in which at most one answer is open at a time.
 * initFaqList builds the groups from two string resources, pairing the question and answer at the
 * same index. The back arrow's target depends on whether arguments were passed. onButtonPressed
 * forwards a Uri to mListener when one is set.
 */
package com.garmelio.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FAQFragment extends Fragment {

    private ExpandableListView faq_listing;
    private TCAdapter mAdapter;

    /**
     * Nothing shown here assigns it. onDetach clears it, and onButtonPressed checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    public FAQFragment() {
    }

    public static FAQFragment newInstance() {
        FAQFragment fragment = new FAQFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Fails when no arguments were passed, which falls back to a plain back navigation
                            boolean flag = getArguments().getBoolean("flag");
                            ((MainActivity) getActivity()).backTO(getActivity(), new MoreDetailsFragment());
                        } catch (Exception ex) {
                            ((MainActivity) getActivity()).backTO(getActivity());
                        }
                    }
                });

            }
        });

        findViewById(view);
        // The adapter is set before the expand listener, because that listener reads
        // mAdapter.getGroupCount().
        initFaqList();
        faq_listing.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Accordion behaviour: expanding one group collapses every other. For example,
                // with group 2 open, expanding group 4 loops over all groups and collapses each
                // one except 4, which closes 2.
                int count = mAdapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition)
                        faq_listing.collapseGroup(i);
                }
            }
        });

        return view;

    }

    private void initFaqList() {
        List<FaqModel> list_header = new ArrayList<>();
        HashMap<FaqModel, List<String>> map = new HashMap<>();
        String[] nav_titles = getResources().getStringArray(R.array.faq_question_array);
        String[] nav_ans = getResources().getStringArray(R.array.faq_ans_array);
        // Question i is paired with answer i, so the answer array needs at least as many entries
        // as the question array or the lookup throws. Each question gets a one-element child list
        // holding its answer.
        for (int i = 0; i < nav_titles.length; i++) {
            FaqModel m = new FaqModel(nav_titles[i]);
            list_header.add(m);
            List<String> child = new ArrayList<>();
            child.add(nav_ans[i]);
            map.put(list_header.get(i), child);
        }
        mAdapter = new TCAdapter(getActivity(), list_header, map);
        faq_listing.setAdapter(mAdapter);
    }

    private void findViewById(View view) {
        faq_listing = view.findViewById(R.id.faq_listing);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set. After onDetach the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
