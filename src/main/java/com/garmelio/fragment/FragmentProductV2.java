/*
 * Shows one category's products as a paged, staggered grid loaded from a filter web service, with
 * five category shortcut bubbles and a blinking urgent-delivery strip above it. onCreateView wires
 * the views, fills the bubbles from the JSON string kept on MainActivity, and requests page 1.
 * Each response either rebuilds the adapter and layout manager (page 1) or appends to the adapter,
 * then advances CURRENT_PAGES. A scroll listener asks for the next page near the end of the list
 * and shrinks the bubble row and delivery strip, re-expanding only the strip when the list is back
 * at its top. Sort, filter and view choices come from a FilterStorageV2 that is cleared on entry
 * unless the flagForView argument marks a return, and several navigation paths hand this list's
 * back-navigation arguments on to the next fragment.
 */
package com.garmelio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.AppController;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductPageAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.FilterStorage;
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
 * Depends on its host being MainActivity: the bubble JSON and every navigation step go through
 * casts of getActivity() to it. It is the click listener for the sort, filter, bubble and
 * view-filters controls, and the adapter's ProductListener.
 */
public class FragmentProductV2 extends Fragment implements View.OnClickListener , ProductListener {

    private OnFragmentInteractionListener mListener;
    public static final int CALL_SORT_WEBSERVICE = 0;
    public static final int CALL_FILTER_WEBSERVICE = 1;

    public final static String WEBSERVICE_KEY = "webservice";

    /**
     * Argument key read by handleBack and forwarded by the search and filter navigation.
     * FLAG_BACK_TO_SEARCH and FLAG_BACK_TO_HOME are its values, and home is used when the key is
     * absent.
     */
    public static final String FLAG_KEY_BACK = "getBack";
    public static final int FLAG_BACK_TO_SEARCH =1;
    public static final int FLAG_BACK_TO_HOME =2;
    /**
     * flagForView value that makes onCreateView keep the current FilterStorageV2 contents. Any
     * other value clears storage, and that includes an absent key, which reads as 0. The filter,
     * view-filter and product-detail screens are opened with this value.
     */
    public static final int BACK_FROM_PRODUCT_DETAIL = 10000;
    RecyclerView mRecyclerView;
    RecyclerViewPositionHelper mRecyclerViewHelper;
    TextView filter_tv_views;
    ImageView filter_img_views;
    TextView txtNumberofItem;
    TextView tv_view_filters;
    ProductPageAdapter adapter;

    private TextView bubble_tv_name_1;
    private TextView bubble_tv_name_2;
    private TextView bubble_tv_name_3;
    private TextView bubble_tv_name_4;
    private TextView bubble_tv_name_5;
    private ImageView bubble_img_image_1;
    private ImageView bubble_img_image_2;
    private ImageView bubble_img_image_3;
    private ImageView bubble_img_image_4;
    private ImageView bubble_img_image_5;
    private LinearLayout ll_bubble_1;
    private LinearLayout ll_bubble_2;
    private LinearLayout ll_bubble_3;
    private LinearLayout ll_bubble_4;
    private LinearLayout ll_bubble_5;
    private LinearLayout relative_parent;

    private LinearLayout ll_filter;
    private LinearLayout ll_sort;


    //Current Page
    private int TOTAL_PAGES=0;
    /**
     * CURRENT_PAGES is the next page to request, not the last one loaded. It starts at 1,
     * onCreateView resets it to 1, and it grows only after a response parses. TOTAL_PAGES stays 0
     * until page 1 arrives, which stops the scroll listener from asking for more before then.
     */
    private int CURRENT_PAGES=1;
    /**
     * Holds the page-1 rows, banner rows first, and is handed to each new adapter. Later pages
     * reach the adapter through addProductAll instead of being added here.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    /**
     * Category id sent as cid. It is read from the id argument before the first request.
     */
    int ID=0;

