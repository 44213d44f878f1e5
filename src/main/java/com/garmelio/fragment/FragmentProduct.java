/*
 * Shows a paged, filterable product list for one category in a staggered grid, and routes taps to
 * the search, filter, cart, detail and back screens. onCreateView sets up the toolbar and views,
 * clears the stored filter state unless it arrives with the BACK_FROM_PRODUCT_DETAIL flag, and
 * calls getProducts for page 1. getProducts builds request parameters from the FilterStorageV2
 * state (sort, occasions, per-parameter categories, prices). Its callback either rebuilds the
 * adapter for page 1 or appends later pages. A scroll listener shares CURRENT_PAGES, TOTAL_PAGES,
 * previousTotal and loading with that callback, and uses them to request the next page as the user
 * nears the end of the list.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductPageAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.FilterStorageV2;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.RecyclerViewPositionHelper;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.FilterStorageModal;
import com.garmelio.models.ProductPageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the view-filters link, and as the ProductListener through which
 * the adapter reports product taps to actionPerformed.
 */
public class FragmentProduct extends Fragment implements View.OnClickListener, ProductListener {
    public static final String WEBSERVICE_KEY = "webservice";
    public static final int CALL_SORT_WEBSERVICE = 0;
    public static final int CALL_FILTER_WEBSERVICE = 1;

