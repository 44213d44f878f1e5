/*
 * Shows the filter landing screen for a product list and keeps its choices in a FilterStorageV2
 * shared with the other filter screens. On view creation it restores the sort and image-size radio
 * states from storage and requests the filter types for the current category id. It lists each
 * type with the stored selection summary. Radio clicks only record pending choices in storage, and
 * tapping a row opens the second-level filter screen. Back drops unapplied choices, clear removes
 * all of them, and apply marks them applied; each then returns to a FragmentProductV2 rebuilt from
 * this fragment's own arguments.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.FV2Adapter;
import com.garmelio.classes.FilterStorageV2;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ItemClickCallback;
import com.garmelio.models.FV2Modal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own radio and apply clicks through onClick, and row taps from FV2Adapter through
 * onItemClicked.
 */
public class FragmentFilterV2 extends Fragment implements View.OnClickListener, ItemClickCallback {

    public static final String FV2_KEY_CATEGORY_ID = "__category_id__";
    public static final String FV2_KEY_FILTER_NAME = "__filter_name__";

    FV2Adapter adapter;
    /**
     * Filled only inside the getFilters response callback, with one row per filter type name, and
     * handed to the adapter as is.
     */
    List<FV2Modal> list = new ArrayList<>();

    RecyclerView recycler_view;
    RadioButton rb_popularity;
    RadioButton rb_low_to_high;
    RadioButton rb_high_to_low;
    RadioButton rb_small_image;
    RadioButton rb_large_image;

    Button btn_apply;

    /**
     * Created in onCreateView, before the toolbar listeners, the restore code and the getFilters
     * callback all read from it.
     */
    FilterStorageV2 storage;

