/*
 * Builds the shop's home screen from a single network request. On view creation it sets the
 * hosting MainActivity's toolbar and bottom tab, binds views, clears any stored coupon, then
 * fetches JSON that fills two banners, a horizontal category strip, per-category product rows, an
 * expandable category list and a banner carousel. The vertical scroll offset is tracked in a
 * field, written to Prefs on detach and destroy, and restored half a second after the response is
 * handled. Clicks lead to other fragments through MainActivity.changeFragment. When built with
 * showRatting true, a chain of rating dialogs follows the data load and ends at the store listing
 * or a feedback screen.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.garmelio.R;
import com.garmelio.activity.ActivityFeedBack;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.HomeCategoriesAdapter;
import com.garmelio.adapters.HomeExpandableListAdapter;
import com.garmelio.adapters.HomeProductsAdapter;
import com.garmelio.classes.CustomDialogCall;
import com.garmelio.classes.MarshMallowPermission;
import com.garmelio.classes.Network;
import com.garmelio.classes.NonScrollExpandableListView;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.VResponse;
import com.garmelio.models.ExpandableChildModel;
import com.garmelio.models.HomeCategoriesModel;
import com.garmelio.models.HomeExpandableListGroupModel;
import com.garmelio.models.HomeProductModel;
import com.garmelio.models.ProductListModel;
import com.garmelio.models.ProductModel;
import com.garmelio.models.SliderModel;
import com.loopj.android.http.AsyncHttpClient;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the call, chat and view-all controls; the slider callback from
 * BaseSliderView is implemented but does nothing, since carousel taps are handled per image in
 * setSlider.
 */