    //Recycler view variables
    int visibleItemCount;
    /**
     * Endless-scroll bookkeeping. loading stays true from a request until the scroll listener sees
     * the item count pass previousTotal. visibleThreshold is how many items before the end the
     * next page is requested.
     */
    int totalItemCount;
    int firstVisibleItem;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 15;
    /**
     * Created by changeViews when page 1 is parsed, so it is null until then. The scroll listener
     * reads it when re-expanding the delivery strip.
     */
    StaggeredGridLayoutManager sglm;
    FilterStorageV2 storage;
    /**
     * Delivery strip heights in pixels. MAX_HEIGHT is 26dp, and CURRENT_HEIGHT drops by 3 per
     * downward scroll event, stopping at 0.
     */
    private int MAX_HEIGHT=0;
    private int CURRENT_HEIGHT=0;

    /**
     * Bubble row heights in pixels. If the bubble JSON fails to load, MAX_BUBBLE_HEIGHT stays 0,
     * which turns bubble resizing off.
     */
    private int MAX_BUBBLE_HEIGHT=0;
    private int CURRENT_BUBBLE_HEIGHT=0;

    /**
     * These two views live in the toolbar, not in this fragment's layout, and are assigned inside
     * the toolbarSet callback.
     */
    private LinearLayout ll_top_urgent_delivery;
    private LinearLayout layout_bubbles;
    private TextView tv_urgent_delivery;
    private boolean LayoutLock=true;

    /**
     * Category ids in bubble order: index 0 belongs to bubble 1, and so on. Entries past the fifth
     * are stored but have no bubble.
     */
    private List<Integer> bubblesId = new ArrayList<>();
    /**
     * The scroll listener resizes the bubble row and the strip only while this is false.
     */
    private boolean animationRunning = false;
    // set once the user starts dragging the list
    private boolean firstTimeLock = false;

