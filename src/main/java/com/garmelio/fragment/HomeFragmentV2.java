/*
 * Builds the store's home screen. It sets up a shared toolbar, sizes a banner carousel to the
 * screen width, then fills several sections from one home-page request to the web service. The
 * response is split by JSON key into bubbles, slider banners, a category grid, two expandable
 * shop-by grids and category rows of paired products. Each section is parsed in its own try block,
 * so one bad section leaves the rest intact. Scrolling shrinks and restores a toolbar strip, and
 * the scroll offset is saved to Prefs on destroy or detach, then restored 500 ms after the next
 * response. The fragment also runs an optional rating dialog chain and an email subscription
 * request.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.ActivityFeedBack;
import com.garmelio.activity.AppController;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.HomeBubblesAdapter;
import com.garmelio.adapters.HomeCategoriesAdapterV2;
import com.garmelio.adapters.HomeProductsAdapterV2;
import com.garmelio.adapters.HomeShopByAdapter;
import com.garmelio.classes.FilterStorage;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.HomeBubblesModel;
import com.garmelio.models.HomeCategoriesModelV2;
import com.garmelio.models.HomeCombineProductModel;
import com.garmelio.models.HomeProductModelV2;
import com.garmelio.models.SliderModel;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are looked up once in findViewById and held in fields. Each list field is cleared and
 * refilled when a response arrives, and each section then gets a new adapter built over its list.
 */