public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener , View.OnClickListener {
    ImageView img_banner,img_banner_footer;
    private Network network;
    public static final String SAVE_STATES = "";
    ArrayList<ProductListModel> allSampleData;
    /**
     * Rebuilt on every response, keyed by the same group objects that are added to
     * categories_title, so the adapter can look up each group's children.
     */
    HashMap<HomeExpandableListGroupModel, List<ExpandableChildModel>> categories_child_list;
    List<HomeExpandableListGroupModel> categories_title;
    NonScrollExpandableListView categories_listing;
    private CarouselView carouselView;
    private RecyclerView recycler_view_category_list;
    private List<SliderModel> sliderImageList = new ArrayList<>();
    private List<HomeCategoriesModel> categoryList = new ArrayList<>();
    RecyclerView recyclerView_category;
    private OnFragmentInteractionListener mListener;
    ImageView home_img_category_viewall;
    /**
     * Last vertical offset reported by nestedScroller; it is persisted as a decimal string and
     * read back by setScroll.
     */
    private int SCROLL_POSITION = 0;
    NestedScrollView nestedScroller;
    ProgressBar progress;
    LinearLayout lineCall,lineLiveChat;
    /**
     * isRate is set by the first rating change and never cleared here, so only one store launch is
     * scheduled per fragment instance.
     */
    boolean showRatting = false, isRate = false;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Stores the flag under "showRatting", which the response handler reads. The no-argument
     * factory leaves arguments null; the resulting exception there is caught, so no dialog
     * appears.
     */
    public static HomeFragment newInstance(boolean showRatting) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("showRatting", showRatting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Order matters: network must exist before init issues the request, and findViewById must
        // bind the fields before init and the listener setup below use them.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        network = new Network(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar, true, null);
        ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_home);

        findViewById(view);

        // Each time the home view is built, the stored coupon flag is reset to false with an empty
        // code.
        new Prefs(getActivity()).setCoupon(false,"");

        init(view);

        nestedScroller.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final View v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {

                // Only recorded here; the value reaches Prefs in onDetach and onDestroy, not on
                // every scroll.
                SCROLL_POSITION = scrollY;

                AsyncHttpClient.log.d("__DATA__", "POSITION : " + SCROLL_POSITION);
            }
        });

        lineCall.setOnClickListener(this);
        lineLiveChat.setOnClickListener(this);
        home_img_category_viewall.setOnClickListener(this);

        // The search button opens AlgoleaSearchFragment with arguments that mark it as opened from
        // the home page.
        view.findViewById(R.id.img_search_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fr = new AlgoleaSearchFragment();
                Bundle b = new Bundle();
                b.putBoolean(AlgoleaSearchFragmentV2.COME_FROM,true);
                b.putString(AlgoleaSearchFragmentV2.COME_PAGE, AlgoleaSearchFragmentV2.COME_FROM_HOME);

                fr.setArguments(b);

                ((MainActivity) getActivity()).changeFragment(1,fr);
            }
        });
        return view;
    }

    /**
     * Reads the saved offset string from Prefs and smooth-scrolls to it after 500 ms, giving the
     * adapters set by init time to lay out first. A missing or non-numeric value makes parseInt
     * throw; the exception is caught and the scroll stays put.
     */
    private void setScroll() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int scroll = Integer.parseInt(new Prefs(getActivity()).getScroll());
                    nestedScroller.smoothScrollTo(0, scroll);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }        }, 500);
    }

    @Override
    public void onClick(View v) {
        // View-all moves the bottom tab to search and opens SearchFragment with its back flag.
        // Call shows the call dialog only when the permission is already granted; otherwise the
        // tap only requests it.
        switch (v.getId()) {
            case R.id.home_img_category_viewall:
                ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_search);
                SearchFragment fr = new SearchFragment();
                Bundle bn = new Bundle();
                bn.putInt(SearchFragment.FLAG_KEY_BACK, SearchFragment.FLAG_BACK_TO_SEARCH);
                fr.setArguments(bn);
                ((MainActivity) getActivity()).changeFragment(1100, fr);
                break;

            case R.id.lineCall:
                try {
                    MarshMallowPermission permission = new MarshMallowPermission(getActivity());

                    if (!permission.checkPermissionForCall()) {
                        permission.requestPermissionForCall(true);
                    } else {
                        CustomDialogCall callDialog = new CustomDialogCall(getActivity());
                        callDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // lineLiveChat is bound to R.id.lineChat in findViewById, so taps on it land in this
            // case.
            case R.id.lineChat:
                ((MainActivity) getActivity()).changeFragment(1100, "", new ChatFragment());
                break;
        }
    }

    /**
     * Besides binding views, this creates the empty allSampleData list. It also turns off nested
     * scrolling on both RecyclerViews so the outer NestedScrollView handles all vertical
     * scrolling.
     */
    private void findViewById(View parent) {
        carouselView = (CarouselView) parent.findViewById(R.id.carouselView);
        recycler_view_category_list = (RecyclerView) parent.findViewById(R.id.recycler_view_category_list);
        categories_listing = (NonScrollExpandableListView) parent.findViewById(R.id.categories_listing);
        lineCall = (LinearLayout) parent.findViewById(R.id.lineCall);
        lineLiveChat = (LinearLayout) parent.findViewById(R.id.lineChat);
        recyclerView_category = (RecyclerView) parent.findViewById(R.id.recyclerView_category);
        allSampleData = new ArrayList<ProductListModel>();
        recycler_view_category_list.setNestedScrollingEnabled(false);
        recyclerView_category.setNestedScrollingEnabled(false);
        home_img_category_viewall = (ImageView) parent.findViewById(R.id.home_img_category_viewall);
        progress = (ProgressBar) parent.findViewById(R.id.progress);
        img_banner = (ImageView)parent.findViewById(R.id.img_banner);
        img_banner_footer = (ImageView)parent.findViewById(R.id.img_banner_footer);
        nestedScroller = (NestedScrollView) parent.findViewById(R.id.nestedScroller);
    }

    /**
     * Sizes the expandable list to fit its content as it will look after group is toggled. The
     * check counts a group's children when it is expanded and is not the toggled one, or collapsed
     * and is the toggled one. Example: three 50 px groups, divider 2 px, collapsed group 1 with
     * two 40 px children being toggled: 150 + 80 + 2 × 2 = 234, plus 70 = 304 px.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        HomeExpandableListAdapter listAdapter = (HomeExpandableListAdapter) listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += groupItem.getMeasuredHeight();
            if (((listView.isGroupExpanded(i)) && (i != group)) || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no groups, the divider term becomes negative. Any total below 10 is replaced by
        // 200, so an empty list ends up 270 px tall after the extra 70.
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        if (height < 10)
            height = 200;
        height = height + 70;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Does nothing while mListener is null; onDetach sets it back to null.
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
     * Saves the scroll offset here as well as in onDetach, then asks the runtime for garbage
     * collection; any exception from that is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        new Prefs(getActivity()).setScroll(SCROLL_POSITION + "");

        try {
            java.lang.Runtime.getRuntime().gc();

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        // Persisting here too means the offset is stored on whichever teardown callback runs.
        super.onDetach();
        //I have to store the scroll position
        new Prefs(getActivity()).setScroll(SCROLL_POSITION + "");
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Issues one request whose query carries Network.M_HOME_NAVIGATION, the currency symbol from
     * Prefs and Constants.GAID. The callback parses the response in separate try blocks, so a
     * missing key or a bad number in one section is logged and the later sections still run.
     */
    private void init(View parent) {

        network.execute(0, Network.M_HOME_NAVIGATION+ "&cur=" + new Prefs(getActivity()).getCurrencySymbol() + "&gaididfa=" + Constants.GAID, null, Network.RESPONSE_JOBJECT, "https://www.shop.example/appapis/api13/webservices.php", new VResponse() {
            @Override
            public void output(String response) {

                try {
                    // Only the first URL of each banner array is loaded. An empty array throws
                    // here, which also skips the category strip because it sits in the same try
                    // block.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("middle_banner");
                    JSONArray jsonArray2 = new JSONObject(response).getJSONArray("footer_banner");
                    Glide.with(getActivity()).load(jsonArray.getString(0)).into(img_banner);
                    Glide.with(getActivity()).load(jsonArray2.getString(0)).into(img_banner_footer);

                    JSONArray categoryArray = new JSONObject(response).getJSONArray("browsebycategory");

                    // Cleared before refilling so that a repeated response does not duplicate
                    // categories.
                    categoryList.clear();
                    // Categories are shown two per row
                    for (int j = 0; j < categoryArray.length(); j += 2) {
                        JSONObject jsonObj1 = categoryArray.getJSONObject(j);
                        // optJSONObject returns null past the end of the array, which selects the
                        // single-category constructor below.
                        JSONObject jsonObj2 = categoryArray.optJSONObject(j + 1);

                        if (jsonObj2 != null)
                            categoryList.add(new HomeCategoriesModel(Integer.parseInt(jsonObj1.getString("cat_id")), jsonObj1.getString("cat_img"), Integer.parseInt(jsonObj2.getString("cat_id")), jsonObj2.getString("cat_img")));
                        else {
                            categoryList.add(new HomeCategoriesModel(Integer.parseInt(jsonObj1.getString("cat_id")), jsonObj1.getString("cat_img")));
                        }
                    }

                    // Category pairs scroll horizontally. Each response gets a new adapter over
                    // the shared categoryList.
                    recycler_view_category_list.setHasFixedSize(true);
                    recycler_view_category_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                    HomeCategoriesAdapter listAdapter = new HomeCategoriesAdapter(getActivity(), categoryList);
                    recycler_view_category_list.setAdapter(listAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Each cat_slider entry becomes one row model holding that category's
                    // products; the price is kept as a string.
                    ArrayList<HomeProductModel> itemsList = new ArrayList<>();
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("cat_slider");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        JSONArray jsonArray1 = jsonObj.getJSONArray("category_data");
                        List<ProductModel> listing = new ArrayList<>();

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject category_dataObj = jsonArray1.getJSONObject(j);
                            listing.add(new ProductModel(Integer.parseInt(category_dataObj.getString("p_id")), category_dataObj.getString("p_name"), category_dataObj.getString("p_imgurl"), "" + category_dataObj.getString("cur_price")));
                        }
                        // A non-numeric category_id or p_id makes parseInt throw, which abandons
                        // this whole section, including rows already built.
                        itemsList.add(new HomeProductModel(Integer.parseInt(jsonObj.getString("category_id")), jsonObj.getString("category_name"), listing));
                    }

                    recyclerView_category.setHasFixedSize(true);
                    recyclerView_category.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

                    HomeProductsAdapter adapter = new HomeProductsAdapter(getActivity(), itemsList);
                    recyclerView_category.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A new list and map are made for each response, so the adapter below sees
                    // only this response's categories.
                    categories_title = new ArrayList<>();
                    categories_child_list = new HashMap<>();
                    JSONArray jArray_list = new JSONObject(response).getJSONArray("bottom_cat_Listing_new");

                    int categoriesCount = jArray_list.length() - 1;
                    for (int i = 0; i < jArray_list.length(); i++) {
                        JSONObject jsonObj = jArray_list.getJSONObject(i);
                        categories_title.add(new HomeExpandableListGroupModel(jsonObj.getString("cat_name"), jsonObj.getString("cat_img"), Integer.parseInt(jsonObj.getString("cat_id"))));
                        List<ExpandableChildModel> categories_child = new ArrayList<ExpandableChildModel>();
                        // A missing subcat array yields an empty child list; the click handler
                        // below treats such groups as links to the product list.
                        JSONArray jArray_subcat = jsonObj.optJSONArray("subcat");

                        if (jArray_subcat != null) {
                            for (int j = 0; j < jArray_subcat.length(); j++) {
                                JSONObject subcatObj = jArray_subcat.getJSONObject(j);
                                categories_child.add(new ExpandableChildModel(Integer.parseInt(subcatObj.getString("sub_cat_id")), subcatObj.getString("sub_cat_name")));
                            }
                        }
                        // Index i refers to the group just added above, so each group is paired
                        // with its own children.
                        categories_child_list.put(categories_title.get(i), categories_child);
                    }

                    HomeExpandableListAdapter expandableListAdapter = new HomeExpandableListAdapter(getActivity(), categories_title, categories_child_list);
                    categories_listing.setAdapter(expandableListAdapter);

                    // Returning false lets the list do its normal expand or collapse. Only groups
                    // with zero children also navigate, opening FragmentProductV2 with the
                    // category id.
                    categories_listing.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, final int groupId, long id) {

                            // Groups without subcategories open the product list directly
                            if (expandableListAdapter.getChildrenCount(groupId) == 0) {
                                HomeExpandableListGroupModel co = (HomeExpandableListGroupModel) expandableListAdapter.getGroup(groupId);
                                FragmentProductV2 fragment = new FragmentProductV2();
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", co.getId());

                                fragment.setArguments(bundle);
                                ((MainActivity) getActivity()).changeFragment(2000, "", fragment);
                            }
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Emptied before parsing, so the list is empty if parsing fails early. setSlider
                // runs only when every banner entry parses.
                sliderImageList.clear();
                try {
                    JSONArray getBanner_slider_array = new JSONObject(response).getJSONArray
                            ("new_banner_slider_2");
                    Log.e("TAG", "output: banner_array:" + getBanner_slider_array.toString());
                    for (int i = 0; i < getBanner_slider_array.length(); i++) {
                        String url = getBanner_slider_array.getJSONObject(i).getString("banner_image");
                        String tabby_type = getBanner_slider_array.getJSONObject(i).getString("type");
                        String tabby_message = getBanner_slider_array.getJSONObject(i).getString("tabby_text");
                        String banner_title = getBanner_slider_array.getJSONObject(i).getString("banner_title");
                        String banner_subtitle = getBanner_slider_array.getJSONObject(i).getString("banner_subtitle");
                        String tabby_popup = getBanner_slider_array.getJSONObject(i).getString("tabby_popup");
                        boolean tabby_status = getBanner_slider_array.getJSONObject(i).getBoolean
                                ("tabby_status");
                        int id = Integer.parseInt(getBanner_slider_array.getJSONObject(i).getString("banner_link_id"));
                        // Every field must be present, because getString and getBoolean throw on
                        // missing keys. Entries with an empty image URL are skipped and do not
                        // take a carousel page.
                        if (!url.isEmpty()) {
                            sliderImageList.add(new SliderModel(id, url, tabby_type, tabby_popup, tabby_status, tabby_message, banner_title, banner_subtitle));
                        }
                    }
                    setSlider();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Runtime.getRuntime().gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // getArguments() is null for the no-argument factory; the exception is caught and
                // no dialog is shown.
                try {
                    if(getArguments().getBoolean("showRatting"))
                        showDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The scroll is restored only after all sections have filled their views, so the
                // saved offset can be reached.
                setScroll();
            }
        });
    }

    /**
     * The image listener reads sliderImageList by position, so the list must be filled before
     * setPageCount. On a load failure the progress bar is shown, and on success it is hidden.
     * Returning false leaves Glide's normal handling of the target in place. A tap on a banner
     * with hasClick opens either product detail, with HomeFlag set, or the product list with
     * getBack 2; both use the banner's link id.
     */
    private void setSlider() {
        carouselView.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, ImageView imageView) {
                SliderModel modal = sliderImageList.get(position);
                Glide.with(getActivity()).load(modal.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modal.hasClick()) {
                            if (modal.directLinkToProduct()) {
                                Fragment fragment = new ProductDetailFragment();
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
        carouselView.setPageCount(sliderImageList.size());

        // Hide the page indicator when there is only one banner
        if (sliderImageList.size() == 1) {
            carouselView.setFillColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            carouselView.setStrokeColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            carouselView.setPageColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
    }

    /**
     * Left empty; carousel taps are handled by the listener set on each image in setSlider.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * Non-cancelable, so the user must answer. Yes leads to the star-rating dialog; no leads to
     * the feedback dialog.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.findViewById(R.id.tv_yes).setOnClickListener(view -> {
            dialog.dismiss();
            showEnjoyYes();
        });
        dialog.findViewById(R.id.tv_no).setOnClickListener(view -> {
            dialog.dismiss();
            showEnjoyNo();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showEnjoyYes() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_yes);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        RatingBar ratting = dialog.findViewById(R.id.ratting);
        // The first rating change schedules a task one second later that opens the store page
        // through the market scheme. If no app handles that scheme, it falls back to the web
        // listing, then dismisses the dialog. Later changes are ignored because isRate is already
        // true.
        ratting.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (!isRate) {
                    isRate = true;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // NO_HISTORY keeps the store screen off the back stack. NEW_DOCUMENT
                            // with MULTIPLE_TASK opens it as a separate document task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" +
                                                getActivity().getPackageName())));
                            }
                            dialog.dismiss();
                        }
                    }, 1000);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Share feedback opens ActivityFeedBack; remind me only dismisses the dialog, and nothing is
     * stored for a later reminder.
     */
    private void showEnjoyNo() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rating_no);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.findViewById(R.id.tv_share_feedback).setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), ActivityFeedBack.class));
            dialog.dismiss();
        });
        dialog.findViewById(R.id.tv_remind_me).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
