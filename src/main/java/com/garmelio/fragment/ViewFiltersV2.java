/*
 * Shows the category filters and sort option currently applied in FilterStorageV2, lets the user
 * remove entries, and then leaves for the product list or the filter screen. Removing a row only
 * marks it unapplied in storage, and for a sort row sets SORTING_TYPE_REMOVED. The apply button
 * and the toolbar back button commit those pending removals; going to the filter screen undoes
 * them. Each exit builds the same argument bundle from getArguments, so the fragment must be
 * created with arguments.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.VIewFilterAdapter;
import com.garmelio.classes.FilterStorageV2;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.ItemClickCallback;
import com.garmelio.models.FilterStorageModal;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the two buttons as a click listener and row removals as the adapter's ItemClickCallback.
 */
public class ViewFiltersV2 extends Fragment implements View.OnClickListener, ItemClickCallback {
    private Button btn_applay, btn_go_to_filters;
    RecyclerView recycler_view;
    VIewFilterAdapter adapter;
    FilterStorageV2 storage;
    // set to -8000 once the sort entry has been removed from the list
    int SORTING_TYPE_REMOVED = -1200;

    public ViewFiltersV2() {
        // Required empty public constructor
    }

    public static ViewFiltersV2 newInstance() {
        return new ViewFiltersV2();
    }

    /**
     * onCreateView replaces this with storage's applied categories, plus one appended row for the
     * sort when a sort is applied.
     */
    List<FilterStorageModal> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_filters, container, false);
        findViewById(view);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_view_filters, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back commits the removals just as apply does. It also clears all of
                        // storage when the user has removed every row and the adapter is empty.
                        storage.removeUnapplied();
                        if (SORTING_TYPE_REMOVED == -8000) {
                            storage.removeAppliedSort();
                        }
                        if (adapter.getItemCount() == 0) {
                            storage.removeAll();
                        }
                        FragmentProductV2 fragment = new FragmentProductV2();
                        Bundle bundle = new Bundle();
                        // Missing arguments fall back to 2 for getBack and 0 for the others.
                        bundle.putInt("getBack", getArguments().getInt("getBack", 2));
                        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        bundle.putInt("flagForView", getArguments().getInt("flagForView", 0));
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).changeFragment(1000, fragment);
                    }
                });
            }
        }, true);
        // Created after the toolbar is set up; this is safe because the back listener reads
        // storage only when clicked.
        storage = new FilterStorageV2(getActivity());
        try {
            list = storage.getCategoriesApplied();
            if (storage.hasSortApplied()) {
                if (storage.getSort() == FilterStorageV2.SORT_POPULARITY) {
                    // The sort is shown as a row whose id is one of the SID constants, which is
                    // how onItemClicked tells it apart from category rows.
                    list.add(new FilterStorageModal(1, FilterStorageV2.SID_POP, "Popularity", "", "-400", true));
                } else if (storage.getSort() == FilterStorageV2.SORT_LOW_TO_HIGH) {
                    list.add(new FilterStorageModal(1, FilterStorageV2.SID_LTH, "Low to High", "", "-200", true));
                } else if (storage.getSort() == FilterStorageV2.SORT_HIGH_TO_LOW) {
                    list.add(new FilterStorageModal(1, FilterStorageV2.SID_HTL, "High to Low", "", "-300", true));
                }
            }
            adapter = new VIewFilterAdapter(getActivity(), list, this);
            recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recycler_view.setAdapter(adapter);
        } catch (Exception e) {
            // A failure here is only printed; the view is still returned and the buttons are still
            // wired.
            e.printStackTrace();
        }
        btn_applay.setOnClickListener(this);
        btn_go_to_filters.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        btn_applay = view.findViewById(R.id.btn_applay);
        btn_go_to_filters = view.findViewById(R.id.btn_go_to_filters);
        recycler_view = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Apply commits the pending removals but, unlike back, does not clear storage when the
            // list is empty.
            case R.id.btn_applay:
                storage.removeUnapplied();
                if (SORTING_TYPE_REMOVED == -8000) {
                    storage.removeAppliedSort();
                }
                FragmentProductV2 fragment = new FragmentProductV2();
                Bundle bundle = new Bundle();
                bundle.putInt("getBack", getArguments().getInt("getBack", 2));
                bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                bundle.putInt("id", getArguments().getInt("id", 0));
                bundle.putInt("flagForView", getArguments().getInt("flagForView", 0));
                bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(1000, fragment);
                break;
            case R.id.btn_go_to_filters:
                // Restores every unapplied category, and the sort when it was removed, so the
                // filter screen sees the state from before this screen's removals.
                storage.setAppliedAll();
                if (SORTING_TYPE_REMOVED == -8000) {
                    storage.setAppliedSort();
                }
                Fragment fragment1 = new FragmentFilterV2();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("getBack", getArguments().getInt("getBack", 2));
                bundle1.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                bundle1.putInt("id", getArguments().getInt("id", 0));
                bundle1.putInt("flagForView", getArguments().getInt("flagForView", 0));
                bundle1.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                bundle1.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                fragment1.setArguments(bundle1);
                ((MainActivity) getActivity()).changeFragment(0, fragment1);
                break;
        }
    }

    /**
     * Marks the tapped entry unapplied instead of deleting it, so storage can still restore or
     * commit it on exit. The row is then dropped from the adapter at that position.
     */
    @Override
    public void onItemClicked(int flags, Object response, int position) {
        FilterStorageModal modal = (FilterStorageModal) response;
        storage.setUnapplied(modal);
        // Only the three sort ids count as a sort row, which both unapplies the sort and sets the
        // sentinel the exits check.
        if (modal.getId() == FilterStorageV2.SID_POP || modal.getId() == FilterStorageV2.SID_HTL || modal.getId() == FilterStorageV2.SID_LTH) {
            storage.setUnAppliedSort();
            SORTING_TYPE_REMOVED = -8000;
        }
        adapter.remove(position);
    }
}
