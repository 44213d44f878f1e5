/*
 * Runs a product search screen: the text typed in the search box goes to an Algolia client, and
 * the hits fill a two-column staggered grid that loads more pages as the user scrolls. Four bottom
 * sheets (category, occasion, price, sort) list facet values from the latest first-page response.
 * Checking a row updates a filter field, adds a chip to the applied-filter row and reruns the
 * first-page request. firstRequest builds a filter string and picks an index from FILTER_SORT;
 * firstRequestResponse replaces the grid, resets the paging counters the scroll listener reads and
 * refills the sheets; secondRequest reuses the same filter and index choice to append the next
 * page. Tapping a product saves the query in Prefs, and onCreateView reads it back to rerun the
 * search when the screen is built again.
 */
package com.garmelio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ALAppliedFilterAdapter;
import com.garmelio.adapters.ALCategoriesAdapter;
import com.garmelio.adapters.ProductPageAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.ConnectionDetector;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.LockedBottomSheetBehavior;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.RecyclerViewPositionHelper;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.ALFilterListener;
import com.garmelio.interfaces.AlFilterScrollListener;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.ALCategoriesModal;
import com.garmelio.models.ProductPageModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProductListener so the product adapter can report a tapped card back through
 * actionPerformed; the OnClickListener method has an empty body.
 */
public class AlgoleaSearchFragmentV2 extends Fragment implements View.OnClickListener, ProductListener {

    /**
     * Argument key for a boolean: when true, the toolbar callback shows the back arrow.
     */
    public static String COME_FROM = "algo_come_from";
    /**
     * Argument key for a string that picks where the back arrow goes; it is compared against the
     * two values below.
     */
    public static String COME_PAGE = "algo_come_from_page";

    public static String COME_FROM_HOME = "algo_come_from_page_home";
    public static String COME_FROM_PRODUCT_LIST = "algo_come_from_page_product_list";

    /**
     * Filter types are stored as the id of each applied-filter chip, and the chip-removal listener
     * branches on that id to know which filter field to clear.
     */
    public static int FILTER_TYPE_CATEGORY = 0;
    public static int FILTER_TYPE_OCCASION = 1;
    public static int FILTER_TYPE_PRICE = 2;
    public static int FILTER_TYPE_SORT = 3;

    /**
     * Backing list of the applied-filter chip adapter; filter listeners change it only through
     * that adapter's add and remove.
     */
    List<ALCategoriesModal> filteredItems = new ArrayList<>();

    CoordinatorLayout co_ord_layout;
    /**
     * One behavior per sheet. The toggle methods collapse another expanded sheet before expanding
     * one, so the user sees one open sheet at a time.
     */
    BottomSheetBehavior sheetBehaviorCategories, sheetBehaviorOccasion, sheetBehaviorPrice, sheetBehaviorSort;

    RelativeLayout rl_bottom_sheet_categories, rl_bottom_sheet_occasion, rl_bottom_sheet_price, rl_bottom_sheet_sort,rr_titles;
    RecyclerView bs_recycler_view_categories, bs_recycler_view_occasion, bs_recycler_view_price, bs_recycler_view_sort;

    TextView tv_title_sheet_short;
    private ALCategoriesAdapter categoryAdapter, occassonAdapter, priceAdapter, sortAdapter;
    private LinearLayout ll_progress;
    private LinearLayout ll_filters;
    EditText et_search;
    TextView txtNumberofItem;
    RecyclerView mRecyclerView;
    RecyclerView recycler_view_filter_applied;
    /**
     * Algolia page index of the last loaded page. firstRequestResponse sets it from the response,
     * and secondRequest asks for the page after it.
     */
    private int pageNo = 0;
    StaggeredGridLayoutManager lmanager;
    ProductPageAdapter adapter;
    /**
     * Shared list of grid items, handed to each new ProductPageAdapter. It is cleared on every
     * first-page response and grows with each later page.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    /**
     * Facet lists owned by the sheet adapters. The category, occasion and price lists are filled
     * from response facets; the sort list gets three fixed rows in onCreateView.
     */
    private List<ALCategoriesModal> filtersCategoryList = new ArrayList<>();
    private List<ALCategoriesModal> filtersOccasonList = new ArrayList<>();
    private List<ALCategoriesModal> filtersPriceList = new ArrayList<>();
    private List<ALCategoriesModal> filtersSortList = new ArrayList<>();

    private ImageView img_filter_category, img_filter_occasions, img_filter_price, img_sort;
    ALAppliedFilterAdapter appliedFilterAdapter;

    LinearLayout layout;
    RelativeLayout relative_parent;
    Prefs prefs;
    private Client client;
    private Index index;
    RecyclerViewPositionHelper mRecyclerViewHelper;

    Animation animationSlideUp;
    Animation animationSlideDown;

    String search = "";
    /**
     * Scroll metrics, recomputed on each content callback of the scroll listener.
     */
    int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * Cleared on each first-page response; secondRequest appends one entry for every hit it adds.
     */
    List<Integer> list_int = new ArrayList<>();

    /**
     * Endless-scroll gate. loading is true while a page is pending; it turns false once the
     * adapter count grows past previousTotal, which then records that count. visibleThreshold is
     * how many items before the end a load starts.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 20;
    /**
     * True when no filter-bar height animation is running. show and hide set it false before
     * starting one, and onAnimationEnd of every toggle animation sets it back to true.
     */
    private boolean animationLock = true;