    private OnFragmentInteractionListener mListener;
    RecyclerView mRecyclerView;
    TextView filter_tv_views, txtNumberofItem;
    ImageView filter_img_views;
    /**
     * Page count read from the first response. It stays 0 until then, which keeps the scroll
     * listener from paging before page 1 arrives.
     */
    private int TOTAL_PAGES = 0;
    /**
     * Next page to request. It is reset to 1 in onCreateView and incremented only after a response
     * parses without error, so a failed page is requested again on the next qualifying scroll.
     */
    private int CURRENT_PAGES = 1;
    /**
     * Argument key and values that handleBack reads to decide where to return;
     * BACK_FROM_PRODUCT_DETAIL passed as flagForView keeps stored filters when this view is
     * recreated.
     */
    public static final String FLAG_KEY_BACK = "getBack";
    public static final int FLAG_BACK_TO_SEARCH = 1;
    public static final int FLAG_BACK_TO_HOME = 2;
    public static final int BACK_FROM_PRODUCT_DETAIL = 10000;
    ProductPageAdapter adapter;
    /**
     * Backing list for the adapter built on page 1. Page-1 banner rows and products go here; later
     * pages go through adapter.addProductAll instead.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    /**
     * Category id from the arguments, sent as cid and handed to the detail screen as backId.
     */
    int ID = 0;
    TextView tv_view_filters;
    FilterStorageV2 storage;
    /**
     * Scroll-paging state. previousTotal is the item count seen when the last load finished, and
     * loading blocks new requests until that count grows. visibleThreshold is how close to the
     * end, in items, a request fires.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 15;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    RecyclerViewPositionHelper mRecyclerViewHelper;

    public static FragmentProduct newInstance() {
        return new FragmentProduct();
    }

    public FragmentProduct() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        // Reset so that a recreated view always starts from page 1 and the response callback takes
        // the rebuild path.
        CURRENT_PAGES = 1;
        storage = new FilterStorageV2(getActivity());
        // Arguments must be present here. The filter, view-filters and detail screens are given
        // BACK_FROM_PRODUCT_DETAIL, so returning from them keeps the stored filter, sort and view
        // choices; any other entry wipes them.
        if (getArguments().getInt("flagForView") != BACK_FROM_PRODUCT_DETAIL)
            storage.removeAll();

        toolbarSet();
        findViewById(view);

        view.findViewById(R.id.img_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new AlgoleaSearchFragment();
                Bundle bundle = new Bundle();
                // Forwards the back target, category id and origin so the search screen can lead
                // back to this list.
                bundle.putInt(FLAG_KEY_BACK, getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
                bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                bundle.putInt("id", getArguments().getInt("id", 0));
                bundle.putInt("flagForView", 0);
                bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(1, fragment);
            }
        });
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);

        try {
            // getInt yields 0 when the key is absent, so ID defaults to 0.
            ID = getArguments().getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        getProducts();
        // The view-filters link is underlined, made clickable and shown only while a filter is
        // stored; otherwise it keeps the visibility set in the layout.
        if (storage.isFilterApplied()) {
            String content = tv_view_filters.getText().toString();
            SpannableString spanString = new SpannableString(content);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            tv_view_filters.setText(spanString);
            tv_view_filters.setOnClickListener(this);
            tv_view_filters.setVisibility(View.VISIBLE);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // After a load, loading stays true until the item count grows past previousTotal.
                // The response callback resets previousTotal to 0, so the first scroll event after
                // any response clears loading.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 40 items, 6 visible and first visible position 20 give 34 <= 35, so the
                // next page is requested, provided CURRENT_PAGES does not exceed TOTAL_PAGES.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold) && (CURRENT_PAGES <= TOTAL_PAGES)) {
                    getProducts();
                    // Set after the call so that further scroll events do not fire duplicate
                    // requests while the network call is pending.
                    loading = true;
                }
            }
        });
        return view;
    }

    /**
     * The handlers are attached inside the callback that receives the inflated toolbar, because
     * the toolbar views exist only there.
     */
    public void toolbarSet() {
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_products_list, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBack();
                    }
                });

                toolbar.findViewById(R.id.img_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = new FragmentFilterV2();
                        Bundle bundle = new Bundle();
                        bundle.putInt(FLAG_KEY_BACK, getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
                        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        bundle.putInt("id", getArguments().getInt("id", 0));
                        // The filter screen gets BACK_FROM_PRODUCT_DETAIL so that, on return,
                        // onCreateView keeps the stored filters.
                        bundle.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).changeFragment(0, fragment);
                    }
                });

                toolbar.findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).changeFragment(1, new CartFragment());
                    }
                });
            }
        });
    }

    public void handleBack() {
        // A missing flag counts as home, and any value other than FLAG_BACK_TO_SEARCH takes the
        // same plain back path.
        int back = getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME);
        if (back == FLAG_BACK_TO_HOME)
            ((MainActivity) getActivity()).backTO(getActivity());
        else if (back == FLAG_BACK_TO_SEARCH) {
            // The stored backtoHomeORSearch value is passed on to the search screen as goBack.
            int goBack = getArguments().getInt("backtoHomeORSearch");
            Fragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("goBack", goBack);
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).backTO(getActivity(), fragment);
        } else
            ((MainActivity) getActivity()).backTO(getActivity());
    }

    /**
     * Converts density-independent pixels to pixels; for example, 8 dp at density 2.0 gives 16 px.
     */
    private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


    private void findViewById(View v) {
        txtNumberofItem = (TextView) v.findViewById(R.id.txtNumberofItem);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recyleProductview);
        filter_tv_views = (TextView) v.findViewById(R.id.filter_tv_views);
        filter_img_views = (ImageView) v.findViewById(R.id.filter_img_views);
        tv_view_filters = (TextView) v.findViewById(R.id.tv_view_filters);
    }

    @Override
    public void onClick(View view) {
        // Only the view-filters link is registered with this listener, so clicks with any other id
        // are ignored.
        if (view.getId() == R.id.tv_view_filters) {
            ViewFiltersV2 fragment = new ViewFiltersV2();
            Bundle bundle = new Bundle();
            bundle.putInt(FLAG_KEY_BACK, getArguments().getInt(FLAG_KEY_BACK, FLAG_BACK_TO_HOME));
            bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
            bundle.putInt("id", getArguments().getInt("id", 0));
            bundle.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
            bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
            bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).changeFragment(1000, fragment);
        }
    }

    /**
     * Method use to setAdapter on Data on Recyclerview
     **/
    private void changeView() {
        changeViews();
        // A new adapter over productDetails is created on every page-1 load, replacing the
        // previous one.
        adapter = new ProductPageAdapter(getActivity(), productDetails, this);
        mRecyclerView.setAdapter(adapter);
    }

    private void changeViews() {
        // Single column for view type 0 when a view is applied, or view type 1 otherwise; two columns by default
        int spanCount = 2;
        if (storage.isViewApplied()) {
            if (storage.getViewType() == FilterStorageV2.VT_GRID_1) {
                spanCount = 1;
            }
        } else {
            if (storage.getViewType() == FilterStorageV2.VT_GRID_2) {
                spanCount = 1;
            }
        }
        // A new StaggeredGridLayoutManager is set on each call, and this runs only through
        // changeView, which means only on page-1 loads.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }

    public void getProducts() {
        // Every request carries the action, page number, category id and currency symbol; the
        // stored filter state adds more keys below.
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "filter_landing_page");
        map.put("case", "response");
        map.put("page", CURRENT_PAGES + "");
        map.put("cid", ID + "");

        Prefs prefs = new Prefs(getActivity());
        String cur = prefs.getCurrencySymbol();
        map.put("cur", cur);

        // A sort value that matches none of the three constants sends an empty sorting parameter.
        if (storage.hasSortApplied()) {
            String sort = "";
            if (storage.getSort() == FilterStorageV2.SORT_POPULARITY) {
                sort = "popularity";
            } else if (storage.getSort() == FilterStorageV2.SORT_LOW_TO_HIGH) {
                sort = "low_to_high";
            } else if (storage.getSort() == FilterStorageV2.SORT_HIGH_TO_LOW) {
                sort = "high_to_low";
            }
            map.put("sorting", sort);
        }
        if (storage.hasCategory()) {
            List<FilterStorageModal> list = storage.getCategories();
            HashMap<String, String> param = new HashMap<>();
            String occasionIds = "";
            String prices = "";
            // Occasion ids and prices are collected with a leading comma, which is stripped
            // afterwards. For example, occasions 3 and 7 build ",3,7" and are sent as
            // occasion_Id=3,7.
            for (int i = 0; i < list.size(); i++) {
                FilterStorageModal modal = list.get(i);
                if (modal.getType() == FilterStorageV2.CTYPE_OCC) {
                    occasionIds = occasionIds + "," + modal.getId();
                } else if (modal.getType() == FilterStorageV2.CTYPE_CAT) {
                    // Category ids are grouped under each modal's own parameter name, directly in
                    // the request map. For example, ids 4 then 9 under one name give ",4", which
                    // becomes "4", then "4,9".
                    String str = map.get(modal.getParam());
                    if (str == null)
                        str = "";
                    str += ("," + modal.getId());
                    if (!str.isEmpty()) {
                        if (str.startsWith(","))
                            str = str.substring(1, str.length());
                        Log.d("__DATA__", "PARAM : " + modal.getParam() + "=>" + modal.getId());
                        map.put(modal.getParam(), str);
                    }
                } else if (modal.getType() == FilterStorageV2.CTYPE_PRICE) {
                    prices = prices + "," + modal.getValue();
                }
            }
            if (!occasionIds.isEmpty()) {
                if (occasionIds.startsWith(","))
                    occasionIds = occasionIds.substring(1, occasionIds.length());
                map.put("occasion_Id", occasionIds);
            }
            if (!prices.isEmpty()) {
                if (prices.startsWith(",")) {
                    Log.d("__DATA__", "PRICE : " + prices);
                    prices = prices.substring(1, prices.length());
                }
                map.put("price", prices);
            }
        }
        // True only for the first page; it is passed to Network.execute as its last argument.
        final boolean isLoadFromFilter = CURRENT_PAGES == 1 ? true : false;
        new Network(getActivity()).execute("https://www.shop.example/appapis/api13/filter_webservices.php", map, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("FragmentProduct", "output: jsonObject:" + jsonObject.toString());

                    // Resetting to 0 lets the scroll listener's next check see the count as grown
                    // and clear loading.
                    previousTotal = 0;

                    // Page 1 replaces the list and reads total_record and total_pages; the page
                    // total bounds later scroll loads. When has_banner_enabled[0] equals "true" in
                    // any letter case, banner rows go first, each with product id -1 and the
                    // banner URL in the image field.
                    if (CURRENT_PAGES == 1) {
                        productDetails.clear();
                        String total = jsonObject.getJSONArray("total_record").getString(0);
                        txtNumberofItem.setText(total + " Items Found");
                        JSONArray pg = jsonObject.getJSONArray("total_pages");
                        TOTAL_PAGES = Integer.parseInt(pg.getString(0));
                        JSONArray condition = jsonObject.optJSONArray("has_banner_enabled");
                        if (condition != null) {
                            if (condition != null && condition.optString(0).toUpperCase().equals("TRUE")) {
                                JSONArray bannerArray = jsonObject.optJSONArray("new_banner_url");
                                if (bannerArray != null) {
                                    for (int bi = 0; bi < bannerArray.length(); bi++) {
                                        productDetails.add(new ProductPageModel(-1, "", bannerArray.getString(bi), "", "", "", "",
                                                "", "", false, "", false));
                                    }
                                }
                            }
                        }
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("response");
                    List<ProductPageModel> models = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each field is read with getString or getBoolean, so a missing key throws
                        // and drops to the catch, leaving CURRENT_PAGES unchanged. A has_video
                        // value of 1 maps to true.
                        ProductPageModel productPageModel = new ProductPageModel(Integer.parseInt(object.getString("p_id")),
                                object.getString("p_name"), object.getString("p_imgurl"), object.getString("p_imglink"), object.getString("p_price"), object.getString("category_id_for_24hours_preparation_time"),
                                object.getString("p_deliverydata"), object.getString("img_height"), object.getString("img_width"),
                                Integer.parseInt(object.getString("has_video")) == 1 ? true : false, object.getString("video_icon"), object.getBoolean("instantdelivery"));
                        if (CURRENT_PAGES == 1)
                            productDetails.add(productPageModel);
                        else models.add(productPageModel);
                    }
                    // Page 1 builds a fresh layout and adapter; later pages append to the existing
                    // adapter.
                    if (CURRENT_PAGES == 1) {
                        changeView();
                    } else {
                        adapter.addProductAll(models);
                    }
                    CURRENT_PAGES++;
                    Log.d("__DATA__", "TOTAL LIST ITEMS : " + adapter.getItemCount());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the existing adapter, if any, is refreshed, and no page
                    // number is consumed.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }, isLoadFromFilter);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only when a listener is set; onDetach clears it.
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

    @Override
    public void actionPerformed(int productId, String pName) {
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", productId);
        bundle.putBoolean("flag", false);
        bundle.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
        bundle.putInt("backId", ID);
        bundle.putString("name", pName);
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragmentState(fragment);
    }

    /**
     * Callback contract through which a host receives interaction URIs from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