    public FragmentProductV2() {

    }
    public static FragmentProductV2 newInstance() {
        FragmentProductV2 fragment = new FragmentProductV2();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Swaps in the product-list toolbar through MainActivity and wires its buttons inside the
     * callback, which receives the inflated toolbar.
     */
    public void toolbarSet(){
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_products_list_v2, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                ll_top_urgent_delivery = toolbar.findViewById(R.id.ll_top_urgent_delivery);
                tv_urgent_delivery = toolbar.findViewById(R.id.tv_urgent_delivery);

                // The toolbar search box opens search with only the come-from flags. The in-page
                // search button also forwards back-navigation arguments.
                View rlSearchBox = toolbar.findViewById(R.id.rr_search_box);
                rlSearchBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Fragment afragment = new AlgoleaSearchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        afragment.setArguments(bundle);
                        ((MainActivity)getActivity()).changeFragment(1, afragment);
                    }
                });
                View imgCall = toolbar.findViewById(R.id.header_img_call);
                imgCall.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).call_us();
                    }
                });

                View imgMsg = toolbar.findViewById(R.id.header_img_whatsapp);
                imgMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The number comes from a string resource. If no app can handle the
                            // ACTION_VIEW intent, startActivity throws and the catch only prints
                            // it.
                            String url = "https://api.whatsapp.com/send?phone="+getString(R.string.whatsapp_phone);
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                View imgCart = toolbar.findViewById(R.id.header_img_cart);
                imgCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears a FilterStorage before showing the cart; this is a different
                        // store from the FilterStorageV2 this list reads.
                        new FilterStorage(requireActivity()).removeAll();
                        ((MainActivity)getActivity()).changeFragment(100,new CartFragment());
                    }
                });

                // The back arrow and the logo both run handleBack.
                View imgLeftArrow = toolbar.findViewById(R.id.img_back);
                imgLeftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBack();
                    }
                });


                View imgLogo = toolbar.findViewById(R.id.img_logo);
                imgLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleBack();
                    }
                });
            }
        });
    }

    /**
     * Picks the back target from the getBack argument. The search case builds a SearchFragment
     * carrying backtoHomeORSearch as goBack, which is 0 when absent. Home, and any other or
     * missing value, call backTO with no target. Arguments must be set, because getArguments() is
     * dereferenced directly.
     */
    public void handleBack() {
        int backArgs = getArguments().getInt(FLAG_KEY_BACK,FLAG_BACK_TO_HOME);
        if(backArgs==FLAG_BACK_TO_HOME){
            ((MainActivity)getActivity()).backTO(getActivity());
        }else if(backArgs==FLAG_BACK_TO_SEARCH){
            int back=getArguments().getInt("backtoHomeORSearch");
            Fragment searchFragment=new SearchFragment();
            Bundle bundle=new Bundle();
            bundle.putInt("goBack",back);
            searchFragment.setArguments(bundle);
            ((MainActivity)getActivity()).backTO(getActivity(),searchFragment);

        }else{
            ((MainActivity)getActivity()).backTO(getActivity());
        }
    }
    /**
     * Converts dp to pixels using the display density. For example, 10dp at a density of 3 gives
     * 30.
     */
    private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_v2, container, false);


        CURRENT_PAGES=1;


        // storage must exist before getProducts and the filter-link check below read it.
        storage = new FilterStorageV2(getActivity());
        // Returning with flagForView equal to BACK_FROM_PRODUCT_DETAIL keeps the stored sort,
        // filters and view type. Any other entry starts with none.
        if(getArguments().getInt("flagForView")!=BACK_FROM_PRODUCT_DETAIL)
            storage.removeAll();

        // Both values start at the full 26dp in pixels, so the strip begins expanded.
        CURRENT_HEIGHT = MAX_HEIGHT = AppController.dpToPx(getActivity(), 26);
        toolbarSet();
        AppController.blinkTextView(getActivity(), tv_urgent_delivery);

        // Must run before the bubble code below, which uses the bubble views this assigns.
        findViewById(v);



        // init bubbles from json
        try {
            MainActivity mainActivity = (MainActivity) requireActivity();
            String jsonArrayStr = mainActivity.bubblesJsonArray;

            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                // cat_id arrives as a string and is parsed here. A non-numeric value throws and
                // skips the remaining entries as well as the height setup.
                int catId = Integer.parseInt(itemObj.getString("cat_id"));
                bubblesId.add(catId);

                // Only the first five entries fill the fixed bubble slots.
                if (i == 0) {
                    bubble_tv_name_1.setText(itemObj.getString("cat_name"));
                    Glide.with(getActivity()).load(itemObj.getString("cat_img")).into(bubble_img_image_1);
                } else if (i == 1) {
                    bubble_tv_name_2.setText(itemObj.getString("cat_name"));
                    Glide.with(getActivity()).load(itemObj.getString("cat_img")).into(bubble_img_image_2);
                } else if (i == 2) {
                    bubble_tv_name_3.setText(itemObj.getString("cat_name"));
                    Glide.with(getActivity()).load(itemObj.getString("cat_img")).into(bubble_img_image_3);
                } else if (i == 3) {
                    bubble_tv_name_4.setText(itemObj.getString("cat_name"));
                    Glide.with(getActivity()).load(itemObj.getString("cat_img")).into(bubble_img_image_4);
                } else if (i == 4) {
                    bubble_tv_name_5.setText(itemObj.getString("cat_name"));
                    Glide.with(getActivity()).load(itemObj.getString("cat_img")).into(bubble_img_image_5);
                }
            }

            // Logs the laid-out height of the fifth bubble label once. The listener removes itself
            // on the first layout pass, so it does not fire again.
            bubble_tv_name_5.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // remove listener
                    bubble_tv_name_5.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.d("__DATA__", bubble_tv_name_5.getHeight() + " HEIGHT");
                }
            });

            int height = 0;
            int screenWidth = AppController.getDeviceScreenWidth(getActivity());
            // The row height is a fifth of the screen width, plus 81 pixels, plus 10dp. For
            // example, a 1080-pixel-wide screen where 10dp is 30 pixels gives 216 + 81 + 30 = 327.
            height = (screenWidth / 5) + 81 + AppController.dpToPx(getActivity(), 10);

            Log.d("__DATA__", "FIXEDHEIGHT: " + height);


            // Set only after the loop succeeds. Any exception above leaves both at 0, and the
            // scroll listener then never resizes the bubble row.
            CURRENT_BUBBLE_HEIGHT = height;
            MAX_BUBBLE_HEIGHT = height;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Taps go to onClick, which maps each image to its index in bubblesId.
        bubble_img_image_1.setOnClickListener(this);
        bubble_img_image_2.setOnClickListener(this);
        bubble_img_image_3.setOnClickListener(this);
        bubble_img_image_4.setOnClickListener(this);
        bubble_img_image_5.setOnClickListener(this);


        // Forwards this list's back-navigation arguments and id to search, with flagForView set to
        // 0.
        v.findViewById(R.id.img_search_button).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Fragment afragment=new AlgoleaSearchFragment();
                 Bundle bundle=new Bundle();
                 bundle.putInt("getBack", getArguments().getInt("getBack", FLAG_BACK_TO_HOME));
                 bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch",0));
                 bundle.putInt("id", getArguments().getInt("id",0));
                 bundle.putInt("flagForView",0);
                 bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                 bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);

                 afragment.setArguments(bundle);
                 ((MainActivity)getActivity()).changeFragment(1,afragment);

             }
         });

        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);
        try {
            // ID must be read before getProducts below, which sends it as cid. If the argument is
            // absent, getInt returns 0.
            ID = getArguments().getInt("id");
        }
        catch(Exception e){
            e.printStackTrace();
        }


        // Requests page 1. The adapter and layout manager are created only when its response
        // arrives.
        getProducts();

        // The underlined link is shown only when a filter or sort is applied.
        if(storage.isFilterApplied()) {
            // Underlines the label's existing text from start to end and makes the label open
            // viewFilters.
            String text = tv_view_filters.getText().toString();
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            tv_view_filters.setText(spanString);
            tv_view_filters.setOnClickListener(this);
            tv_view_filters.setVisibility(View.VISIBLE);
        }

        // The anonymous listener leaves show and hide empty, so only content does work. content
        // runs on every onScrolled call, before the base class's show/hide bookkeeping.
        mRecyclerView.addOnScrollListener(new RecyclerViewScrolling() {
            @Override
            public void show() {
            }

            @Override
            public void hide() {
            }

            @Override
            public void content(int dx, int dy) {
                // A helper is rebuilt on each event to read the item count and first visible
                // position from the current layout manager.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // A pending request counts as done once the item count grows past previousTotal.
                // Each response resets previousTotal to 0, so the first scroll event after a
                // response clears loading as soon as there is at least one item.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Loads more when the items not on screen are within visibleThreshold of the first
                // visible position. With 20 items, 6 visible and the first at position 0, 14 <=
                // 15, so a request goes out.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached

                    if (CURRENT_PAGES <= TOTAL_PAGES) {
                        // The CURRENT_PAGES <= TOTAL_PAGES check stops paging after the last page:
                        // with 3 pages, CURRENT_PAGES is 4 after page 3 parses and no more
                        // requests go out. loading is set after the call, so further events wait
                        // for the count to grow.
                        getProducts();
                        loading = true;
                    }
                }

                // Re-expanding the delivery strip is considered only after the user has dragged
                // the list.
                if(firstTimeLock) {
                    if (dy < 0) {
                        Log.d("__DATA__", "scrolling bottom");

                        // Index 0 is the first span's first completely visible position, and 0
                        // means the list is back at its top.
                        int[] firstItems = sglm.findFirstCompletelyVisibleItemPositions(null);

                        if (firstItems[0] == 0) {
                            // Skips when the strip is already full, so repeated upward events at
                            // the top do not restart the animation. Setting CURRENT_HEIGHT first
                            // also makes later downward scrolls shrink from the full height.
                            if (CURRENT_HEIGHT != MAX_HEIGHT) {
                                CURRENT_HEIGHT = MAX_HEIGHT;
                                // Animates the strip from 0 up to full height over 500ms, writing
                                // each frame's height into the strip's current layout params.
                                ValueAnimator va = ValueAnimator.ofInt(0, CURRENT_HEIGHT);
                                int mDuration = 500; //in millis
                                va.setDuration(mDuration);

                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {

                                        int value = (int) animation.getAnimatedValue();
                                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_top_urgent_delivery.getLayoutParams();
                                        layoutParams.height = value;
                                        ll_top_urgent_delivery.setLayoutParams(layoutParams);

                                    }
                                });
                                va.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                    }
                                });
                                va.start();
                            }
                            Log.d("__DATA__", "goto first");
                        }
                    } else {
                        Log.d("__DATA__", "scrolling up");
                    }
                }

                // Each downward event takes 10 pixels off the bubble row and 3 off the strip,
                // stopping at 0. A 327-pixel row is gone after 33 events, and a 78-pixel strip
                // (26dp at density 3) after 26. Scrolling up never grows the bubble row back.
                if(!animationRunning) {
                    if (dy > 0) {
                        if (CURRENT_BUBBLE_HEIGHT >= 0) CURRENT_BUBBLE_HEIGHT = CURRENT_BUBBLE_HEIGHT - 10;
                    }
                    if (CURRENT_BUBBLE_HEIGHT < 0) {
                        CURRENT_BUBBLE_HEIGHT = 0;
                    }
                    // shrink the bubbles while scrolling down
                    if (MAX_BUBBLE_HEIGHT != 0) {
                        if (CURRENT_BUBBLE_HEIGHT <= MAX_BUBBLE_HEIGHT) {
                            // Replaces the row's layout params with a width of -1 (MATCH_PARENT)
                            // and the current height on every event.
                            layout_bubbles.setLayoutParams(new LinearLayout.LayoutParams(-1, CURRENT_BUBBLE_HEIGHT));
                        }
                    }

                    if (dy > 0) {
                        if (CURRENT_HEIGHT >= 0) CURRENT_HEIGHT = CURRENT_HEIGHT - 3;
                    }
                    if (CURRENT_HEIGHT < 0) {
                        CURRENT_HEIGHT = 0;
                    }
                    if (MAX_HEIGHT != 0) {
                        if (CURRENT_HEIGHT <= MAX_HEIGHT) {
                            ll_top_urgent_delivery.setLayoutParams(new LinearLayout.LayoutParams(-1, CURRENT_HEIGHT));
                        }
                    }
                }
            }
        });


        // Sort and filter both reach onClick, which opens the same filter screen for either.
        ll_sort.setOnClickListener(this);
        ll_filter.setOnClickListener(this);

        return v;
    }

    /**
     * Binds views from this fragment's own layout; the delivery strip views come from the toolbar
     * instead.
     */
    private void findViewById(View v) {
        txtNumberofItem = v.findViewById(R.id.txtNumberofItem);
        mRecyclerView = v.findViewById(R.id.recyleProductview);
        filter_tv_views = v.findViewById(R.id.filter_tv_views);
        filter_img_views = v.findViewById(R.id.filter_img_views);
        tv_view_filters = v.findViewById(R.id.tv_view_filters);
        layout_bubbles = v.findViewById(R.id.layout_bubbles);

        ll_sort = v.findViewById(R.id.ll_sort);
        ll_filter = v.findViewById(R.id.ll_filter);


        bubble_tv_name_1 = v.findViewById(R.id.bubble_tv_name_1);
        bubble_tv_name_2 = v.findViewById(R.id.bubble_tv_name_2);
        bubble_tv_name_3 = v.findViewById(R.id.bubble_tv_name_3);
        bubble_tv_name_4 = v.findViewById(R.id.bubble_tv_name_4);
        bubble_tv_name_5 = v.findViewById(R.id.bubble_tv_name_5);

        bubble_img_image_1 = v.findViewById(R.id.bubble_img_image_1);
        bubble_img_image_2 = v.findViewById(R.id.bubble_img_image_2);
        bubble_img_image_3 = v.findViewById(R.id.bubble_img_image_3);
        bubble_img_image_4 = v.findViewById(R.id.bubble_img_image_4);
        bubble_img_image_5 = v.findViewById(R.id.bubble_img_image_5);


        ll_bubble_1 = v.findViewById(R.id.ll_bubble_1);
        ll_bubble_2 = v.findViewById(R.id.ll_bubble_2);
        ll_bubble_3 = v.findViewById(R.id.ll_bubble_3);
        ll_bubble_4 = v.findViewById(R.id.ll_bubble_4);
        ll_bubble_5 = v.findViewById(R.id.ll_bubble_5);
        relative_parent = v.findViewById(R.id.relative_parent);

    }

    @Override
    public void onClick(View view) {
        // Each bubble case checks bubblesId's size first, so tapping a bubble with no JSON entry
        // does nothing.
        switch (view.getId()){
            case R.id.ll_sort: {
                openFilters();
                break;
            }

            case R.id.ll_filter: {
                openFilters();
                break;
            }

            case R.id.bubble_img_image_1:
                if (bubblesId.size() > 0) openBubble(bubblesId.get(0));
                break;
            case R.id.bubble_img_image_2:
                if (bubblesId.size() > 1) openBubble(bubblesId.get(1));
            break;
            case R.id.bubble_img_image_3:
                if (bubblesId.size() > 2) openBubble(bubblesId.get(2));
            break;
            case R.id.bubble_img_image_4:
                if (bubblesId.size() > 3) openBubble(bubblesId.get(3));
            break;
            case R.id.bubble_img_image_5:
                if (bubblesId.size() > 4) openBubble(bubblesId.get(4));
            break;

            case R.id.tv_view_filters:{
                viewFilters();
                break;
            }


        }
    }

    /**
     * Opens another product list for the tapped category with only id in its arguments. The new
     * list therefore reads flagForView as 0 and clears stored filters, and its back target
     * defaults to home.
     */
    private void openBubble(int id) {
        FragmentProductV2 bubbleFragment=new FragmentProductV2();
        Bundle bundle=new Bundle();
        bundle.putInt("id",id);
        bubbleFragment.setArguments(bundle);

        ((MainActivity)getActivity()).changeFragment(2000,"",bubbleFragment);
    }

    /**
     * Copies this list's back-navigation arguments and id into the filter screen's bundle.
     * flagForView is set to BACK_FROM_PRODUCT_DETAIL, the value that makes onCreateView keep the
     * stored filters.
     */
    private void openFilters() {
        Fragment afragment=new FragmentFilterV2();
        Bundle bundle=new Bundle();

        bundle.putInt("getBack", getArguments().getInt("getBack", FLAG_BACK_TO_HOME));
        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
        bundle.putInt("id", getArguments().getInt("id", 0));
        bundle.putInt("flagForView",BACK_FROM_PRODUCT_DETAIL);
        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);


        afragment.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragment(0,afragment);
    }
    /**
     * Opens the applied-filters screen with the same bundle contents as openFilters.
     */
    private void viewFilters() {
        ViewFiltersV2 viewFilters = new ViewFiltersV2();
        Bundle bundle = new Bundle();
        bundle.putInt("getBack", getArguments().getInt("getBack", FLAG_BACK_TO_HOME));
        bundle.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
        bundle.putInt("id", getArguments().getInt("id", 0));
        bundle.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
        bundle.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
        bundle.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);

        viewFilters.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragment(1000,
                viewFilters);
    }
    /**
     * Rebuilds the layout manager and a fresh adapter over productDetails. It is called only for
     * page 1, so a new result replaces the grid instead of adding to it.
     */
    private void changeView() {

        changeViews();

        adapter=new ProductPageAdapter(getActivity(),productDetails,this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The span count is 2 except in two cases, each giving one column: VT_GRID_1 with a view
     * applied, and VT_GRID_2 with none applied.
     */
    private void changeViews() {

        int spanCount = 2;
        if(storage.isViewApplied()) {
            if(storage.getViewType()!=FilterStorageV2.VT_GRID_1)
                spanCount = 2;
            else
                spanCount = 1;

        } else {
            if(storage.getViewType()!=FilterStorageV2.VT_GRID_2)
                spanCount = 2;
            else
                spanCount = 1;
        }
        // Replacing the layout manager also replaces sglm, which the scroll listener reads.
        sglm = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(sglm);
    }


    /**
     * Builds the request for page CURRENT_PAGES from the category id, currency symbol, stored sort
     * and stored filters, then posts it through Network. The callback updates the list and
     * advances the page.
     */
    public void getProducts(){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "filter_landing_page");
        params.put("case","response");
        params.put("page",""+CURRENT_PAGES);
        params.put("cid",""+ID);
        params.put("cur",new Prefs(getActivity()).getCurrencySymbol());

        // Maps the stored sort constant to its request value. Any other constant sends an empty
        // sorting value.
        if(storage.hasSortApplied())
            params.put("sorting", (storage.getSort()==FilterStorageV2.SORT_POPULARITY)?"popularity":(storage.getSort()==FilterStorageV2.SORT_LOW_TO_HIGH)?"low_to_high":(storage.getSort()==FilterStorageV2.SORT_HIGH_TO_LOW)?"high_to_low":"");

        if(storage.hasCategory()){
            List<FilterStorageModal> categories = storage.getCategories();
            HashMap<String, String> paramMap = new HashMap<>();
            String occasionIds = "";
            String price = "";
            for(int i=0;i<categories.size();i++) {
                FilterStorageModal modal = categories.get(i);
                // type 1: occasion, type 2: named parameter, type 3: price
                if(modal.getType() == FilterStorageV2.CTYPE_OCC) {
                    // Ids collect with a leading comma that is stripped after the loop: occasions
                    // 3 and 9 give ",3,9" and then "3,9".
                    occasionIds = occasionIds + ","+modal.getId();
                } else
                if(modal.getType() == FilterStorageV2.CTYPE_CAT) {
                    // Values for the same parameter name accumulate in params itself. Two entries
                    // with param color and ids 4 and 7 give "4" and then "4,7".
                    String param = params.get(modal.getParam());
                    if(param==null)
                        param = "";
                    param = param + ","+modal.getId();
                    if(!param.isEmpty()) {
                        if(param.startsWith(",")) {
                            param = param.substring(1, param.length());
                        }
                        Log.d("__DATA__", "PARAM : "+modal.getParam()+"=>"+modal.getId());
                        params.put(modal.getParam(), param);
                    }
                } else
                if(modal.getType() == FilterStorageV2.CTYPE_PRICE) {
                    // Price entries use getValue instead of getId and are joined the same way.
                    price = price + ","+modal.getValue();
                }
            }
            if(!occasionIds.isEmpty()) {
                if(occasionIds.startsWith(",")) {
                    occasionIds = occasionIds.substring(1, occasionIds.length());
                }
                params.put("occasion_Id", occasionIds);
            }
            if(!price.isEmpty()) {
                if(price.startsWith(",")) {
                    Log.d("__DATA__", "PRICE : " + price);
                    price = price.substring(1, price.length());
                }
                params.put("price", price);
            }
        }

        String url = "https://www.shop-api.example/appapis/api13/filter_webservices.php";
        // The final argument is true only for the page-1 request.
        new Network(getActivity()).execute(url, params, new VResponse() {
            @Override
            public void output(String l) {

                try {
                    JSONObject jsonObject=new JSONObject(l);
                    Log.e("FragmentProduct", "output: jsonObject:"+jsonObject.toString() );
                    // Reset on every response, so the scroll listener's next event clears loading.
                    previousTotal = 0;
                    // Page 1 replaces the list and reads the totals; later pages only append.
                    if(CURRENT_PAGES==1) {

                        productDetails.clear();

                        JSONArray totalRecodJsonArray= jsonObject.getJSONArray("total_record");
                        String total_record = totalRecodJsonArray.getString(0);
                        txtNumberofItem.setText(total_record + " Items Found");

                        JSONArray total_page = jsonObject.getJSONArray("total_pages");
                        // Read from the first element of total_pages; it bounds further paging.
                        TOTAL_PAGES = Integer.parseInt(total_page.getString(0));

                        JSONArray has_banner_enabled = jsonObject.optJSONArray("has_banner_enabled");
                        // Banners are added only when the first has_banner_enabled element reads
                        // TRUE in any letter case. Each URL becomes a row with id -1, placed
                        // before the products.
                        if(has_banner_enabled!=null && has_banner_enabled.optString(0).toUpperCase().equals("TRUE")){
                            JSONArray new_banner_url = jsonObject.optJSONArray("new_banner_url");
                            if(new_banner_url!=null) {
                                for (int i = 0; i < new_banner_url.length(); i++) {
                                    productDetails.add(new ProductPageModel(-1, "", new_banner_url.getString(i), "", "", "", "", "", "", false, "", false));
                                }
                            }
                        }
                    }

                    JSONArray array = jsonObject.getJSONArray("response");
                    List<ProductPageModel> appendProducts = new ArrayList<>();
                    for (int i=0; i<array.length(); i++) {
                        JSONObject productObject = array.getJSONObject(i);
                        // Every field arrives as a string and is parsed here. A missing key or a
                        // non-numeric p_id or has_video throws, which drops the rest of this page.
                        // On page 1 the list has already been cleared by then; the catch tells the
                        // adapter.
                        ProductPageModel model = new ProductPageModel(Integer.parseInt(productObject.getString("p_id")), productObject.getString("p_name"), productObject.getString("p_imgurl"), productObject.getString("p_imglink"),
                                productObject.getString("p_price"), productObject.getString("category_id_for_24hours_preparation_time")   ,productObject.getString("p_deliverydata")   ,productObject.getString("img_height")   ,productObject.getString("img_width"),
                                (Integer.parseInt(productObject.getString("has_video")) == 1)   ,productObject.getString("video_icon"),productObject.getString("p_strike"),productObject.getBoolean("instantdelivery"));
                        // Page-1 products go straight into productDetails for the new adapter.
                        // Later pages collect in appendProducts for addProductAll.
                        if(CURRENT_PAGES == 1) {
                            productDetails.add(model);
                        } else {
                            appendProducts.add(model);
                        }
                    }

                    if(CURRENT_PAGES == 1) {
                        changeView();
                    } else {

                        adapter.addProductAll(appendProducts);

                    }

                    // Incremented only when the whole response parses. After a failure, the same
                    // page is requested again the next time the scroll listener triggers.
                    CURRENT_PAGES++;
                    Log.d("__DATA__", "TOTAL LIST ITEMS : "+adapter.getItemCount());

                } catch (Exception e) {
                    e.printStackTrace();
                    // adapter is still null if no page 1 has parsed.
                    if (adapter != null) adapter.notifyDataSetChanged();
                }

            }
        }, (CURRENT_PAGES == 1));



    }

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
     * Drops the listener reference when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * ProductListener callback from the adapter when a product is tapped. It opens the detail
     * screen through changeFragmentState with the product id and name, flagForView set to
     * BACK_FROM_PRODUCT_DETAIL, and this list's category as backId.
     */
    @Override
    public void actionPerformed(int pId, String pName) {
        Fragment  productDetailFragment=new ProductDetailFragmentV2();
        Bundle bundle=new Bundle();
        bundle.putInt("id",pId);
        bundle.putBoolean("flag",false);
        bundle.putInt("flagForView",BACK_FROM_PRODUCT_DETAIL);
        bundle.putInt("backId",ID);
        bundle.putString("name",pName);
        productDetailFragment.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragmentState(productDetailFragment);

    }

    /**
     * Scroll listener that forwards each delta to content and tracks direction. It calls hide once
     * after more than 2 pixels of downward travel and show once after more than 2 upward, and it
     * sets firstTimeLock on the first drag.
     */
    abstract class RecyclerViewScrolling extends RecyclerView.OnScrollListener {

        private static final float MINIMUM = 2;

        private int scrollDist = 0;
        private boolean isVisible = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Log.d("__DATA__", "The RecyclerView is not scrolling");
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    Log.d("__DATA__", "Scrolling now");
                    firstTimeLock = true;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    Log.d("__DATA__", "Scroll Settling");
                    break;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            this.content(dx, dy);

            // Trace: while visible with scrollDist 0, a dy of 5 adds 5, and on the next event 5 >
            // 2 calls hide and resets the distance. While hidden, only upward deltas accumulate.
            // Any event with no horizontal movement and a dy of 0 or less shows at once, without
            // waiting for the threshold.
            if (isVisible && scrollDist > MINIMUM) {
                hide();
                scrollDist = 0;
                isVisible = false;
            } else if (!isVisible && scrollDist < -MINIMUM) {
                show();
                scrollDist = 0;
                isVisible = true;
            } else if (dx == 0 && dy <= 0) {
                show();
                scrollDist = 0;
                isVisible = true;
            }

            if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
                scrollDist += dy;
            }
        }

        public abstract void show();

        public abstract void hide();

        public abstract void content(int dx, int dy);
    }
    /**
     * Implemented by activities that contain this fragment to receive
     * interactions from it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