    /**
     * Empty string means no category filter; at most one category is applied at a time.
     */
    private String FILTER_CATEGORY = "";
    private String FILTER_PRICE = "";
    /**
     * Id of the checked sort row: 0 is popularity, -1 is price ascending, -2 is price descending.
     */
    private int FILTER_SORT = 0;
    /**
     * Occasions allow several selections; they are joined with OR in the query filter.
     */
    private List<String> FILTER_OCCASION = new ArrayList<>();
    private String CURRENT_INDEX = "";

    /**
     * Upper bound for sheet heights in pixels; onCreateView replaces 400 with half the screen
     * height.
     */
    private int sheetHeight = 400;
    /**
     * FILTER_MAX_HEIGHT is in dp and always passes through toPx; FILTER_MIN_HEIGHT is already in
     * pixels and is captured once from the first measured height of the filter bar.
     */
    private int FILTER_MAX_HEIGHT = 80;
    private int FILTER_MIN_HEIGHT = 0;

    /**
     * Public no-argument constructor, as the framework needs it to recreate the fragment.
     */
    public AlgoleaSearchFragmentV2() { }

    /**
     * Sets no arguments, so getArguments() returns null on an instance made here unless the caller
     * adds a bundle.
     */
    public static AlgoleaSearchFragmentV2 newInstance() {
        AlgoleaSearchFragmentV2 fragment = new AlgoleaSearchFragmentV2();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; the fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.fragment_algolia_search_v2, container, false);
        rr_titles = (RelativeLayout)view.findViewById(R.id.rr_titles);
        // Sort rows carry their FILTER_SORT value as the id: 0, -1 and -2. Popularity starts
        // checked, which matches FILTER_SORT's initial 0.
        filtersSortList.add(new ALCategoriesModal(0, "Popularity", true));
        filtersSortList.add(new ALCategoriesModal(-1, "Price: Low to High"));
        filtersSortList.add(new ALCategoriesModal(-2, "Price: High to Low"));

        prefs = new Prefs(getActivity());
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // Only the authority of the configured server URI, its host with any port, is set as the
        // client host; when server() returns null the client keeps its own hosts.
        if (Constants.server() != null) client.setHosts(Uri.parse(Constants.server()).getAuthority());
        layout = (LinearLayout) view.findViewById(R.id.layout);


        animationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        animationSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

        co_ord_layout = (CoordinatorLayout) view.findViewById(R.id.co_ord_layout);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Integer division runs first: a 1920 px screen gives 480 * 2 = 960, and a 1919 px screen
        // gives 479 * 2 = 958, so the cap never exceeds half the height.
        this.sheetHeight = height / 4 * 2;
        rl_bottom_sheet_categories = (RelativeLayout) view.findViewById(R.id.rl_bottom_sheet_categories);
        bs_recycler_view_categories = (RecyclerView) view.findViewById(R.id.bs_recycler_view_categories);
        // The returned behavior is the one attached to the sheet view in the layout; only the
        // toggle methods and the scroll listener change its state.
        sheetBehaviorCategories = LockedBottomSheetBehavior.from(rl_bottom_sheet_categories);
        // The starting height is the cap. firstRequestResponse shrinks it later when the facet
        // rows need less room.
        rl_bottom_sheet_categories.getLayoutParams().height = sheetHeight;
        rl_bottom_sheet_categories.requestLayout();