    /**
     * Packs the navigation arguments into the Bundle that the rest of this class reads back. The
     * readers fall back to 2 for getBack and to 0 for the other ints when a key is absent.
     */
    public static FragmentFilterV2 newInstance(int id, String value, int getBack, int level, int backtoHomeORSearch, int ViewType, String come_from) {
        Bundle bundle = new Bundle();
        bundle.putInt("getBack", getBack);
        bundle.putInt("backtoHomeORSearch", backtoHomeORSearch);
        bundle.putInt("id", id);
        bundle.putInt("flagForView", ViewType);
        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, come_from);
        FragmentFilterV2 frag = new FragmentFilterV2();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_filter, container, false);


        // Needs the activity as its context, so it is built here, once the fragment is attached.
        storage = new FilterStorageV2(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter_v2, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Discard the filter selection that was not applied.
                        storage.removeFilterOnBackPress();

                        // The product list gets the same id, getBack, backtoHomeORSearch and
                        // flagForView this screen received, so it reopens on the same category.
                        FragmentProductV2 product = new FragmentProductV2();
                        Bundle bundle = new Bundle();
                        bundle.putInt("getBack", getArguments().getInt("getBack", 2));
                        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        bundle.putInt("flagForView", getArguments().getInt("flagForView", 0));
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        product.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), product);
                    }
                });


                toolbar.findViewById(R.id.toolbar_clears).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the back button, which drops only the unapplied part, this wipes
                        // every stored selection before returning.
                        storage.removeAll();
                        FragmentProductV2 product = new FragmentProductV2();
                        Bundle bundle = new Bundle();
                        bundle.putInt("getBack", getArguments().getInt("getBack", 2));
                        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        bundle.putInt("flagForView", getArguments().getInt("flagForView", 0));
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        product.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), product);
                    }
                });
            }
        }, true);

        // Must run before the restore code below, because the radio fields stay null until they
        // are bound.
        findViewById(view);

        // The filter rows are built inside the response callback, not here, so the restore code
        // below does not depend on them.
        getFilters();

        // Restore the view type selection.
        if (storage.isViewApplied()) {
            // With an applied view type, VT_GRID_1 checks large images and any other value checks
            // small, matching the click handler, which stores VT_GRID_2 for small and VT_GRID_1
            // for large.
            if (storage.getViewType() == FilterStorageV2.VT_GRID_1) {
                rb_small_image.setChecked(false);
                rb_large_image.setChecked(true);
            } else {
                rb_small_image.setChecked(true);
                rb_large_image.setChecked(false);
            }
        } else {
            // Without an applied view type, the stored value is still reflected. A value matching
            // neither grid constant leaves both radios in their layout state.
            int view_type = storage.getViewType();

            if (view_type == FilterStorageV2.VT_GRID_1) {
                rb_small_image.setChecked(false);
                rb_large_image.setChecked(true);
            } else if (view_type == FilterStorageV2.VT_GRID_2) {
                rb_small_image.setChecked(true);
                rb_large_image.setChecked(false);
            }
        }

        // Stored sort 1 checks popularity, 2 checks low to high and 3 checks high to low.
        if (storage.hasSortApplied()) {
            int valueToApply = storage.getSort();

            // Unchecking all three first means a stored value outside 1 to 3 leaves none of them
            // checked.
            rb_popularity.setChecked(false);
            rb_low_to_high.setChecked(false);
            rb_high_to_low.setChecked(false);


            if (valueToApply == 1) {
                rb_popularity.setChecked(true);
                rb_low_to_high.setChecked(false);
                rb_high_to_low.setChecked(false);

            } else if (valueToApply == 2) {
                rb_popularity.setChecked(false);
                rb_low_to_high.setChecked(true);
                rb_high_to_low.setChecked(false);

            } else if (valueToApply == 3) {
                rb_popularity.setChecked(false);
                rb_low_to_high.setChecked(false);
                rb_high_to_low.setChecked(true);

            }
        }

        // The sort and image radios are kept exclusive by hand: each click in onClick checks its
        // own button and unchecks its siblings.
        rb_popularity.setOnClickListener(this);
        rb_low_to_high.setOnClickListener(this);
        rb_high_to_low.setOnClickListener(this);

        rb_small_image.setOnClickListener(this);
        rb_large_image.setOnClickListener(this);

        btn_apply.setOnClickListener(this);

        return view;
    }

    /**
     * Binds the view fields from the inflated layout. It is a private helper that takes the root
     * view, not the View method of the same name.
     */
    private void findViewById(View view) {
        rb_popularity = view.findViewById(R.id.rb_popularity);
        rb_low_to_high = view.findViewById(R.id.rb_low_to_high);
        rb_high_to_low = view.findViewById(R.id.rb_high_to_low);

        recycler_view = view.findViewById(R.id.recycler_view);

        rb_small_image = view.findViewById(R.id.rb_small_image);
        rb_large_image = view.findViewById(R.id.rb_large_image);

        btn_apply = view.findViewById(R.id.btn_apply);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Radio clicks only record a pending choice in storage. Nothing is marked applied until
     * btn_apply runs the three setApplied calls.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_popularity:
                storage.setSort(FilterStorageV2.SORT_POPULARITY);

                rb_popularity.setChecked(true);
                rb_low_to_high.setChecked(false);
                rb_high_to_low.setChecked(false);

                break;

            case R.id.rb_low_to_high:
                storage.setSort(FilterStorageV2.SORT_LOW_TO_HIGH);

                rb_popularity.setChecked(false);
                rb_low_to_high.setChecked(true);
                rb_high_to_low.setChecked(false);

                break;

            case R.id.rb_high_to_low:
                storage.setSort(FilterStorageV2.SORT_HIGH_TO_LOW);

                rb_popularity.setChecked(false);
                rb_low_to_high.setChecked(false);
                rb_high_to_low.setChecked(true);

                break;

            case R.id.rb_small_image:
                // Store in Storage.
                storage.setViewType(FilterStorageV2.VT_GRID_2);

                rb_small_image.setChecked(true);
                rb_large_image.setChecked(false);

                break;

            case R.id.rb_large_image:
                // Store in Storage.
                storage.setViewType(FilterStorageV2.VT_GRID_1);

                rb_small_image.setChecked(false);
                rb_large_image.setChecked(true);

                break;

            case R.id.btn_apply:

                // Apply all at once.

                storage.setAppliedAll();
                // All three flags are set before navigating, so the product list built next sees
                // the applied state.
                storage.setViewApplied();
                storage.setAppliedSort();

                FragmentProductV2 product = new FragmentProductV2();
                Bundle bundle = new Bundle();
                bundle.putInt("getBack", getArguments().getInt("getBack", 2));
                bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                bundle.putInt("id", getArguments().getInt("id", 0));
                bundle.putInt("flagForView", getArguments().getInt("flagForView", 0));
                bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                product.setArguments(bundle);
                ((MainActivity) getActivity()).backTO(getActivity(), product);

                break;
        }
    }

    public void getFilters() {
        // The cid sent is the category id as a decimal string, for example id 57 gives "57", or
        // "0" when no id was passed.
        Map<String, String> paymentdata = new HashMap<>();
        paymentdata.put("action", "filter_landing_page");
        paymentdata.put("cid", getArguments().getInt("id", 0) + "");

        Network network = new Network(getActivity());
        network.execute("https://www.shop.example/appapis/api13/filter_webservices.php", paymentdata, new VResponse() {
            @Override
            public void output(String object) {
                try {
                    JSONObject root = new JSONObject(object);
                    // A response without "categories" throws here and is caught below, which
                    // leaves the list empty and no adapter set.
                    JSONArray params = root.getJSONArray("categories");

                    // Create One Occasion categories if not initialized
                    if (storage.isFirstTimeOcc()) {
                        // On the first run only, the occasion whose category_id equals the current
                        // id is added to storage as preselected. A category_id that is not a
                        // number throws NumberFormatException before setFirstTimeOcc is reached,
                        // so seeding is tried again on the next load.
                        JSONArray occasions = root.optJSONArray("occasion");

                        if (occasions != null) {
                            for (int i = 0; i < occasions.length(); i++) {
                                JSONObject object1 = occasions.getJSONObject(i);
                                int cat_id = Integer.parseInt(object1.getString("category_id"));

                                if (getArguments().getInt("id", 0) == cat_id) {
                                    // Preselect the occasion matching the current category.
                                    storage.addCategory(
                                            FilterStorageV2.CTYPE_OCC,
                                            cat_id,
                                            object1.getString("category_name"),
                                            cat_id + "",
                                            "",
                                            false);
                                }
                            }
                        }

                        // Runs even when "occasion" is absent or nothing matched, so a successful
                        // pass seeds only once.
                        storage.setFirstTimeOcc();
                    }

                    // Each name is mapped to a storage type through getParamByFilterType, and that
                    // type's stored names become the row summary. For example, "Occasion" maps to
                    // 1 and a non-empty summary becomes "Occasion -> <names>"; any other name
                    // outside price and categories also maps to 1 and gets the same prefix.
                    for (int i = 0; i < params.length(); i++) {
                        String value = storage.getCategoryNames(getParamByFilterType(params.getString(i)));

                        if (!value.isEmpty() && getParamByFilterType(params.getString(i)) == 1) {
                            value = "Occasion -> " + value;
                        }

                        list.add(new FV2Modal(params.getString(i), value));
                    }

                    // The layout manager and adapter are set inside the callback, after the rows
                    // exist. GridLayoutManager with span 1 shows a single column.
                    recycler_view.setHasFixedSize(true);

                    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                    recycler_view.setLayoutManager(layoutManager);

                    adapter = new FV2Adapter(list, getActivity(), FragmentFilterV2.this);
                    recycler_view.setAdapter(adapter);

                } catch (Exception e) {
                    // A parse failure is only logged. Rows added before the failure stay in the
                    // list but are not shown, because the adapter is never set.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClicked(int type, Object object, int position) {
        // The adapter passes the row's FV2Modal, and its name becomes the filter name for the
        // level-2 screen, which is opened with level 0.
        FV2Modal items = (FV2Modal) object;

        ((MainActivity) getActivity()).changeFragment(12, FragmentFilterV2Level2.newInstance(
                getArguments().getInt("id", 0),
                items.getName(),
                getArguments().getInt("getBack", 2),
                0,
                getArguments().getInt("backtoHomeORSearch", 0),
                getArguments().getInt("flagForView", 0),
                AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST));
    }

    /**
     * Matches case-insensitively, so "price" gives 3 and "Categories" gives 2, while any other key
     * gives 1.
     */
    public int getParamByFilterType(String key) {
        // Locale.ROOT keeps the uppercasing independent of the device language, which for some
        // locales would turn "i" into a character other than "I" and so miss "PRICE".
        key = key.toUpperCase(Locale.ROOT);

        switch (key) {
            case "PRICE":
                return 3;

            case "CATEGORIES":
                return 2;

            default:
                return 1;
        }
    }
}