public class HomeFragmentV2 extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by the slider parsing and by the order-now popup's failure callback.
     */
    private static final String TAG = "TAG";
    /**
     * Last vertical offset reported by the scroll listener. It is saved to Prefs as a string in
     * onDestroy and onDetach, and read back by setScroll.
     */
    private int SCROLL_POSITION = 0;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recycler_view_bubble_view;
    /**
     * This list is reused across responses: it is cleared before parsing and handed to a fresh
     * HomeBubblesAdapter afterwards.
     */
    private List<HomeBubblesModel> bubblesList = new ArrayList<>();
    private HomeBubblesAdapter bubblesAdapter;
    private Network network;
    private CarouselView carouselView;
    private RelativeLayout rl_carousel;
    private NestedScrollView nestedScroller;
    private LinearLayout layout_main, ll_main_content;
    private ProgressBar carosel_progress;
    private List<SliderModel> sliderImageList = new ArrayList<>();
    private HomeCategoriesAdapterV2 homeCategoriesAdapter;
    private List<HomeCategoriesModelV2> categoryList = new ArrayList<>();
    private RecyclerView recycler_view_category_list;
    private RecyclerView recycler_view_shop_by_occasion;
    private RecyclerView recycler_view_shop_by_category;
    private HomeShopByAdapter shopByOccasionAdapter;
    private List<HomeBubblesModel> shopByOccasionList = new ArrayList<>();
    private HomeShopByAdapter shopByCategoryAdapter;
    private List<HomeBubblesModel> shopByCategoryList = new ArrayList<>();
    private RelativeLayout rr_head_sb_occasion, rr_head_sb_category;
    private TextView tv_sb_occasion, tv_sb_category, tv_urgent_delivery, txt_tabby, txt_banner_title,
            txt_banner_subtitle;
    private LinearLayout ll_live_chat,ll_call_us,ll_order_now;
    private Button btn_submit_reg;
    private LinearLayout ll_sb_occasion, ll_sb_category;
    private EditText et_email;
    private RecyclerView recycler_view_category_with_products;
    private ArrayList<HomeProductModelV2> productList = new ArrayList<>();
    private HomeProductsAdapterV2 homeProductsAdapter;
    private LinearLayout ll_top_urgent_delivery;
    /**
     * Full height in pixels of the toolbar's urgent-delivery strip, set from 26 dp in
     * onCreateView. It is the upper bound for urgent_delivery_progress.
     */
    int MAX_HEIGHT_URGENT_DELIVERY = 0;
    /**
     * Height in pixels currently given to that strip. The scroll listener keeps it between 0 and
     * MAX_HEIGHT_URGENT_DELIVERY, and it starts at the maximum.
     */
    int urgent_delivery_progress = 0;
    /**
     * Set on the first rating change and never reset, so the store page is opened at most once per
     * fragment instance.
     */
    boolean isRate = false;

    public HomeFragmentV2() {
        // Required empty public constructor
    }

    public static HomeFragmentV2 newInstance() {
        return new HomeFragmentV2();
    }

    /**
     * The flag is stored under the key "showRatting", which init reads after the home response to
     * decide whether to start the rating dialogs. The two spellings must stay identical.
     */
    public static HomeFragmentV2 newInstance(boolean showRating) {
        HomeFragmentV2 fragment = new HomeFragmentV2();
        Bundle args = new Bundle();
        args.putBoolean("showRatting", showRating);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_v2, container, false);

        // The cast to int drops any fractional pixel from the converted height.
        MAX_HEIGHT_URGENT_DELIVERY = (int) AppController.dpToPx(getActivity(), 26);
        urgent_delivery_progress = MAX_HEIGHT_URGENT_DELIVERY;
        // init uses this Network instance for the home request, while sendEmailService creates its
        // own.
        network = new Network(getActivity());
        ((MainActivity) requireActivity()).changeToolbar(R.layout.toolbar_home, true, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // ll_top_urgent_delivery and tv_urgent_delivery are assigned only inside this
                // callback. The scroll listener and the blink call below both depend on this
                // callback having run first.
                ll_top_urgent_delivery = toolbar.findViewById(R.id.ll_top_urgent_delivery);
                tv_urgent_delivery = toolbar.findViewById(R.id.tv_urgent_delivery);

                View rr_search_box = toolbar.findViewById(R.id.rr_search_box);
                rr_search_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new search fragment gets COME_FROM set to true and COME_PAGE set to
                        // COME_FROM_HOME, using keys defined on AlgoleaSearchFragmentV2.
                        Fragment fragment = new AlgoleaSearchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_HOME);
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).changeFragment(1, fragment);
                    }
                });
                View header_img_call = toolbar.findViewById(R.id.header_img_call);
                header_img_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).call_us();
                    }
                });
                View header_img_whatsapp = toolbar.findViewById(R.id.header_img_whatsapp);
                header_img_whatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the WhatsApp send URL with the phone number taken from string
                        // resources. Any failure to start the activity, such as no app handling
                        // ACTION_VIEW, is only printed.
                        try {
                            String url = "https://api.whatsapp.com/send?phone=" + getString(R.string.whatsapp_phone);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                View header_img_cart = toolbar.findViewById(R.id.header_img_cart);
                header_img_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored filters are cleared before the cart fragment is opened.
                        new FilterStorage(requireActivity()).removeAll();
                        ((MainActivity) getActivity()).changeFragment(100, new CartFragment());
                    }
                });
                View img_menu = toolbar.findViewById(R.id.img_menu);
                img_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) requireActivity()).handleNavigationDrawar();
                    }
                });
            }
        });
        ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_home);
        // Views must be bound before the carousel is sized and before init runs, since both use
        // these fields.
        findViewById(view);
        // Coupon state in Prefs is reset every time the home view is built.
        new Prefs(getActivity()).setCoupon(false, "");

        int deviceWidth = AppController.getDeviceScreenWidth(getActivity());
        // The carousel height is width * 141 / 414, multiplied first so the integer division loses
        // less than one pixel. For example, a width of 1080 gives 152280 / 414 = 367. The same
        // height is applied to the carousel and to its container.
        int newHeight = deviceWidth * 141;
        newHeight = newHeight / 414;
        carouselView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight));
        rl_carousel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight));

        // init only starts the home request; the sections are filled later, in its callback.
        init();
        AppController.blinkTextView(getActivity(), tv_urgent_delivery);

        nestedScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Recorded on every event so that onDestroy or onDetach can persist the latest
                // offset.
                SCROLL_POSITION = scrollY;

                // Each event moves the strip height by a fixed 3 px, however far the content
                // moved. A growing scrollY shrinks the strip and a shrinking scrollY grows it.
                // Each branch returns early at its bound, which also skips the top reset and the
                // layout update below.
                if (scrollY > oldScrollY) {
                    Log.d("__DATA__", "Scrolling up");

                    if (urgent_delivery_progress == 0) {
                        return;
                    }
                    urgent_delivery_progress -= 3;

                }
                if (scrollY < oldScrollY) {
                    Log.d("__DATA__", "Scrolling down");

                    if (urgent_delivery_progress >= MAX_HEIGHT_URGENT_DELIVERY) {
                        return;
                    }

                    urgent_delivery_progress += 3;
                }
                // Reaching the top restores the full height at once instead of in 3 px steps.
                if (scrollY == 0) {
                    // Top scroll
                    urgent_delivery_progress = MAX_HEIGHT_URGENT_DELIVERY;

                }

                // The clamps cover heights that are not a multiple of 3. With a maximum of 79,
                // shrinking goes 79, 76, …, 4, 1, then -2, which is clamped to 0.
                if (urgent_delivery_progress < 0) {
                    urgent_delivery_progress = 0;
                }

                if (urgent_delivery_progress > MAX_HEIGHT_URGENT_DELIVERY) {
                    urgent_delivery_progress = MAX_HEIGHT_URGENT_DELIVERY;
                }


                // After the clamps this condition always holds, so every event that gets this far
                // replaces the strip's layout params with the new height.
                if (urgent_delivery_progress >= 0 && urgent_delivery_progress <= MAX_HEIGHT_URGENT_DELIVERY) {
                    ll_top_urgent_delivery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, urgent_delivery_progress));
                }
                Log.d("__DATA__", "Scroll :" + urgent_delivery_progress);
            }
        });

        // The two shop-by headers behave as an accordion. Tapping a header toggles its own panel
        // and swaps its label and background. Opening one panel also collapses the other if it is
        // open, while both panels may be closed at once.
        rr_head_sb_occasion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_sb_occasion.getVisibility() == View.VISIBLE) {
                    ll_sb_occasion.setVisibility(View.GONE);
                    tv_sb_occasion.setText("See More (+)");
                    rr_head_sb_occasion.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading));
                } else {
                    tv_sb_occasion.setText("See Less (-)");
                    ll_sb_occasion.setVisibility(View.VISIBLE);
                    rr_head_sb_occasion.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading_black));

                    if (ll_sb_category.getVisibility() == View.VISIBLE) {
                        ll_sb_category.setVisibility(View.GONE);
                        tv_sb_category.setText("See More (+)");
                        rr_head_sb_category.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading));
                    }
                }
            }
        });

        // Mirrors the occasion header with the two panels swapped, using the same pairing of label
        // text and background drawable for the open and closed states.
        rr_head_sb_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_sb_category.getVisibility() == View.VISIBLE) {
                    ll_sb_category.setVisibility(View.GONE);
                    tv_sb_category.setText("See More (+)");
                    rr_head_sb_category.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading));
                } else {
                    tv_sb_category.setText("See Less (-)");
                    ll_sb_category.setVisibility(View.VISIBLE);
                    rr_head_sb_category.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading_black));

                    if (ll_sb_occasion.getVisibility() == View.VISIBLE) {
                        ll_sb_occasion.setVisibility(View.GONE);
                        tv_sb_occasion.setText("See More (+)");
                        rr_head_sb_occasion.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.expandable_heading));
                    }
                }
            }
        });

        // These three views go to the fragment's own onClick, which switches on the view id.
        ll_live_chat.setOnClickListener(HomeFragmentV2.this);
        ll_call_us.setOnClickListener(HomeFragmentV2.this);
        btn_submit_reg.setOnClickListener(HomeFragmentV2.this);

        return view;
    }

    /**
     * Binds every view field from the inflated fragment_home_v2 layout. An id missing from that
     * layout leaves its field null, and later calls on that field would then fail.
     */
    private void findViewById(View view) {
        nestedScroller = view.findViewById(R.id.nestedScroller);
        ll_main_content = view.findViewById(R.id.ll_main_content);
        layout_main = view.findViewById(R.id.layout_main);
        recycler_view_bubble_view = view.findViewById(R.id.recycler_view_bubble_view);
        carouselView = view.findViewById(R.id.carouselView);
        rl_carousel = view.findViewById(R.id.rl_carousel);
        carosel_progress = (ProgressBar) view.findViewById(R.id.carosel_progress);
        recycler_view_category_list = view.findViewById(R.id.recycler_view_category_list);
        recycler_view_shop_by_occasion = view.findViewById(R.id.recycler_view_shop_by_occasion);
        recycler_view_shop_by_category = view.findViewById(R.id.recycler_view_shop_by_category);
        rr_head_sb_occasion = view.findViewById(R.id.rr_head_sb_occasion);
        rr_head_sb_category = view.findViewById(R.id.rr_head_sb_category);
        tv_sb_occasion = view.findViewById(R.id.tv_sb_occasion);
        tv_sb_category = view.findViewById(R.id.tv_sb_category);
        ll_sb_occasion = view.findViewById(R.id.ll_sb_occasion);
        ll_sb_category = view.findViewById(R.id.ll_sb_category);
        recycler_view_category_with_products = view.findViewById(R.id.recycler_view_category_with_products);
        ll_live_chat = view.findViewById(R.id.ll_live_chat);
        ll_call_us = view.findViewById(R.id.ll_call_us);
        btn_submit_reg = view.findViewById(R.id.btn_submit_reg);
        et_email = view.findViewById(R.id.et_email);
        ll_order_now = view.findViewById(R.id.ll_order_now);
        txt_tabby = view.findViewById(R.id.txt_tabby);
        txt_banner_title = view.findViewById(R.id.txt_banner_title);
        txt_banner_subtitle = view.findViewById(R.id.txt_banner_subtitle);
    }

    /**
     * Requests the home data, appending the currency symbol from Prefs and Constants.GAID as query
     * parameters, and fills every section in the response callback. Each section clears its list
     * first, so a repeated response replaces the content rather than appending to it.
     */
    private void init() {
        network.execute(0, Network.M_HOME_NAVIGATION + "&cur=" +
                        new Prefs(getActivity()).getCurrencySymbol() + "&gaididfa="
                        + Constants.GAID, null, Network.RESPONSE_JOBJECT,
                "https://www.store.example/appapis/api13/webservices.php", new VResponse() {
                    @Override
                    public void output(String response) {

                        //categories_bubbles_list
                        bubblesList.clear();
                        try {
                            // The raw array is also kept on MainActivity as a string. It is stored
                            // before the entries are parsed, so it survives even if a later entry
                            // fails.
                            JSONArray categories_bubbles_list = (new JSONObject(response)).getJSONArray("categories_bubbles_list");
                            ((MainActivity) requireActivity()).bubblesJsonArray = categories_bubbles_list.toString();
                            // cat_id arrives as a string and is parsed. A non-numeric id throws,
                            // and the catch leaves this section without a new adapter while
                            // bubblesList holds only the entries parsed so far.
                            for (int i = 0; i < categories_bubbles_list.length(); i++) {
                                JSONObject object = categories_bubbles_list.getJSONObject(i);
                                bubblesList.add(new HomeBubblesModel(
                                        Integer.parseInt(object.getString("cat_id")),
                                        object.getString("cat_name"),
                                        object.getString("cat_img")
                                ));
                            }

                            bubblesAdapter = new HomeBubblesAdapter(getActivity(), bubblesList);
                            recycler_view_bubble_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                            recycler_view_bubble_view.setNestedScrollingEnabled(false);
                            recycler_view_bubble_view.setAdapter(bubblesAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //slider
                        sliderImageList.clear();
                        try {
                            // Every field is read with getString or getBoolean, which throw when a
                            // key is missing. A single bad entry therefore skips setSlider for
                            // this response.
                            JSONArray slider_array = (new JSONObject(response)).getJSONArray("new_banner_slider_2");
                            Log.e(TAG, "output: banner_array:" + slider_array.toString());
                            for (int i = 0; i < slider_array.length(); i++) {
                                String banner_image_url = slider_array.getJSONObject(i).getString("banner_image");
                                String type = slider_array.getJSONObject(i).getString("type");
                                String tabby_text = slider_array.getJSONObject(i).getString("tabby_text");
                                String banner_title = slider_array.getJSONObject(i).getString("banner_title");
                                String banner_subtitle = slider_array.getJSONObject(i).getString("banner_subtitle");
                                String tabby_popup = slider_array.getJSONObject(i).getString("tabby_popup");
                                boolean tabby_status = slider_array.getJSONObject(i).getBoolean("tabby_status");

                                int banner_link_id = Integer.parseInt(slider_array.getJSONObject(i).getString("banner_link_id"));
                                // Each pass overwrites these views. After the loop they are set to
                                // the first kept entry, and onPageSelected updates them afterwards.
                                txt_tabby.setText(tabby_text);
                                txt_banner_title.setText(banner_title);
                                txt_banner_subtitle.setText(banner_subtitle);

                                // Entries with an empty image URL are left out of the carousel,
                                // although their texts were still written to the banner views
                                // above.
                                if (!banner_image_url.isEmpty()) {
                                    sliderImageList.add(new SliderModel(banner_link_id, banner_image_url, type, tabby_popup, tabby_status, tabby_text, banner_title, banner_subtitle));
                                }
                            }
                            setSlider();
                            // This guard is needed because showBannerTexts requires an element. If
                            // no banner is kept, the views keep the texts of the last array entry
                            // read.
                            if (!sliderImageList.isEmpty()) {
                                showBannerTexts(sliderImageList.get(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //categories
                        categoryList.clear();
                        try {
                            JSONArray main_categories_block = (new JSONObject(response)).getJSONArray("main_categories_block");

                            for (int i = 0; i < main_categories_block.length(); i++) {
                                JSONObject object = main_categories_block.getJSONObject(i);

                                categoryList.add(new HomeCategoriesModelV2(
                                        Integer.parseInt(object.getString("cat_id")),
                                        object.getString("cat_name"),
                                        object.getString("cat_img")
                                ));
                            }

                            homeCategoriesAdapter = new HomeCategoriesAdapterV2(getActivity(), categoryList);
                            recycler_view_category_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            // Nested scrolling is turned off on each section's RecyclerView so
                            // that the outer NestedScrollView handles all scrolling. The
                            // categories appear in a two-column grid.
                            recycler_view_category_list.setNestedScrollingEnabled(false);
                            recycler_view_category_list.setAdapter(homeCategoriesAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //shop by occassions
                        shopByOccasionList.clear();
                        try {
                            // Occasion tiles, like the category tiles further on, reuse
                            // HomeBubblesModel with an empty name, so only the id and image come
                            // from the response.
                            JSONArray cat_slider = (new JSONObject(response)).getJSONArray("shop_by_occasions_list");

                            for (int i = 0; i < cat_slider.length(); i++) {
                                JSONObject object = cat_slider.getJSONObject(i);

                                shopByOccasionList.add(new HomeBubblesModel(
                                        Integer.parseInt(object.getString("cat_id")),
                                        "",
                                        object.getString("cat_img")
                                ));
                            }

                            shopByOccasionAdapter = new HomeShopByAdapter(getActivity(), shopByOccasionList);
                            recycler_view_shop_by_occasion.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            recycler_view_shop_by_occasion.setNestedScrollingEnabled(false);
                            recycler_view_shop_by_occasion.setAdapter(shopByOccasionAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //shop by category
                        shopByCategoryList.clear();
                        try {
                            JSONArray shop_by_categories_list = (new JSONObject(response)).getJSONArray("shop_by_categories_list");

                            for (int i = 0; i < shop_by_categories_list.length(); i++) {
                                JSONObject object = shop_by_categories_list.getJSONObject(i);

                                shopByCategoryList.add(new HomeBubblesModel(
                                        Integer.parseInt(object.getString("cat_id")),
                                        "",
                                        object.getString("cat_img")
                                ));
                            }

                            shopByCategoryAdapter = new HomeShopByAdapter(getActivity(), shopByCategoryList);
                            recycler_view_shop_by_category.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                            recycler_view_shop_by_category.setNestedScrollingEnabled(false);
                            recycler_view_shop_by_category.setAdapter(shopByCategoryAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //category with products
                        productList.clear();
                        try {
                            // Each cat_slider entry becomes one HomeProductModelV2 holding its
                            // category id, its name and its rows of products.
                            JSONArray cat_slider = (new JSONObject(response)).getJSONArray("cat_slider");

                            for (int i = 0; i < cat_slider.length(); i++) {
                                JSONObject object = cat_slider.getJSONObject(i);
                                JSONArray category_data = object.getJSONArray("category_data");
                                List<HomeCombineProductModel> category_products_list = new ArrayList<>();

                                // Products are paired two per row model. For 5 items the rows are
                                // (0,1), (2,3) and (4, none). optJSONObject returns null past the
                                // end, so the lone item gets a second id of -1 and an empty second
                                // name, image and price.
                                for (int j = 0; j < category_data.length(); j = j + 2) {
                                    JSONObject firstObject = category_data.getJSONObject(j);
                                    JSONObject secondObject = category_data.optJSONObject(j + 1);
                                    if (secondObject != null) {
                                        category_products_list.add(new HomeCombineProductModel(
                                                Integer.parseInt(firstObject.getString("p_id")),
                                                Integer.parseInt(secondObject.getString("p_id")),
                                                firstObject.getString("p_name"),
                                                secondObject.getString("p_name"),
                                                firstObject.getString("p_imgurl"),
                                                secondObject.getString("p_imgurl"),
                                                firstObject.getString("cur_price"),
                                                secondObject.getString("cur_price")
                                        ));
                                    } else {
                                        category_products_list.add(new HomeCombineProductModel(
                                                Integer.parseInt(firstObject.getString("p_id")),
                                                -1,
                                                firstObject.getString("p_name"),
                                                "",
                                                firstObject.getString("p_imgurl"),
                                                "",
                                                firstObject.getString("cur_price"),
                                                ""
                                        ));
                                    }

                                }

                                // category_id is parsed only after the rows are built. A bad id
                                // throws here, and the whole product section, including categories
                                // already added, then gets no adapter.
                                productList.add(new HomeProductModelV2(Integer.parseInt(object.getString("category_id")), object.getString("category_name"), category_products_list));
                            }
                            // One vertical list holds every category row.
                            homeProductsAdapter = new HomeProductsAdapterV2(getActivity(), productList);
                            recycler_view_category_with_products.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            recycler_view_category_with_products.setNestedScrollingEnabled(false);
                            recycler_view_category_with_products.setAdapter(homeProductsAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Asks the runtime for a garbage collection after all sections are
                            // bound; the runtime may ignore the request.
                            Runtime.getRuntime().gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The rating chain starts only for instances created with
                            // newInstance(true). The no-argument factory sets no arguments, so
                            // getArguments returns null there.
                            if (getArguments() != null && getArguments().getBoolean("showRatting")) {
                                showDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // setScroll posts its scroll 500 ms later, by which time the content shown
                        // on the next line is in place.
                        setScroll();
                        ll_main_content.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Binds sliderImageList to the carousel. The image listener loads each page's URL with Glide
     * and wires its taps, the page count comes from the list size, and a page-change listener
     * updates the banner texts. Page positions index the list directly, so the list must not
     * shrink while the carousel holds its count.
     */
    private void setSlider() {
        carouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                SliderModel modal = sliderImageList.get(position);
                // Both Glide callbacks return false, so Glide still applies the result itself. A
                // failed load shows the progress bar and hides the whole carousel container, while
                // a successful one hides the bar.
                Glide.with(getActivity()).load(modal.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        carosel_progress.setVisibility(View.VISIBLE);
                        rl_carousel.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        carosel_progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imageView);

                // This listener is replaced every time a page image is bound, and it looks up the
                // page shown at the moment of the tap.
                ll_order_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SliderModel current = sliderImageList.get(carouselView.getCurrentItem());
                        // Only banners whose tabby_status is true open the popup; for any other
                        // banner the tap does nothing.
                        if (current.isTabby_status()) {
                            Dialog dialog = new Dialog(getActivity());
                            dialog.setContentView(R.layout.row_order_now_dialog);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageView imgOrderNow = dialog.findViewById(R.id.img_order_now);
                            // The popup image is loaded from tabby_popup, and tapping it closes
                            // the dialog. Its ready callback hides the carousel progress bar, just
                            // as the page loads do.
                            Glide.with(getActivity()).load(current.getTabby_popup()).listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    Log.e(TAG, "order now popup image failed: " + model);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    carosel_progress.setVisibility(View.GONE);
                                    return false;
                                }
                            }).into(imgOrderNow);
                            imgOrderNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });

                // This listener captures this page's own model, so each page opens its own
                // banner's target. The order-now button differs by reading the current page only
                // at tap time.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap does nothing unless hasClick is true. directLinkToProduct then
                        // chooses between ProductDetailFragmentV2 and FragmentProductV2, and both
                        // receive the banner's link id under the key "id".
                        if (modal.hasClick()) {
                            if (modal.directLinkToProduct()) {
                                Fragment fragment = new ProductDetailFragmentV2();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", modal.getId());
                                bundle.putBoolean("HomeFlag", true);
                                fragment.setArguments(bundle);
                                ((MainActivity) getActivity()).changeFragment(2000, "", fragment);
                            } else {
                                Fragment fragment = new FragmentProductV2();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", modal.getId());
                                bundle.putInt("getBack", 2);
                                fragment.setArguments(bundle);
                                ((MainActivity) getActivity()).changeFragment(2000, "", fragment);
                            }
                        }
                    }
                });
            }
        });
        // The count comes straight from the list, so a response with no kept banners leaves the
        // carousel with zero pages.
        carouselView.setPageCount(sliderImageList.size());

        // On each page change, the tabby, title and subtitle views switch to the selected banner's
        // texts.
        carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showBannerTexts(sliderImageList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With exactly one banner, the indicator's fill, stroke and page colors are all made
        // transparent, which hides the indicator.
        if (sliderImageList.size() == 1) {
            carouselView.setFillColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            carouselView.setStrokeColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            carouselView.setPageColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
    }

    /**
     * Restores the offset saved by onDestroy or onDetach. The scroll is posted 500 ms later on the
     * calling thread's looper. If the stored value is not a number, parseInt throws and the scroll
     * is skipped.
     */
    private void setScroll() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            try {
                int scroll = Integer.parseInt(new Prefs(getActivity()).getScroll());
                nestedScroller.smoothScrollTo(0, scroll);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * First step of the rating chain: a non-cancelable dialog whose yes and no choices each close
     * it and open the matching follow-up dialog, so the user has to pick one.
     */
    private void showDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.findViewById(R.id.tv_yes).setOnClickListener(v -> {
            dialog.dismiss();
            showEnjoyYes();
        });

        dialog.findViewById(R.id.tv_no).setOnClickListener(v -> {
            dialog.dismiss();
            showEnjoyNo();
        });

        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Follow-up to a yes answer. The first rating change sets isRate and schedules a task on the
     * Timer's own thread to run 1000 ms later. That task opens the app's store page through the
     * market scheme and then closes the dialog. Later rating changes do nothing, because isRate
     * stays true.
     */
    private void showEnjoyYes() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_yes);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        RatingBar ratting = dialog.findViewById(R.id.ratting);
        ratting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (!isRate) {
                    isRate = true;
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                                       Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                       // NO_HISTORY keeps the store activity out of the history
                                       // stack once the user leaves it. NEW_DOCUMENT together with
                                       // MULTIPLE_TASK opens it as a new document task.
                                       goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                               Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                               Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                       try {
                                           startActivity(goToMarket);
                                       } catch (ActivityNotFoundException e) {
                                           // When no activity handles the market scheme, the same
                                           // package id is opened through the web store URL
                                           // instead.
                                           startActivity(new Intent(Intent.ACTION_VIEW,
                                                   Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                                       }
                                       dialog.dismiss();
                                   }
                               },
                            1000);
                }
            }
        });
        // Back presses and outside taps do not close this dialog; the dismiss inside the timer
        // task closes it after a rating.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Follow-up to a no answer. Sharing feedback opens ActivityFeedBack and closes the dialog,
     * while the remind choice only closes it. The dialog is not cancelable, so one of these two
     * must be chosen.
     */
    private void showEnjoyNo() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_no);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        dialog.findViewById(R.id.tv_share_feedback).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ActivityFeedBack.class));
            dialog.dismiss();
        });

        dialog.findViewById(R.id.tv_remind_me).setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Handles the three views wired in onCreateView. The subscription email is trimmed first, and
     * an empty value shows a toast instead of sending a request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_reg:
                String email = et_email.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Please enter email address", Toast.LENGTH_LONG).show();
                } else {
                    sendEmailService(email);
                }
                break;
            case R.id.ll_call_us:
                ((MainActivity) getActivity()).call_us();
                break;
            case R.id.ll_live_chat:
                ((MainActivity) requireActivity()).changeFragment(1100, "", new ChatFragment());
                break;
        }
    }

    /**
     * Forwards a URI to mListener when one is set; onDetach clears the listener.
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

    /**
     * Persists the last scroll offset as a string for setScroll, then requests a garbage
     * collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new Prefs(getActivity()).setScroll("" + SCROLL_POSITION);
        try {
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the offset again on detach, then drops the interaction listener. The value matches
     * what onDestroy wrote unless scrolling happened in between.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        new Prefs(getActivity()).setScroll("" + SCROLL_POSITION);
        mListener = null;
    }

    /**
     * Callback contract for a host; onButtonPressed is its only caller in this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Copies one banner's tabby, title and subtitle texts into the shared banner views. It is
     * called for the first kept banner after parsing and on every page change.
     */
    private void showBannerTexts(SliderModel modal) {
        txt_tabby.setText(modal.getTabby_text());
        txt_banner_title.setText(modal.getBanner_title());
        txt_banner_subtitle.setText(modal.getBanner_subtitle());
    }

    /**
     * Sends the subscription request with the email encoded by Uri.encode, so characters such as
     * '+', '@' or '&' cannot break the query. A true result flag clears the field, and the reply's
     * response message is shown in a dialog either way. A reply that is not the expected JSON
     * shows a toast instead.
     */
    private void sendEmailService(String email) {
        new Network(getActivity()).execute(0, Network.M_USER_SUBSCRIPTION + "&email_address=" + Uri.encode(email),
                null, Network.RESPONSE_JOBJECT,
                "https://www.store.example/appapis/api13/webservices.php",
                new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            JSONObject ob = (new JSONObject(response));
                            if (ob.getBoolean("result")) {
                                et_email.setText("");
                            }
                            showEmailSuccessDialog(ob.getString("response"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity().getApplicationContext(), "Response Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Shows the server's message in a non-cancelable dialog that closes only through its tv_yes
     * control.
     */
    private void showEmailSuccessDialog(String msg) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_subscription);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        TextView tv_message = dialog.findViewById(R.id.tv_message);
        tv_message.setText(msg);
        dialog.findViewById(R.id.tv_yes).setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(false);

        dialog.show();
    }
}