        // Category is single-select. Checking stores the value, swaps in the selected icon and
        // adds a chip; unchecking clears the value, restores the icon and removes the chip.
        categoryAdapter = new ALCategoriesAdapter(getActivity(), filtersCategoryList, new ALFilterListener() {
            @Override
            public void onSelected(String item, int id, boolean check) {

                if (check) {
                    img_filter_category.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_category_selected));
                    FILTER_CATEGORY = item;
                    appliedFilterAdapter.add(new ALCategoriesModal(FILTER_TYPE_CATEGORY, item));

                } else {

                    img_filter_category.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_category));
                    FILTER_CATEGORY = "";
                    appliedFilterAdapter.remove(new ALCategoriesModal(FILTER_TYPE_CATEGORY, item));
                }

                // The chip change must come first, because the height animation reads the chip
                // count to choose between the collapsed and open height. The search then reruns
                // with the current box text so the grid and facet counts follow the new filter.
                setSelectedFilterHeightsAnimations();
                firstRequest(et_search.getText().toString());
            }
        });

        LinearLayoutManager categoryLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bs_recycler_view_categories.setLayoutManager(categoryLM);
        // Draws a divider between rows along the list's vertical orientation.
        bs_recycler_view_categories.addItemDecoration(new DividerItemDecoration(
                bs_recycler_view_categories.getContext(),
                categoryLM.getOrientation()
        ));
        bs_recycler_view_categories.setAdapter(categoryAdapter);


        // The Done button is only reachable while the sheet is open, so toggling it collapses the
        // sheet.
        view.findViewById(R.id.bs_tv_category_done).setOnClickListener((v) -> toggleSheetCategories());

        rl_bottom_sheet_occasion = (RelativeLayout) view.findViewById(R.id.rl_bottom_sheet_occasion);
        bs_recycler_view_occasion = (RecyclerView) view.findViewById(R.id.bs_recycler_view_occasion);
        sheetBehaviorOccasion = LockedBottomSheetBehavior.from(rl_bottom_sheet_occasion);
        rl_bottom_sheet_occasion.getLayoutParams().height = sheetHeight;
        rl_bottom_sheet_occasion.requestLayout();

        // Occasion is multi-select. Each checked name is added to FILTER_OCCASION, each unchecked
        // one is removed, and the icon shows selected while any remain.
        occassonAdapter = new ALCategoriesAdapter(getActivity(), filtersOccasonList, new ALFilterListener() {
            @Override
            public void onSelected(String item, int id, boolean check) {

                if (check) {
                    FILTER_OCCASION.add(item);
                    appliedFilterAdapter.add(new ALCategoriesModal(FILTER_TYPE_OCCASION, item));
                } else {
                    // List.remove(Object) drops only the first equal string, so a name in the list
                    // once is removed completely.
                    FILTER_OCCASION.remove(item);
                    appliedFilterAdapter.remove(new ALCategoriesModal(FILTER_TYPE_OCCASION, item));

                }
                if (FILTER_OCCASION.size() == 0) {
                    img_filter_occasions.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_occasion));
                } else {
                    img_filter_occasions.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_occasion_selected));

                }
                setSelectedFilterHeightsAnimations();
                firstRequest(et_search.getText().toString());

            }
        });


        LinearLayoutManager occasionLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bs_recycler_view_occasion.setLayoutManager(occasionLM);
        bs_recycler_view_occasion.addItemDecoration(new DividerItemDecoration(
                bs_recycler_view_occasion.getContext(),
                occasionLM.getOrientation()
        ));
        bs_recycler_view_occasion.setAdapter(occassonAdapter);


        view.findViewById(R.id.bs_tv_occasion_done).setOnClickListener((v) -> toggleSheetOccasion());

        rl_bottom_sheet_price = (RelativeLayout) view.findViewById(R.id.rl_bottom_sheet_price);
        bs_recycler_view_price = (RecyclerView) view.findViewById(R.id.bs_recycler_view_price);
        sheetBehaviorPrice = LockedBottomSheetBehavior.from(rl_bottom_sheet_price);
        rl_bottom_sheet_price.getLayoutParams().height = sheetHeight;
        rl_bottom_sheet_price.requestLayout();

        // Price works like category: a single value, stored or cleared, with a matching chip and
        // icon.
        priceAdapter = new ALCategoriesAdapter(getActivity(), filtersPriceList, new ALFilterListener() {
            @Override
            public void onSelected(String item, int id, boolean check) {


                if (check) {
                    FILTER_PRICE = item;

                    img_filter_price.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_price_selected));

                    appliedFilterAdapter.add(new ALCategoriesModal(FILTER_TYPE_PRICE, item));
                } else {
                    FILTER_PRICE = "";

                    img_filter_price.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_price));

                    appliedFilterAdapter.remove(new ALCategoriesModal(FILTER_TYPE_PRICE, item));
                }

                setSelectedFilterHeightsAnimations();
                firstRequest(et_search.getText().toString());

            }
        });

        LinearLayoutManager priceLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bs_recycler_view_price.setLayoutManager(priceLM);
        bs_recycler_view_price.addItemDecoration(new DividerItemDecoration(
                bs_recycler_view_price.getContext(),
                priceLM.getOrientation()
        ));
        bs_recycler_view_price.setAdapter(priceAdapter);


        view.findViewById(R.id.bs_tv_price_done).setOnClickListener((v) -> toggleSheetPrice());

        rl_bottom_sheet_sort = (RelativeLayout) view.findViewById(R.id.rl_bottom_sheet_sort);
        bs_recycler_view_sort = (RecyclerView) view.findViewById(R.id.bs_recycler_view_sort);
        // Unlike the other three sheets, the sort sheet keeps the height from its layout; neither
        // this method nor firstRequestResponse resizes it.
        sheetBehaviorSort = LockedBottomSheetBehavior.from(rl_bottom_sheet_sort);

        // Sort has no chip. Checking a row stores its id and requests again. Unchecking only
        // moves the selection, without a new request.
        sortAdapter = new ALCategoriesAdapter(getActivity(), filtersSortList, new ALFilterListener() {
            @Override
            public void onSelected(String item, int id, boolean check) {


                if (check) {
                    // The sort id, not the row label, becomes FILTER_SORT, and firstRequest maps
                    // it to an index name.
                    FILTER_SORT = id;

                    sortAdapter.select(id);

                    // The icon shows selected for either price order and returns to the plain icon
                    // for popularity.
                    if (FILTER_SORT != 0) {
                        img_sort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_sort_selected));
                    } else {
                        img_sort.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_sort));
                    }
                    firstRequest(et_search.getText().toString());
                } else {

                    FILTER_SORT = id;
                    sortAdapter.select(id);
                }

            }
        });

        LinearLayoutManager sortLM = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        bs_recycler_view_sort.setLayoutManager(sortLM);
        bs_recycler_view_sort.addItemDecoration(new DividerItemDecoration(
                bs_recycler_view_sort.getContext(),
                sortLM.getOrientation()
        ));
        bs_recycler_view_sort.setAdapter(sortAdapter);

        tv_title_sheet_short = (TextView) view.findViewById(R.id.tv_title_sheet_short);
        view.findViewById(R.id.bs_tv_sort_done).setOnClickListener((v) -> toggleSheetSort());


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_algo_search, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // When the fragment has no arguments, getArguments() is null and the exception is
                // caught here, so the back arrow stays hidden.
                try {

                    if (getArguments().getBoolean(COME_FROM, false)) {

                        LinearLayout v = (LinearLayout) toolbar.findViewById(R.id.currency_img_backarrow);
                        v.setVisibility(View.VISIBLE);

                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The back arrow returns to home, to a rebuilt product list, or to
                                // the activity's generic back target, in that order of checks.
                                if (getArguments().getString(COME_PAGE, "").equals(COME_FROM_HOME)) {
                                    ((MainActivity) getActivity()).backTO(getActivity(), HomeFragmentV2.newInstance());
                                } else if (getArguments().getString(COME_PAGE, "").equals(COME_FROM_PRODUCT_LIST)) {
                                    Fragment fragment = new FragmentProductV2();
                                    Bundle bndle = new Bundle();
                                    // The product-list bundle copies this fragment's own
                                    // arguments, each with a fallback default when absent.
                                    bndle.putInt("getBack", getArguments().getInt("getBack", 2));
                                    bndle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));

                                    bndle.putInt("id", getArguments().getInt("id", 0));
                                    bndle.putString("search", getArguments().getString("search", ""));
                                    bndle.putInt("flagForView", getArguments().getInt("flagForView", 0));

                                    fragment.setArguments(bndle);
                                    ((MainActivity) getActivity()).changeFragment(1, fragment);
                                } else {
                                    ((MainActivity) getActivity()).backTO(getActivity());
                                }


                            }
                        });
                    }
                } catch (Exception e) {


                }

            }
        });

        // Binds the views used from here on; the Prefs block below and every listener that follows
        // depend on these fields being set.
        findViewById(view);

        // Prefs holds the query saved by actionPerformed before the product detail opened. The
        // search reruns, the text is put back and the saved value is cleared. The text watcher is
        // added further down, so this setText does not start a second request.
        if (!prefs.getAlgolea().isEmpty()) {
            firstRequest(prefs.getAlgolea());
            et_search.setText(prefs.getAlgolea());
            prefs.setAlgolea("");
        }

        // staggered grid layout
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        // Passes 5 as the spacing to SpacesItemDecoration.
        mRecyclerView.addItemDecoration(decoration);


        // Starts with an empty grid; firstRequestResponse replaces the layout manager and adapter
        // with fresh ones on each first page.
        lmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lmanager);
        adapter = new ProductPageAdapter(getActivity(), productDetails, this);
        mRecyclerView.setAdapter(adapter);
        // The listener does not read hasFocus, so gaining and losing focus both run the same 800
        // ms height animation on layout.
        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                ValueAnimator anim = ValueAnimator.ofInt(layout.getMeasuredHeight(), -100);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                        layoutParams.height = val;
                        layout.setLayoutParams(layoutParams);
                    }
                });
                anim.setDuration(800);
                anim.start();
            }
        });

        // Three callbacks share this listener: show and hide animate the filter bar and collapse
        // an open sheet, and content drives paging.
        mRecyclerView.addOnScrollListener(new AlFilterScrollListener() {
            @Override
            public void show() {

                // Opens the bar only when it is fully collapsed and no bar animation is running.
                // The target is the captured minimum height when there are no chips, otherwise 80
                // dp in pixels.
                if (ll_filters.getHeight() == 0 && animationLock) {

                    animationLock = false;
                    Log.d("__DATA__", "Animation Start Show");
                    if (appliedFilterAdapter.getItemCount() == 0) {
                        getToggleAnimation(ll_filters, ll_filters.getHeight(), FILTER_MIN_HEIGHT).start();
                    } else {
                        getToggleAnimation(ll_filters, ll_filters.getHeight(), toPx(FILTER_MAX_HEIGHT)).start();
                    }

                    // At most one sheet is collapsed here, the first expanded one found in this
                    // order.
                    if (sheetBehaviorCategories.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorOccasion.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorPrice.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorSort.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }

            }

            @Override
            public void hide() {

                // Closes the bar only when it has some height and no bar animation is running; it
                // collapses to 0 from the same start heights show uses as targets.
                if (ll_filters.getHeight() > 0 && animationLock) {
                    animationLock = false;
                    Log.d("__DATA__", "Animation Start Hide");
                    if (appliedFilterAdapter.getItemCount() == 0) {
                        getToggleAnimation(ll_filters, FILTER_MIN_HEIGHT, 0).start();
                    } else {
                        getToggleAnimation(ll_filters, toPx(FILTER_MAX_HEIGHT), 0).start();
                    }

                    if (sheetBehaviorCategories.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorOccasion.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorPrice.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    } else if (sheetBehaviorSort.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            }

            @Override
            public void content(int dx, int dy) {
                // The helper is rebuilt on every callback, so it always reads the recycler's
                // current layout manager, which firstRequestResponse may have replaced.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // Once a new page has made the item count larger than previousTotal, the pending
                // load is treated as done and the new count becomes the baseline.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Loads the next page when the user is within visibleThreshold items of the end.
                // With 100 items, 10 children on screen and the first visible at position 70, 100
                // - 10 = 90 <= 70 + 20 = 90, so a load starts.
                if (!loading &&
                        (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

                    // An empty box clears the grid instead of paging.
                    if (et_search.getText().toString().isEmpty()) {
                        adapter.removeAll();
                        txtNumberofItem.setText("");
                    } else if (!warnIfOffline()) {

                        // Pages with the text stored by the last firstRequest, not the box's
                        // current text. loading stays true until the next page makes the item
                        // count grow, which blocks repeat loads in between.
                        secondRequest(search);
                        loading = true;
                    }
                }

            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Emptying the box clears the grid and count, and hides the filter bar;
                // firstRequestResponse shows the bar again on the next result.
                if (sequence.toString().isEmpty()) {

                    adapter.removeAll();
                    txtNumberofItem.setText("");

                    if (ll_filters.getVisibility() == View.VISIBLE) {
                        ll_filters.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable sequence) {

                // Every non-empty edit sends a new first-page request with the full text.
                if (sequence.toString().isEmpty()) {
                    adapter.removeAll();
                    txtNumberofItem.setText("");
                } else {
                    firstRequest(sequence.toString());

                }

            }
        });

        img_filter_category.setOnClickListener((v -> toggleSheetCategories()));
        img_filter_occasions.setOnClickListener((v -> toggleSheetOccasion()));
        img_filter_price.setOnClickListener((v -> toggleSheetPrice()));
        img_sort.setOnClickListener((v -> toggleSheetSort()));


        // The filter listeners above refer to this adapter, but they run only on user taps, after
        // this line has assigned it.
        appliedFilterAdapter = new ALAppliedFilterAdapter(getActivity(), filteredItems);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_view_filter_applied.setLayoutManager(filterLayoutManager);
        recycler_view_filter_applied.setAdapter(appliedFilterAdapter);

        // Removing a chip clears the matching filter field and icon, then reruns the search. The
        // sheet rows pick up the change because firstRequestResponse rebuilds their checked flags
        // from the fields.
        appliedFilterAdapter.setOnALFilterRemoveListener(item ->
        {
            if (item.getId() == FILTER_TYPE_CATEGORY) {
                img_filter_category.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_category));
                FILTER_CATEGORY = "";
            } else if (item.getId() == FILTER_TYPE_PRICE) {
                img_filter_price.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_price));
                FILTER_PRICE = "";
            } else if (item.getId() == FILTER_TYPE_OCCASION) {
                // For occasions the chip's name is the value to drop, since several can be applied
                // at once.
                FILTER_OCCASION.remove(item.getName());

                if (FILTER_OCCASION.size() == 0) {
                    img_filter_occasions.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_alf_occasion));
                }
            }

            setSelectedFilterHeightsAnimations();
            firstRequest(et_search.getText().toString());
        });

        // The listener stays registered, but the zero check makes it record FILTER_MIN_HEIGHT only
        // once, at the first layout where the bar has a nonzero measured height.
        co_ord_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (FILTER_MIN_HEIGHT == 0) {
                    FILTER_MIN_HEIGHT = ll_filters.getMeasuredHeight();
                    Log.d("__DATA__","Observe Height : "+ll_filters.getMeasuredHeight());
                }
            }
        });
        return view;
    }

    /**
     * Animates the bar from its current height to the captured minimum when there are no chips, or
     * to 80 dp in pixels when there are.
     */
    public void setSelectedFilterHeightsAnimations() {
        if (appliedFilterAdapter.getItemCount() == 0) {
            getToggleAnimation(ll_filters, ll_filters.getHeight(), FILTER_MIN_HEIGHT).start();
        } else {
            getToggleAnimation(ll_filters, ll_filters.getHeight(), toPx(FILTER_MAX_HEIGHT)).start();
        }
    }

    /**
     * Returns an unstarted 200 ms animator that writes each animated height into the view's layout
     * params; callers start it. The params cast requires me to sit in a RelativeLayout.
     */
    private ValueAnimator getToggleAnimation(final View me, int heightFrom, int heightTo) {

        ValueAnimator toggleAnimation = ValueAnimator.ofInt(heightFrom, heightTo);
        toggleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) me.getLayoutParams();
                layoutParams.height = val;
                me.setLayoutParams(layoutParams);
                relative_parent.invalidate();
            }
        });

        toggleAnimation.setDuration(200);
        toggleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationLock = true;
                // Compared in pixels, so the chip list is refreshed only after an animation that
                // opened the bar to its full height.
                if (heightTo == toPx(FILTER_MAX_HEIGHT)) {
                    appliedFilterAdapter.notifyDataSetChanged();
                }
            }
        });

        return toggleAnimation;
    }

    /**
     * Opening hides the keyboard, collapses the first other sheet found expanded and expands this
     * one; when this sheet is already expanded, it collapses. The other three toggle methods
     * follow the same pattern.
     */
    private void toggleSheetCategories() {

        if (sheetBehaviorCategories.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            hideKeyboard(getActivity());

            if (sheetBehaviorOccasion.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorPrice.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorSort.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    private void toggleSheetOccasion() {

        if (sheetBehaviorOccasion.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            hideKeyboard(getActivity());

            if (sheetBehaviorCategories.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorPrice.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorSort.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void toggleSheetPrice() {

        if (sheetBehaviorPrice.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            hideKeyboard(getActivity());

            if (sheetBehaviorCategories.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorOccasion.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorSort.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void toggleSheetSort() {

        if (sheetBehaviorSort.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            hideKeyboard(getActivity());

            if (sheetBehaviorCategories.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorCategories.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorOccasion.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorOccasion.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (sheetBehaviorPrice.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorPrice.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            sheetBehaviorSort.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehaviorSort.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * The text is stored before the offline check, so paging uses it even when this request is
     * skipped.
     */
    public void firstRequest(String text) {
        this.search = text;

        if (warnIfOffline()) return;

        try {

            if (ll_progress.getVisibility() == View.GONE) {
                ll_progress.setVisibility(View.VISIBLE);
            }

            // Joins category and price with AND, then cuts the trailing five-character " AND ".
            // For example, category Shirts and price Low gives category:"Shirts" AND
            // priceopt:"Low".
            StringBuilder filterbuild = new StringBuilder();

            if (!FILTER_CATEGORY.isEmpty()) {
                filterbuild.append("category:\"").append(FILTER_CATEGORY).append("\" AND ");
            }

            if (!FILTER_PRICE.isEmpty()) {
                filterbuild.append("priceopt:\"").append(FILTER_PRICE).append("\" AND ");
            }

            String filter = filterbuild.toString();

            if (!filter.isEmpty()) {
                filter = filter.substring(0, filter.length() - 5);
            }

            // Occasions form one OR group in parentheses, cut of the trailing four-character " OR
            // ". Two occasions A and B give (occasions:"A" OR occasions:"B"), joined to any filter
            // above with AND.
            if (!FILTER_OCCASION.isEmpty()) {

                StringBuilder occasionBuilder = new StringBuilder();
                for (String occasion : FILTER_OCCASION) {
                    occasionBuilder.append("occasions:\"").append(occasion).append("\"").append(" OR ");
                }

                String occasionStr = occasionBuilder.toString();
                occasionStr = occasionStr.substring(0, occasionStr.length() - 4);

                if (!filter.isEmpty()) {
                    filter += " AND ";
                }

                filter += "(" + occasionStr + ")";
            }

            // Asks for all facets so the sheets can be refilled, and 50 hits per page; the page is
            // left unset, so the server returns its first page.
            Query query = new Query(text).setAttributesToRetrieve("img_height", "img_width", "image", "pname", "price", "objectID").setFacets("*").setHitsPerPage(50);
            if (!filter.isEmpty()) {
                query.setFilters(filter.trim());
            }

            // FILTER_SORT picks the index: 0 is popularity, -1 is price ascending, and any other
            // value is price descending. For the two price indexes, a ranking setting is also sent
            // without waiting for its result before the search.
            if (FILTER_SORT == 0) {

                index = this.client.getIndex("productstags");
            } else if (FILTER_SORT == -1) {

                index = this.client.getIndex("productstags_price_asc");

                JSONObject sett1 = new JSONObject();
                sett1.put("ranking", new JSONArray().put("asc(price)"));
                index.setSettingsAsync(sett1, new CompletionHandler() {
                    @Override
                    public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                    }
                });

            } else {
                index = this.client.getIndex("productstags_price_desc");

                JSONObject sett1 = new JSONObject();
                sett1.put("ranking", new JSONArray().put("desc(price)"));

                index.setSettingsAsync(sett1, new CompletionHandler() {
                    @Override
                    public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                    }
                });
            }



            index.enableSearchCache();
            index.enableSearchCache(300, 20);
            // On an error or a null response, only the spinner is hidden; the grid and the filter
            // state stay as they were.
            index.searchAsync(query, (jsonObject, e) -> {
                if (e != null || jsonObject == null) {
                    ll_progress.setVisibility(View.GONE);
                    return;
                }
                firstRequestResponse(jsonObject);
            });

        } catch (Exception ex) {

            // Any exception while building the query, including a JSON put, shows the same
            // blocking server dialog.
            CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.setTitle("Connection Error !");
            customDialog.setCancelable(false);
            customDialog.setMessage("Server Down, Please try again later...");
            customDialog.show();
        }
    }

    /**
     * Handles a first-page response: it hides the spinner, replaces all grid items, refills the
     * facet sheets and resizes three of them to their content.
     */
    private void firstRequestResponse(JSONObject jsonObject) {

        if (ll_progress.getVisibility() == View.VISIBLE) {
            ll_progress.setVisibility(View.GONE);
        }

        try {

            productDetails.clear();

            if (ll_filters.getVisibility() == View.GONE) {
                ll_filters.setVisibility(View.VISIBLE);
            }

            // Resets the paging baseline, so the first scroll after the new 50 items sees a count
            // above 0 and re-arms paging.
            previousTotal = 0;

            JSONObject res = jsonObject;
            // A response without facets throws JSONException, which leads to the server dialog
            // below.
            JSONObject object = res.getJSONObject("facets");
            String key = "";
            JSONObject obj_hits = null;
            int count = 0;

            List<ALCategoriesModal> list = new ArrayList<>();

            // Each category facet maps a value to its hit count. A row is checked when it equals
            // FILTER_CATEGORY, ignoring case.
            if (object.has("category")) {
                JSONObject cat = object.getJSONObject("category");
                Iterator<String> keys = cat.keys();
                list.clear();

                while (keys.hasNext()) {
                    key = keys.next();
                    count = Integer.parseInt(cat.getString(key));
                    list.add(new ALCategoriesModal(count, key, FILTER_CATEGORY.toUpperCase().equals(key.toUpperCase())));
                }

                categoryAdapter.addAll(list);
                list.clear();

            }

            // Occasion rows are checked by an exact, case-sensitive match against any name in
            // FILTER_OCCASION.
            if (object.has("occasions")) {

                list = new ArrayList<>();
                JSONObject cat = object.getJSONObject("occasions");

                Log.d("__DATA__", "OCC : "+cat);
                Iterator<String> keys = cat.keys();

                list.clear();

                boolean isSelected;
                while (keys.hasNext()) {

                    isSelected = false;
                    key = keys.next();
                    count = Integer.parseInt(cat.getString(key));


                    for (String occasion : FILTER_OCCASION) {
                        if (occasion.equals(key)) {
                            isSelected = true;
                            break;
                        }
                    }

                    list.add(new ALCategoriesModal(count, key, isSelected));
                }
                occassonAdapter.addAll(list);
            }

            // Price rows are checked like categories, by a case-insensitive match with
            // FILTER_PRICE.
            if (object.has("priceopt")) {

                list = new ArrayList<>();
                JSONObject cat = object.getJSONObject("priceopt");
                Iterator<String> keys = cat.keys();

                while (keys.hasNext()) {
                    key = keys.next();
                    count = Integer.parseInt(cat.getString(key));
                    list.add(new ALCategoriesModal(count, key, FILTER_PRICE.toUpperCase().equals(key.toUpperCase())));
                }
                priceAdapter.addAll(list);
            }

            // A hit with an empty image height or width gets "1" in its place.
            String width = "1", height = "1";
            obj_hits = res;
            JSONObject json = null;
            JSONArray json_ = obj_hits.getJSONArray("hits");

            list_int.clear();
            for (int i = 0; i < json_.length(); i++) {
                json = json_.getJSONObject(i);
                // objectID must parse as an int. Price is shown with an AED prefix, and
                // instantdelivery is false because this query does not retrieve it.
                productDetails.add(new ProductPageModel(Integer.parseInt(json.optString("objectID")), json.optString("pname"), json.optString("image"), "", "AED " + json.optString("price"), "", "", json.optString("img_height").isEmpty() ? height : json.optString("img_height"), json.optString("img_width").isEmpty() ? width : json.optString("img_width"), false, "", false));
            }


            // A new layout manager and adapter give the grid a fresh state over the cleared and
            // refilled list.
            lmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(lmanager);
            adapter = new ProductPageAdapter(getActivity(), productDetails, this);
            mRecyclerView.setAdapter(adapter);
            // Records the page index the server returned, usually 0, as the base for
            // secondRequest.
            pageNo = Integer.parseInt(res.getString("page"));
            // nbHits is the total match count across all pages, not the 50 or fewer shown.
            txtNumberofItem.setText(res.getString("nbHits") + " Items Found");

            // If the box was emptied while the request was in flight, the fresh results are
            // dropped from the grid.
            if (et_search.getText().toString().isEmpty()) {
                adapter.removeAll();
                txtNumberofItem.setText("");

            }

            // Sheet height is 50 dp per row plus the measured header height, capped at
            // sheetHeight. At density 2, 6 rows and a 100 px header give 600 + 100 = 700, below a
            // 960 cap, so the sheet is 700 px.
            int totalHeight = categoryAdapter.getItemCount() * toPx(50);
            int headerHeight = rr_titles.getMeasuredHeight();
            int height_ = (headerHeight+totalHeight);
            Log.d("__DATA__"," SheetHeight : "+sheetHeight + ", height : "+height_);

            if(height_ < sheetHeight){
                rl_bottom_sheet_categories.getLayoutParams().height = height_;
                rl_bottom_sheet_categories.requestLayout();
            }else {
                rl_bottom_sheet_categories.getLayoutParams().height = sheetHeight;
                rl_bottom_sheet_categories.requestLayout();
            }

            // Occasion and price repeat the category sizing with their own row counts and the same
            // header view's height.
            totalHeight = occassonAdapter.getItemCount() * toPx(50);
            headerHeight = rr_titles.getMeasuredHeight();
            height_ = (headerHeight+totalHeight);

            Log.d("__DATA__","O SheetHeight : "+sheetHeight + ", height : "+height_);
            if(height_ < sheetHeight){
                rl_bottom_sheet_occasion.getLayoutParams().height = height_;
                rl_bottom_sheet_occasion.requestLayout();
            }else {
                rl_bottom_sheet_occasion.getLayoutParams().height = sheetHeight;
                rl_bottom_sheet_occasion.requestLayout();
            }

            totalHeight = priceAdapter.getItemCount() * toPx(50);
            headerHeight = rr_titles.getMeasuredHeight();
            height_ = (headerHeight+totalHeight);
            Log.d("__DATA__","P SheetHeight : "+sheetHeight + ", height : "+height_);

            if(height_ < sheetHeight){
                rl_bottom_sheet_price.getLayoutParams().height = height_;
                rl_bottom_sheet_price.requestLayout();
            }else {
                rl_bottom_sheet_price.getLayoutParams().height = sheetHeight;
                rl_bottom_sheet_price.requestLayout();
            }

        } catch (JSONException ex) {
            ex.printStackTrace();

            CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.setTitle("Connection Error !");
            customDialog.setCancelable(false);
            customDialog.setMessage("Server Down, Please try again later...");
            customDialog.show();
        }
    }

    /**
     * Converts dp to pixels and truncates. 80 dp is 220 px at density 2.75 and 120 px at density
     * 1.5.
     */
    private int toPx(int dp) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    /**
     * Appends the next page. It uses the same filter and index rules as firstRequest, but it asks
     * for no facets and adds instantdelivery to the retrieved attributes.
     */
    public void secondRequest(String text) {

        if (warnIfOffline()) return;

        try {

            StringBuilder filterbuild = new StringBuilder();

            if (!FILTER_CATEGORY.isEmpty()) {
                filterbuild.append("category:\"").append(FILTER_CATEGORY).append("\" AND ");
            }

            if (!FILTER_PRICE.isEmpty()) {
                filterbuild.append("priceopt:\"").append(FILTER_PRICE).append("\" AND ");
            }

            String filter = filterbuild.toString();

            if (!filter.isEmpty()) {
                filter = filter.substring(0, filter.length() - 5);
            }

            if (!FILTER_OCCASION.isEmpty()) {

                StringBuilder occasionBuilder = new StringBuilder();
                for (String occasion : FILTER_OCCASION) {
                    occasionBuilder.append("occasions:\"").append(occasion).append("\"").append(" OR ");
                }

                String occasionStr = occasionBuilder.toString();
                occasionStr = occasionStr.substring(0, occasionStr.length() - 4);

                if (!filter.isEmpty()) {
                    filter += " AND ";
                }

                filter += "(" + occasionStr + ")";
            }

            // pageNo is advanced before sending. A successful response then sets it to the page
            // the server reports.
            Query query = new Query(text).setAttributesToRetrieve("img_height", "img_width", "image", "pname", "price", "objectID", "instantdelivery").setHitsPerPage(50).setPage(++pageNo);

            Log.d("__DATA__", "TAG QUERY =" + query.getQuery());

            if (!filter.isEmpty()) {
                query.setFilters(filter.trim());
            }

            if (FILTER_SORT == 0) {
                index = this.client.getIndex("productstags");
            } else if (FILTER_SORT == -1) {

                index = this.client.getIndex("productstags_price_asc");

                JSONObject sett1 = new JSONObject();
                sett1.put("ranking", new JSONArray().put("asc(price)"));
                index.setSettingsAsync(sett1, new CompletionHandler() {
                    @Override
                    public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                    }
                });

            } else {
                index = this.client.getIndex("productstags_price_desc");

                JSONObject sett1 = new JSONObject();
                sett1.put("ranking", new JSONArray().put("desc(price)"));

                index.setSettingsAsync(sett1, new CompletionHandler() {
                    @Override
                    public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                    }
                });
            }

            index.enableSearchCache();
            index.enableSearchCache(300, 20);
            index.searchAsync(query, (jsonObject, e) -> {
                try {
                    // Errors are turned into JSONException so they reach the same dialog as
                    // malformed JSON.
                    if (e != null || jsonObject == null) throw new JSONException("" + e);

                    String width = "1", height = "1";

                    JSONArray json_ = jsonObject.getJSONArray("hits");
                    JSONObject json;
                    for (int i = 0; i < json_.length(); i++) {
                        json = json_.getJSONObject(i);
                        // Unlike the first page, instantdelivery is read from the hit. A hit
                        // without that field gets false.
                        productDetails.add(new ProductPageModel(Integer.parseInt(json.optString("objectID")), json.optString("pname"), json.optString("image"), "", "AED " + json.optString("price"), "", "", json.optString("img_height").isEmpty() ? height : json.optString("img_height"), json.optString("img_width").isEmpty() ? width : json.optString("img_width"), false, "", json.optBoolean("instantdelivery")));
                        // Each added hit also appends list_int's current size plus the loop index.
                        list_int.add(list_int.size() + i);

                    }
                    // Passes the whole shared list, which now holds every loaded page, to the
                    // adapter.
                    adapter.addAll(productDetails);
                    pageNo = Integer.parseInt(jsonObject.getString("page"));

                } catch (JSONException ex) {

                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Connection Error !");
                    customDialog.setCancelable(false);
                    customDialog.setMessage("Server Down, Please try again later...");
                    customDialog.show();
                }
            });

        } catch (Exception ex) {
            CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.setTitle("Connection Error !");
            customDialog.setCancelable(false);
            customDialog.setMessage("Server Down, Please try again later...");
            customDialog.show();
        }
    }

    /**
     * Binds the views that onCreateView and the request methods reach through fields; it must run
     * before any of them is used.
     */
    private void findViewById(View view) {

        et_search = (EditText) view.findViewById(R.id.et_search);
        txtNumberofItem = (TextView) view.findViewById(R.id.txtNumberofItem);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclersearchView);
        img_filter_category = (ImageView) view.findViewById(R.id.img_filter_category);
        img_filter_occasions = (ImageView) view.findViewById(R.id.img_filter_occasions);
        img_filter_price = (ImageView) view.findViewById(R.id.img_filter_price);
        img_sort = (ImageView) view.findViewById(R.id.img_sort);
        recycler_view_filter_applied = (RecyclerView) view.findViewById(R.id.recycler_view_filter_applied);
        ll_filters = (LinearLayout) view.findViewById(R.id.ll_filters);
        relative_parent = (RelativeLayout) view.findViewById(R.id.relative_parent);
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Saves the current query so the search reruns when this screen is rebuilt. It then opens
     * product detail with flags marking a return to search, and passes 1100 as the first argument
     * to changeFragment.
     */
    @Override
    public void actionPerformed(int productId, String productName) {
        prefs.setAlgolea(et_search.getText().toString());
        Fragment fr = new ProductDetailFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putInt("id", productId);
        bundle.putInt("backId", 0);
        bundle.putString("name", productName);
        bundle.putBoolean("HomeFlag", false);
        bundle.putBoolean("flag", false);
        bundle.putBoolean("back_to_search", true);
        bundle.putInt("flagForView", 1);
        fr.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(1100, "", fr);
    }

    @Override
    public void onClick(View v) { }

    /**
     * Returns true after showing a non-cancelable offline dialog, and false when connected; every
     * caller stops its request on true.
     */
    private boolean warnIfOffline() {


        if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
            CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), new DialogCallback() {
                @Override
                public void success() {

                }
            });
            customDialog.setTitle("Connection Error !");
            customDialog.setCancelable(false);
            customDialog.setMessage("The internet connection appears to be offline. Please try after some time.");
            customDialog.show();
            return true;
        }
        return false;
    }

    /**
     * getCurrentFocus() returns null when no view has focus, and the exception that follows is
     * caught and logged, so the keyboard call is simply skipped.
     */
    public void hideKeyboard(Activity activity) {
        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception exx) {
            exx.printStackTrace();
        }

    }
}
