/*
 * Shows one product's detail screen: it reads the product id and navigation flags from its
 * arguments, requests the product from the server through Network, and fills the carousel, the
 * size and vase grids, the flavor row, the price and the collapsible info sections from the JSON
 * reply. The two grid adapters report taps back through actionPerformed, which moves the selected
 * flags, the price and the carousel images, while the flavor wheel sets SELECTED_FLAVOR_ID. A
 * delivery date chosen in the month sheet is saved in Prefs and triggers a fresh getProduct call.
 * Add to cart fills a one-item cart JSON from the current selections and, when the server answers
 * true, opens FinishingTouchFragment with the same navigation arguments. Sharing builds a link
 * from PRODUCT_URL and, when possible, attaches the first carousel image after downloading it.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.activity.VideoViewDialog;
import com.garmelio.adapters.CustomDatePicker;
import com.garmelio.adapters.ProductSizeAdapter;
import com.garmelio.adapters.ProductVASAdapter;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.MarshMallowPermission;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.interfaces.DialogCommunicator;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CustomDatePickerModal;
import com.garmelio.models.ProductSizeModel;
import com.garmelio.models.VaseModel;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * @name ProductDetailFragment
 * @extends Fragment
 * @implements ProductSizeCommunicator
 * @description Product Detail Screen
 */
public class ProductDetailFragment extends Fragment implements ProductSizeCommunicator, View.OnClickListener {

    CarouselView carouselView;
    RecyclerView recyclerView_box, recyclerView_box_vas;
    /**
     * layout_vas is hidden when the reply has no vases, pd_ll_product_options_1 is shown once any
     * size item exists, and pd_ll_product_options_2 (the flavor row) is shown only for theme
     * cakes.
     */
    LinearLayout layout_vas, pd_ai_ll_prod_info, pd_ai_ll_ship_info, pd_ai_ll_sub_policy, pd_ai_ll_content, pd_ll_add_to_cart, pd_ll_product_options_1,
            pd_ll_product_options_2;
    LinearLayout pd_watch_video, pd_ll_aditional_info, linear_layout_bottom, pd_ll_layout_content;
    ImageView pd_img_arrow;

    TextView pd_tv_name, pd_tv_price, pd_tv_vat_desc, pd_tv_flavor_name, pd_tv_serving_size, pd_tv_related_details, title_sizes, pd_ai_tv_product_details, pd_ai_tv_ship_info, pd_ai_tv_sub_policy;
    private TextView tv_date;
    Toolbar mainToolbar;
    ProgressBar progress;

    ProductSizeAdapter adapterProductSize;
    ProductVASAdapter adapterProductVAS;
    NestedScrollView scrollview;

    /**
     * ID is sent as pid and defaults to 0 without arguments. backId is the category used on back
     * and as cid in the share link (-1 when absent). IMAGE_FLAG mirrors gallery_flag: 0 fills the
     * carousel from the product gallery, 1 from the selected size's gallery. IS_THEME_CAKE is 1
     * when theme_flavors is non-empty, and SELECTED_FLAVOR_ID 0 means no flavor is chosen.
     */
    int ID = 0, backId = 0,
            FlagForView = 0,
            IMAGE_FLAG = 0,
            IS_THEME_CAKE = 0,
            SELECTED_FLAVOR_ID = 0;

    /**
     * PRODUCT_URL is the base of the share link and stays empty until the first reply supplies
     * product_url.
     */
    private String PRODUCT_URL = "", PRODUCT_NAME = "", PRODUCT_CODE = "";

    /**
     * When true, handleBack skips every other rule and calls backTO with no target fragment.
     */
    boolean homeFlag = false;

    /**
     * When true and homeFlag is false, back opens VideosFragment.
     */
    boolean flag = false;

    /**
     * Raw JSON text of finishing_items, passed on unchanged to FinishingTouchFragment after a
     * successful add to cart.
     */
    String JSON_ARRAY_OF_FINISHING_TOUCH = "";
    /**
     * Toolbar title from the arguments; the reply later replaces the title with p_name.
     */
    String NAME = "";
    /**
     * Both lists are emptied and rebuilt on every reply, and a new adapter is built over each of
     * them, so adapter positions match list indexes.
     */
    List<ProductSizeModel> sizeList = new ArrayList<>();
    List<VaseModel> vasList = new ArrayList<>();

    /**
     * flavor_id and flavor_list are parallel: index i of one belongs to index i of the other,
     * which bottomSheet relies on.
     */
    List<Integer> flavor_id = new ArrayList<>();
    final List<String> flavor_list = new ArrayList<>();

    /**
     * Pages of the carousel; setSlider reads this list when each page is built, so it has to be
     * filled before setSlider is called.
     */
    List<String> sliderImages = new ArrayList<>();
    private boolean back_to_search = false;

    private String VEL_POP_MESSAGE = "";
    /**
     * Starts true, so before the first reply the cart tap is gated only by the adapters being
     * non-null.
     */
    private boolean IS_ADD_TO_CART_AVAILABLE = true;

    /**
     * Category opened by the popup's confirm button; optInt leaves it 0 when the key is missing.
     */
    private int VEL_POP_CAT_ID = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ProductDetailFragment() {
    }

    /**
     * Sets no arguments; the caller must add a bundle with at least "id", otherwise onCreateView
     * catches the failed reads and ID stays 0.
     */
    public static ProductDetailFragment newInstance() {
        return new ProductDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: arguments are read first, then the toolbar is swapped, the views are
     * bound, the product request starts, and the click listeners are attached last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);
        try {
            ID = getArguments().getInt("id");
            // backId and flagForView fall back to -1 and name to "", so handleBack and the share
            // link still get values when those keys are absent.
            backId = getArguments().getInt("backId", -1);
            NAME = getArguments().getString("name", "");
            homeFlag = getArguments().getBoolean("HomeFlag", false);
            flag = getArguments().getBoolean("flag", false);

            FlagForView = getArguments().getInt("flagForView", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Kept in its own try so this flag is read even when a read in the block above has
            // failed.
            back_to_search = getArguments().getBoolean("back_to_search", false);
        } catch (Exception e) {
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar mainToolbar) {
                // Stored because the getProduct reply later writes p_name into this toolbar's
                // title view.
                ProductDetailFragment.this.mainToolbar = mainToolbar;
                try {
                    TextView title = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
                    title.setText(NAME);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mainToolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });

                ImageView shareButton = (ImageView) mainToolbar.findViewById(R.id.img_share);
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarshMallowPermission permission = new MarshMallowPermission(getActivity());
                        // Sharing with an image writes into MediaStore, so storage permission is
                        // checked first; when it is missing, the request's answer arrives in
                        // onRequestPermissionsResult, which then calls prepareToShare.
                        if (!permission.checkPermissionForExternalStorage()) {
                            permission.requestPermissionForExternalStorage();
                        } else {
                            prepareToShare();
                        }
                    }
                });
            }
        });

        // Must run before getProduct, whose reply writes into these cached views.
        findViewById(v);

        // The carousel does not auto-advance; pages change only by swiping.
        carouselView.stopCarousel();
        // An empty string means no saved date; in that case the label keeps its layout text and
        // getProduct sends no delivery_date.
        String predefinedDates = new Prefs(getActivity()).getDeliveryDate();
        if (!predefinedDates.isEmpty()) {
            tv_date.setText(predefinedDates);
        }
        // isFirstTime true keeps the date popup from showing on the initial load.
        getProduct(predefinedDates, true);

        // All four listeners go to onClick, which switches on the view id.
        pd_ll_aditional_info.setOnClickListener(this);
        pd_ll_add_to_cart.setOnClickListener(this);
        pd_ll_product_options_2.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        return v;
    }

    /**
     * Appends pid, cid and name query parameters to PRODUCT_URL with Uri.Builder, which encodes
     * them; with ID 5 and backId 3 the link gains "pid=5&cid=3&name=" followed by the encoded
     * product name, after any query PRODUCT_URL already had.
     */
    public void prepareToShare() {
        String stringParts[] = PRODUCT_URL.split("\\?");
        String url = Uri.parse(PRODUCT_URL).buildUpon()
                .appendQueryParameter("pid", ID + "")
                .appendQueryParameter("cid", backId + "")
                .appendQueryParameter("name", PRODUCT_NAME)
                .build().toString();

        // The price is taken from the on-screen label, so it matches whichever size was last
        // selected.
        String txtToShare = "Hey, look what I found! " + PRODUCT_NAME + " for " + pd_tv_price.getText().toString() + " on the Petalmart.example app.\n\n"
                + url;

        // With no image, or an empty first one, plain text is shared at once; otherwise
        // DownlaodImage gets name, text and image URL as strings[0], [1] and [2].
        if (sliderImages.isEmpty() || sliderImages.get(0).isEmpty()) {
            shareProduct(txtToShare);
        } else {
            new DownlaodImage().execute(PRODUCT_NAME, txtToShare, sliderImages.get(0));
        }
    }

    /**
     * Checked in order: homeFlag goes straight back; otherwise flag opens VideosFragment,
     * back_to_search opens the search fragment, and anything else opens FragmentProductV2 for
     * backId with the saved flagForView. Any exception falls back to a plain backTO.
     */
    public void handleBack() {
        try {
            if (homeFlag) {
                ((MainActivity) getActivity()).backTO(getActivity());
            } else {
                Fragment fragment = null;
                Log.e("__DATA__", flag + "");
                if (flag) {
                    fragment = new VideosFragment();
                } else if (back_to_search) {
                    fragment = new AlgoleaSearchFragment();
                } else {
                    fragment = new FragmentProductV2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", backId);
                    bundle.putInt("flagForView", FlagForView);
                    Log.e("__DATA__", backId + "");
                    fragment.setArguments(bundle);
                }
                // The product list is shown with changeFragment under the "FragmentProduct" tag;
                // the other targets go through backTO with the fragment.
                if (fragment instanceof FragmentProductV2) {
                    ((MainActivity) getActivity()).updateTag("FragmentProduct");
                    ((MainActivity) getActivity()).changeFragment(fragment);
                } else {
                    ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                }
            }
        } catch (Exception e) {
            ((MainActivity) getActivity()).backTO(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, and requestCode is not examined.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareToShare();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Storage Permission required for share product.", Toast.LENGTH_LONG).show();
        }
    }

    /***
     * findViewById()
     * @param v VIew
     */
    private void findViewById(View v) {
        carouselView = (CarouselView) v.findViewById(R.id.carouselView);
        pd_watch_video = (LinearLayout) v.findViewById(R.id.pd_watch_video);
        recyclerView_box = (RecyclerView) v.findViewById(R.id.recyclerView_box);
        recyclerView_box_vas = (RecyclerView) v.findViewById(R.id.recyclerView_box_vas);
        layout_vas = (LinearLayout) v.findViewById(R.id.layout_vas);

        pd_tv_name = (TextView) v.findViewById(R.id.pd_tv_name);
        pd_tv_price = (TextView) v.findViewById(R.id.pd_tv_price);
        pd_tv_vat_desc = (TextView) v.findViewById(R.id.pd_tv_vat_desc);

        pd_ll_aditional_info = (LinearLayout) v.findViewById(R.id.pd_ll_aditional_info);
        pd_img_arrow = (ImageView) v.findViewById(R.id.pd_img_arrow);

        pd_ai_ll_prod_info = (LinearLayout) v.findViewById(R.id.pd_ai_ll_prod_info);
        pd_ai_ll_ship_info = (LinearLayout) v.findViewById(R.id.pd_ai_ll_ship_info);
        pd_ai_ll_sub_policy = (LinearLayout) v.findViewById(R.id.pd_ai_ll_sub_policy);
        pd_ai_tv_product_details = (TextView) v.findViewById(R.id.pd_ai_tv_product_details);
        pd_ai_tv_ship_info = (TextView) v.findViewById(R.id.pd_ai_tv_ship_info);
        pd_ai_tv_sub_policy = (TextView) v.findViewById(R.id.pd_ai_tv_sub_policy);
        pd_ai_ll_content = (LinearLayout) v.findViewById(R.id.pd_ai_ll_content);
        scrollview = (NestedScrollView) v.findViewById(R.id.scrollview);
        pd_ll_layout_content = (LinearLayout) v.findViewById(R.id.pd_ll_layout_content);

        pd_ll_add_to_cart = (LinearLayout) v.findViewById(R.id.pd_ll_add_to_cart);
        pd_ll_product_options_1 = (LinearLayout) v.findViewById(R.id.pd_ll_product_options_1);
        pd_ll_product_options_2 = (LinearLayout) v.findViewById(R.id.pd_ll_product_options_2);

        pd_tv_flavor_name = (TextView) v.findViewById(R.id.pd_tv_flavor_name);
        pd_tv_serving_size = (TextView) v.findViewById(R.id.pd_tv_serving_size);
        title_sizes = (TextView) v.findViewById(R.id.title_sizes);

        progress = (ProgressBar) v.findViewById(R.id.progress);
        linear_layout_bottom = (LinearLayout) v.findViewById(R.id.linear_layout_bottom);

        pd_tv_related_details = (TextView) v.findViewById(R.id.pd_tv_related_details);
        tv_date = (TextView) v.findViewById(R.id.tv_date);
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
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Uses ConfirmDialog: the confirm button opens FragmentProductFromPopup for VEL_POP_CAT_ID
     * with flagForView set to BACK_FROM_PRODUCT_DETAIL, and cancel does nothing. Called when a
     * reply sets is_show_valentine_popup and when add to cart is blocked.
     */
    private void showPopUp(String messageStr) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "Please Click Here", "Cancel", new DialogCommunicator() {
            @Override
            public void onActionComplete(boolean flag) {
                if (flag) {
                    FragmentProductFromPopup fragmentProductFromPopup = FragmentProductFromPopup.newInstance();
                    // VEL_POP_CAT_ID is read at tap time, so it holds the value from the latest
                    // reply.
                    Log.d("__TG__", "ID : " + VEL_POP_CAT_ID);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", VEL_POP_CAT_ID);
                    bundle.putInt("flagForView", FragmentProductFromPopup.BACK_FROM_PRODUCT_DETAIL);
                    fragmentProductFromPopup.setArguments(bundle);
                    ((MainActivity) getActivity()).changeFragment(fragmentProductFromPopup);
                }
            }
        });
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(messageStr);
        dialog.show();
    }

    /***
     * getProduct()
     * @param dates       delivery date, may be empty
     * @param isFirstTime true on the initial load
     */
    public void getProduct(final String dates, boolean isFirstTime) {

        Map<String, String> data = new HashMap<>();
        data.put("action", Network.M_PRODUCT_DETAIL);
        data.put("pid", "" + ID);
        // delivery_date is sent only when a date is known; the currency symbol is always sent as
        // cur.
        if (!dates.isEmpty()) {
            data.put("delivery_date", dates);
        }
        Log.d("__DATA__", "ID : " + ID);
        data.put("cur", new Prefs(getActivity()).getCurrencySymbol());
        Log.d("__DATA__", "CURR : " + new Prefs(getActivity()).getCurrencySymbol());

        new Network(getActivity()).execute(data, new VResponse() {
            @Override
            public void output(String output_data) {

                Log.d("__DATA__", output_data);
                try {
                    // The lists are cleared first so that a re-fetch after a date change replaces
                    // the old items instead of adding to them.
                    sliderImages.clear();
                    sliderImages.clear();
                    flavor_list.clear();
                    flavor_id.clear();
                    sizeList.clear();
                    vasList.clear();

                    JSONObject jsonObject = new JSONObject(output_data);
                    VEL_POP_MESSAGE = jsonObject.getString("valentine_popup_text");
                    // Read by the add-to-cart click; false makes it show the popup instead.
                    IS_ADD_TO_CART_AVAILABLE = jsonObject.getBoolean("is_add_to_cart_allowed");
                    try {
                        VEL_POP_CAT_ID = jsonObject.optInt("valentine_popup_cid");
                        Log.d("__TG__", "POP ID : " + VEL_POP_CAT_ID);
                    } catch (Exception e) {
                    }

                    try {
                        // The date popup shows only on a re-fetch that carries a date, never on
                        // the first load. Errors in this block are swallowed so the rest of the
                        // reply still loads.
                        if (!isFirstTime && !dates.isEmpty()) {
                            if (jsonObject.getBoolean("is_show_popup")) {
                                CustomDialog dialog = new CustomDialog(getActivity());
                                dialog.setTitle(getResources().getString(R.string.app_name));
                                dialog.setMessage(jsonObject.getString("popup_text"));
                                dialog.show();
                            }
                        }
                    } catch (Exception e2) {
                    }

                    // Checked on every reply, re-fetches included.
                    if (jsonObject.getBoolean("is_show_valentine_popup")) {
                        showPopUp(VEL_POP_MESSAGE);
                    }

                    JSON_ARRAY_OF_FINISHING_TOUCH = jsonObject.getJSONArray("finishing_items").toString();

                    // The server sends the index as a string; a value that does not parse throws
                    // and ends the update.
                    int SELECTED_SIZE_INDEX = Integer.parseInt(jsonObject.getString("selectedSizeIndex"));

                    IMAGE_FLAG = Integer.parseInt(jsonObject.getString("gallery_flag"));

                    // With gallery_flag 0 the carousel comes from p_image_gallery, skipping empty
                    // strings. The indicator is hidden when the array has exactly one entry,
                    // counted before empties are removed.
                    if (IMAGE_FLAG == 0) {
                        JSONArray arrayIMG = jsonObject.getJSONArray("p_image_gallery");
                        int lenTemp = arrayIMG.length();
                        for (int j = 0; j < lenTemp; j++) {
                            String img = arrayIMG.getString(j);
                            if (!img.isEmpty()) {
                                sliderImages.add(img);
                            }
                        }

                        if (lenTemp == 1) {
                            carouselView.setIndicatorVisibility(View.GONE);
                        } else {
                            carouselView.setIndicatorVisibility(View.VISIBLE);
                        }
                    }


                    // With IMAGE_FLAG 1 the list is still empty here; the size loop below fills it
                    // and calls setSlider again.
                    setSlider();
                    PRODUCT_NAME = jsonObject.getString("p_name");
                    PRODUCT_CODE = jsonObject.getString("p_model");
                    PRODUCT_URL = jsonObject.optString("product_url");

                    // Replaces the argument name in the toolbar with the server's p_name.
                    TextView toolbar_title = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
                    toolbar_title.setText(PRODUCT_NAME);
                    pd_tv_name.setText(PRODUCT_NAME);

                    String url = jsonObject.getString("p_video_url");
                    // The watch-video row appears only for a non-empty URL.
                    if (!url.isEmpty()) {
                        setVideo(url);
                    }

                    // optString returns "" for a missing key, so a missing servingSize or
                    // relatedDetail hides its line.
                    String servingSize = jsonObject.optString("servingSize");
                    if (servingSize != null && !servingSize.isEmpty()) {
                        pd_tv_serving_size.setVisibility(View.VISIBLE);
                        pd_tv_serving_size.setText(servingSize);
                    } else {
                        pd_tv_serving_size.setVisibility(View.GONE);
                    }

                    String related = jsonObject.optString("relatedDetail");
                    if (related != null && !related.isEmpty()) {
                        pd_tv_related_details.setVisibility(View.VISIBLE);
                        pd_tv_related_details.setText(related);
                    } else {
                        pd_tv_related_details.setVisibility(View.GONE);
                    }

                    JSONArray arrayPItems = jsonObject.getJSONArray("p_items");

                    // The heading becomes "Select Your Wrapping" only when the first item's
                    // options_id is "7"; otherwise the layout's heading stays.
                    if (arrayPItems.length() >= 1) {
                        JSONObject temp = arrayPItems.getJSONObject(0);
                        if (temp.getString("options_id").equals("7")) {
                            title_sizes.setText("Select Your Wrapping");
                        }
                    }


                    // Builds one ProductSizeModel per item. The price is first set from item 0 and
                    // then overwritten by the item at SELECTED_SIZE_INDEX: with three items and
                    // index 2, item 2's vase_price is shown. With an index outside the list, item
                    // 0's price stays and no model is marked selected.
                    for (int i = 0; i < arrayPItems.length(); i++) {
                        JSONObject jsonTemp = arrayPItems.getJSONObject(i);
                        boolean isSiz = false;

                        if (i == 0) {
                            pd_tv_price.setText(jsonTemp.getString("vase_price"));
                            pd_tv_vat_desc.setText(jsonObject.optString("price_include_vat_label"));
                        }

                        if (SELECTED_SIZE_INDEX == i) {
                            isSiz = true;
                            pd_tv_price.setText(jsonTemp.getString("vase_price"));
                            pd_tv_vat_desc.setText(jsonObject.optString("price_include_vat_label"));
                        }

                        ProductSizeModel productSizeModel;

                        // Items with their own gallery get the ProductSizeModel form that holds
                        // image URLs, which actionPerformed later loads into the carousel; items
                        // without one use the form with no URL list.
                        if (jsonTemp.optJSONArray("p_gallery_images") != null) {
                            //Take Image Array from current select products.
                            JSONArray gallery_images = jsonTemp.getJSONArray("p_gallery_images");
                            List<String> urls = new ArrayList<>();

                            // With IMAGE_FLAG 1 the selected item's gallery also fills the
                            // carousel: empty strings are skipped there but kept in urls.
                            if (IMAGE_FLAG == 1) {
                                if (SELECTED_SIZE_INDEX == i) {
                                    for (int cntImg = 0; cntImg < gallery_images.length(); cntImg++) {
                                        String img = gallery_images.getString(cntImg);
                                        if (!img.isEmpty()) {
                                            sliderImages.add(img);
                                        }
                                        urls.add(img);
                                    }

                                    if (gallery_images.length() == 1) {
                                        carouselView.setIndicatorVisibility(View.GONE);
                                    } else {
                                        carouselView.setIndicatorVisibility(View.VISIBLE);
                                    }
                                    setSlider();
                                } else {
                                    for (int cntImg = 0; cntImg < gallery_images.length(); cntImg++) {
                                        urls.add(gallery_images.getString(cntImg));
                                    }
                                }
                            } else {
                                for (int cntImg = 0; cntImg < gallery_images.length(); cntImg++) {
                                    urls.add(gallery_images.getString(cntImg));
                                }
                            }

                            // product_new_id is parsed to an int, so a non-numeric value throws
                            // and ends the update.
                            productSizeModel = new ProductSizeModel(jsonTemp.optString("options_id"),
                                    jsonTemp.optString("options_value_id"),
                                    jsonTemp.getString("vase_name"),
                                    jsonTemp.getString("vase_price"),
                                    jsonTemp.getString("stems"),
                                    Integer.parseInt(jsonTemp.getString("product_new_id")),
                                    urls,
                                    isSiz,
                                    "",
                                    ""
                            );

                        } else {
                            productSizeModel = new ProductSizeModel(jsonTemp.optString("options_id"),
                                    jsonTemp.optString("options_value_id"),
                                    jsonTemp.getString("vase_name"),
                                    jsonTemp.getString("vase_price"),
                                    jsonTemp.getString("stems"),
                                    Integer.parseInt(jsonTemp.getString("product_new_id")),
                                    isSiz,
                                    "",
                                    ""
                            );
                        }


                        sizeList.add(productSizeModel);
                    }

                    Log.d("__DATA__", "Size : " + sizeList.size());
                    // A three-column grid. The adapter gets this fragment as its
                    // ProductSizeCommunicator and reports taps through actionPerformed with type
                    // 0.
                    recyclerView_box.setHasFixedSize(true);
                    recyclerView_box.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    adapterProductSize = new ProductSizeAdapter(getActivity(), sizeList, ProductDetailFragment.this);
                    recyclerView_box.setAdapter(adapterProductSize);

                    //VAS
                    JSONArray arrayPVas = jsonObject.getJSONArray("p_vases");
                    if (arrayPVas.length() == 0) {
                        layout_vas.setVisibility(View.GONE);
                    } else {
                        layout_vas.setVisibility(View.VISIBLE);
                    }

                    for (int pVas = 0; pVas < arrayPVas.length(); pVas++) {
                        JSONObject jsonVas = arrayPVas.getJSONObject(pVas);
                        // The first vase starts selected.
                        boolean isSiz = pVas == 0;

                        vasList.add(new VaseModel(jsonVas.getString("options_id"),
                                jsonVas.getString("options_value_id"),
                                jsonVas.getString("vase_name"),
                                jsonVas.getString("vase_imgurl"),
                                jsonVas.getString("vase_price"),
                                isSiz));
                    }

                    recyclerView_box_vas.setHasFixedSize(true);
                    recyclerView_box_vas.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    // The vase adapter reports taps through actionPerformed with type 1.
                    adapterProductVAS = new ProductVASAdapter(getActivity(), vasList, ProductDetailFragment.this);
                    recyclerView_box_vas.setAdapter(adapterProductVAS);

                    pd_ai_tv_sub_policy.setText(Html.fromHtml(getResources().getString(R.string.pd_sub_policy)));

                    // pd_ship is the shipping text unless the product-id block below replaces it.
                    String productInfo = getResources().getString(R.string.pd_ship);
                    JSONArray array_flavor = jsonObject.getJSONArray("theme_flavors");

                    // A non-empty theme_flavors array is what marks the product as a theme cake;
                    // this decides the flavor row and the add-to-cart branch.
                    if (array_flavor.length() == 0) {
                        IS_THEME_CAKE = 0;
                    } else {
                        IS_THEME_CAKE = 1;
                    }

                    // For any product id outside this check, the shipping text stays pd_ship. For
                    // the ids listed here the inner condition also holds, so the pd_ship_message
                    // text always comes first, a blank line before the product's own text.
                    if (ID == 38768 || ID == 38897 || ID == 38898) {
                        productInfo = getResources().getString(R.string.pd_ship_message_1);
                        if (ID == 38649 || ID == 38650 || ID == 38651
                                || ID == 38768 || ID == 38769 || ID == 38898
                                || ID == 38897 || IS_THEME_CAKE == 1
                                ) {
                            String messageInfo = getResources().getString(R.string.pd_ship_message);
                            if (productInfo.length() > 0) {
                                productInfo = messageInfo + "\n\n" + productInfo;
                            } else {
                                productInfo = messageInfo;
                            }
                        } else {
                            String messageInfo = getResources().getString(R.string.pd_ship);
                            if (productInfo.length() > 0) {
                                productInfo = messageInfo + "\n\n" + productInfo;
                            }
                        }
                    }

                    // Set on every reply, so a re-fetch always rewrites the shipping text.
                    pd_ai_tv_ship_info.setText(productInfo);

                    // The first flavor is preselected, so SELECTED_FLAVOR_ID is non-zero unless
                    // that flavor's id is 0. The details text uses the chocolate template with ID
                    // as its format argument, whatever the first flavor's name is.
                    if (array_flavor.length() > 0) {
                        for (int i = 0; i < array_flavor.length(); i++) {
                            JSONObject tempFlavor = array_flavor.getJSONObject(i);
                            flavor_list.add(tempFlavor.getString("name"));
                            flavor_id.add(Integer.parseInt(tempFlavor.getString("id")));
                        }

                        SELECTED_FLAVOR_ID = flavor_id.get(0);
                        pd_tv_flavor_name.setText(flavor_list.get(0));

                        // API 24 and up use the fromHtml overload with FROM_HTML_MODE_LEGACY;
                        // older versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, ID + ""), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, ID + "")));
                        }
                    } else {
                        // The description follows the product code. Literal backslash-t sequences
                        // (two characters) are turned into spaces before the HTML is parsed.
                        String pinfoTemp = "Product Code: " + PRODUCT_CODE + "<br /><br />" + jsonObject.getString("p_desc").replace("\\t", " ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pd_ai_tv_product_details.setText(Html.fromHtml(pinfoTemp, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            pd_ai_tv_product_details.setText(Html.fromHtml(pinfoTemp));
                        }
                    }

                    if (IS_THEME_CAKE == 1) {
                        pd_ll_product_options_2.setVisibility(View.VISIBLE);
                    } else {
                        pd_ll_product_options_2.setVisibility(View.GONE);
                    }

                    // Only ever made visible here, never hidden.
                    if (arrayPItems.length() != 0) {
                        pd_ll_product_options_1.setVisibility(View.VISIBLE);
                    }

                    // When there is only one size there is nothing to choose, so the heading and
                    // the grid are hidden.
                    if (sizeList.size() == 1) {
                        title_sizes.setVisibility(View.GONE);
                        recyclerView_box.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The row opens VideoViewDialog and passes the URL as the "url" extra.
     */
    public void setVideo(final String url) {
        pd_watch_video.setVisibility(View.VISIBLE);
        pd_watch_video.setOnClickListener(v -> getActivity().startActivity(new Intent(getActivity(), VideoViewDialog.class).putExtra("url", url)));
    }

    /**
     * objects holds [type, item count, chosen index, adapter], where type 0 means sizes and type 1
     * means vases. Values are parsed through string concatenation, so Integer or String both work.
     * For {0, 3, 1, adapter}, items 0 and 2 are deselected, item 1 is selected and its price is
     * shown.
     */
    @Override
    public void actionPerformed(Object... objects) {
        if (Integer.parseInt("" + (objects[0])) == 0) {
            int size = Integer.parseInt("" + objects[1]);
            int init = Integer.parseInt("" + objects[2]);

            ProductSizeAdapter adapterSize = (ProductSizeAdapter) objects[3];
            for (int s = 0; s < size; s++) {
                ProductSizeModel productSizeModel = adapterSize.getItem(s);
                if (init == s) {
                    productSizeModel.setSelected(true);
                    pd_tv_price.setText(productSizeModel.getPrice());
                } else {
                    productSizeModel.setSelected(false);
                }
            }

            ProductSizeModel productSizeModel = adapterSize.getItem(init);
            Log.d("__DATA__", "IsImages : " + productSizeModel.isImageList());
            Log.d("__DATA__", "Size : " + productSizeModel.getImageUrls().size());
            // The carousel is switched only when the chosen size has its own image list; setSlider
            // still runs and rebuilds pages from the current list.
            if (productSizeModel.isImageList()) {
                List<String> temp = productSizeModel.getImageUrls();

                sliderImages.clear();
                for (int i = 0; i < temp.size(); i++) {
                    sliderImages.add(temp.get(i));
                }

                if (temp.size() == 1) {
                    carouselView.setIndicatorVisibility(View.GONE);
                } else {
                    carouselView.setIndicatorVisibility(View.VISIBLE);
                }
            }
            setSlider();
            adapterSize.notifyDataSetChanged();

        } else if (Integer.parseInt("" + objects[0]) == 1) {
            int size = Integer.parseInt("" + objects[1]);
            int init = Integer.parseInt("" + objects[2]);

            ProductVASAdapter adapterVAS = (ProductVASAdapter) objects[3];
            for (int s = 0; s < size; s++) {
                VaseModel vaseModel = adapterVAS.getItem(s);
                if (init == s) {
                    vaseModel.setSelected(true);
                } else {
                    vaseModel.setSelected(false);
                }
            }

            // A vase tap changes only the selected flags; price and images stay as they were.
            adapterVAS.notifyDataSetChanged();
        }

        try {
            Runtime.getRuntime().gc();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /***
     * @name bottomSheetDatePicker
     * @description Named params DATE PICKER
     */
    public void bottomSheetDatePicker() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Button btnOK = view.findViewById(R.id.date_selector);


        List<CustomDatePickerModal> MOD_LIST = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        int YEAR_CUR = cal.get(Calendar.YEAR);
        int MONTH = cal.get(Calendar.MONTH);
        // Calendar months are 0-based, so MONTH is 0..11 and MONTH_CUR is 1..12.
        int MONTH_CUR = MONTH + 1;
        int DATE_CUR = cal.get(Calendar.DATE);
        int YEAR_SELECTED = YEAR_CUR, SELECTED_MONTH = MONTH_CUR;

        try {
            // The label is split as year-month-day. If any part fails to parse, the catch goes
            // back to the current year and month.
            String tempDate[] = tv_date.getText().toString().split("-");
            YEAR_SELECTED = Integer.parseInt(tempDate[0]);
            SELECTED_MONTH = Integer.parseInt(tempDate[1]);
            DATE_CUR = Integer.parseInt(tempDate[2]);
        } catch (Exception e) {
            e.printStackTrace();
            YEAR_SELECTED = YEAR_CUR;
            SELECTED_MONTH = MONTH_CUR;
        }

        String dateToday = tv_date.getText().toString();
        // A row's position is (year - 2017) * 12 + month.
        int position = 0, selected = 0;

        // Positions point one month ahead; the scroll below steps back by one.
        for (int year = 2017; year <= 2050; year++) {
            for (int month = 0; month <= 11; month++) {
                Log.d("__DATA__", "MONTH : SELECTED" + SELECTED_MONTH + "-" + YEAR_SELECTED + " >>  MONTH : " + MONTH_CUR + "-" + YEAR_CUR + " >>  MM : " + month + "-" + year);
                // For the current month of March 2024 (MONTH 2, MONTH_CUR 3), March's position is
                // 86, so this sets 87; on the April row (position 87) the next check sets 87
                // again. The scroll then goes to 86, which is March. In December the next check
                // never matches, because the loop stops at month 11.
                if (MONTH == month && year == YEAR_CUR) {
                    selected = position;
                    selected = selected + 1;
                }

                if (MONTH_CUR == month && year == YEAR_CUR) {
                    selected = position;
                }

                // A month parsed from tv_date overrides the current month, but only when tv_date
                // holds text. Its 1-based month is matched to the 0-based loop index and is also set
                // one entry ahead.
                if (!dateToday.isEmpty()) {
                    // For a label of "2024-05-10", SELECTED_MONTH 5 matches loop month 4 at
                    // position 88, giving 89, and the scroll lands on 88. Years outside 2017 to
                    // 2050 never match, so the current month stays.
                    if (YEAR_SELECTED == year && SELECTED_MONTH == month + 1) {
                        Log.d("__DATA__", "INSIDE SELECTED : " + position);
                        selected = position + 1;
                    }
                }

                // Each row gets its day count and the label text, which the adapter receives with
                // it.
                CustomDatePickerModal mod = new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(month, year), month, year, dateToday);
                MOD_LIST.add(mod);
                position++;
            }
        }

        CustomDatePicker customDatePicker = new CustomDatePicker(getActivity(), MOD_LIST);
        recyclerView.setAdapter(customDatePicker);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        Log.d("__DATA__", "POSITION IS " + selected);
        recyclerView.scrollToPosition(selected - 1);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same date goes to the label and to Prefs (so the next open starts from it),
                // and it is sent to getProduct with isFirstTime false so the server's date popup
                // may show.
                tv_date.setText(customDatePicker.getSelectedDate());
                new Prefs(getActivity()).setDeliveryDate(customDatePicker.getSelectedDate());
                getProduct(customDatePicker.getSelectedDate(), false);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }


    /**
     * A plain-text ACTION_SEND, started without a chooser.
     */
    private void shareProduct(String txtToShare) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, txtToShare);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pd_ll_aditional_info:
                // Toggles the info section; the arrow is turned 180 degrees while the section is
                // open.
                if (pd_ai_ll_content.getVisibility() == View.VISIBLE) {
                    pd_img_arrow.setRotation(0);
                    pd_ai_ll_content.setVisibility(View.GONE);
                } else {
                    pd_img_arrow.setRotation(180);
                    pd_ai_ll_content.setVisibility(View.VISIBLE);
                    // The scroll is posted 100 ms later, after the newly shown section has been
                    // laid out, so its target height is measured.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.smoothScrollTo(0, pd_ll_layout_content.getHeight());
                        }
                    }, 100);
                }
                break;
            case R.id.pd_ll_product_options_2:
                bottomSheet();
                break;
            case R.id.tv_date:
                bottomSheetDatePicker();
                break;
            case R.id.pd_ll_add_to_cart:
                // When the reply disallowed add to cart, the popup with VEL_POP_MESSAGE shows
                // instead.
                if (!IS_ADD_TO_CART_AVAILABLE) {
                    showPopUp(VEL_POP_MESSAGE);
                } else if (adapterProductSize != null && adapterProductVAS != null) {
                    Prefs prefs = new Prefs(getActivity());
                    String customer_id = prefs.getUID();
                    String customer_type = prefs.getCustomerType();
                    // A one-element JSON array with the customer id inlined and five placeholders;
                    // each branch below replaces all five.
                    String card = "[{\"product_id\":\"{product_id}\",\"option_item_value_id\":\"{item_value_id}\",\"finshing_items_object\":\"\",\"option_item_id\":\"{item_Id}\",\"option_vase_id\":\"{option_vase_id}\",\"customer_id\":\"" + customer_id + "\",\"qty\":\"1\",\"option_vase_value_id\":\"{option_vase_value_id}\"}]";

                    String productId = "" + ID;
                    String itemValueId = "";
                    String itemId = "";

                    String vaseId = "";
                    String vaseValueId = "";

                    // For a theme cake the product id becomes ID{6}flavorId: ID 120 with flavor 9
                    // gives "120{6}9", with option_item_id "6" and empty vase fields.
                    if (IS_THEME_CAKE == 1) {
                        if (SELECTED_FLAVOR_ID == 0) {
                            CustomDialog dialog = new CustomDialog(getActivity());
                            dialog.setTitle("Petalmart");
                            dialog.setMessage("Please Select Flavor");
                            dialog.show();
                        } else {
                            itemValueId = "" + SELECTED_FLAVOR_ID;
                            productId = productId + "{" + 6 + "}" + itemValueId;
                            itemId = "6";
                            card = card.replace("{item_Id}", itemId);
                            card = card.replace("{item_value_id}", itemValueId);
                            card = card.replace("{product_id}", productId);
                            card = card.replace("{option_vase_id}", vaseId);
                            card = card.replace("{option_vase_value_id}", vaseValueId);

                            tv_date.getText().toString().trim();
                            sendData(customer_id, card, customer_type);
                        }
                    } else {
                        // Otherwise productId starts as ID and is replaced by the selected size's
                        // getSelectedVasId, followed by "{optionId}valueId" when there is an
                        // option id; a selected vase then adds "{vaseId}vaseValueId". Size vas
                        // 501, option 7 value 33 and vase 5 value 12 give "501{7}33{5}12".
                        if (adapterProductSize.getItemCount() != 0) {
                            ProductSizeModel model = adapterProductSize.getSelectedSize();
                            if (model != null) {
                                itemId = model.getOptionId();
                                itemValueId = model.getOptionValueId();

                                if (!itemId.isEmpty()) {
                                    productId = model.getSelectedVasId() + "{" + itemId + "}" + itemValueId;
                                } else {
                                    productId = model.getSelectedVasId() + "";
                                }
                            }
                        }

                        if (adapterProductVAS.getItemCount() != 0) {
                            VaseModel modelVas = adapterProductVAS.getSelectedVAS();
                            if (modelVas != null) {
                                vaseId = modelVas.getId();
                                vaseValueId = modelVas.getOptionValueId();
                                if (!vaseId.isEmpty()) {
                                    productId = productId + "{" + vaseId + "}" + vaseValueId;
                                }
                            }
                        }

                        card = card.replace("{item_Id}", itemId);
                        card = card.replace("{item_value_id}", itemValueId);
                        card = card.replace("{product_id}", productId);
                        card = card.replace("{option_vase_id}", vaseId);
                        card = card.replace("{option_vase_value_id}", vaseValueId);

                        tv_date.getText().toString().trim();
                        sendData(customer_id, card, customer_type);
                    }
                }
                break;
        }
    }

    /**
     * Posts the cart with a fixed country_id of 221 and the currency from getCurrency, not the
     * symbol that getProduct sends.
     */
    private void sendData(final String customerId, final String card, final String customer_type) {

        Map<String, String> data = new HashMap<>();
        data.put("action", Network.M_ADD_TO_CART);
        data.put("customer_id", customerId);
        data.put("cart_object", card);
        data.put("customer_type", customer_type);
        data.put("country_id", String.valueOf(221));
        data.put("cur", new Prefs(getActivity()).getCurrency());

        new Network(getActivity()).execute(data, new VResponse() {
            @Override
            public void output(String output_data) {
                Log.d("__DATA__", output_data);
                try {

                    JSONObject jsonObject = new JSONObject(output_data);
                    // Boolean.parseBoolean counts only a case-insensitive "true"; anything else
                    // means no navigation.
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));

                    if (result) {

                        jsonObject.optString("response");

                        // FinishingTouchFragment gets the same id, name, backId and flags this
                        // fragment was opened with, plus the finishing items, so it can rebuild
                        // the same back path.
                        FinishingTouchFragment finishingTouchFragment = new FinishingTouchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", ID);
                        bundle.putString("name", NAME);
                        bundle.putInt("backId", backId);
                        bundle.putBoolean("HomeFlag", homeFlag);
                        bundle.putBoolean("flag", flag);
                        bundle.putInt("flagForView", FlagForView);
                        bundle.putString("finishingTouch", JSON_ARRAY_OF_FINISHING_TOUCH);
                        finishingTouchFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).changeFragment(2100, "", finishingTouchFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows flavor_list on a WheelView in a bottom dialog. Done stores the chosen name and its id
     * from flavor_id at the same index, then swaps the details text for that flavor.
     */
    public void bottomSheet() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        // setOffset and setItems are WheelView calls; setItems receives the same flavor_list that
        // the done handler indexes.
        wheelview.setOffset(2);
        wheelview.setItems(flavor_list);
        View btnOK = view.findViewById(R.id.btn_done);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = wheelview.getSeletedIndex();
                Log.d("__DATA__", "SI : " + selectedIndex);

                // An index past the end is folded to the last item and -1 to 0 before both lists
                // are indexed.
                if (selectedIndex >= flavor_list.size()) {
                    selectedIndex = flavor_list.size() - 1;
                }

                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                String selectedFlavor = flavor_list.get(selectedIndex);
                SELECTED_FLAVOR_ID = flavor_id.get(selectedIndex);

                pd_tv_flavor_name.setText(selectedFlavor);

                int productInfo = R.string.pd_product_detail_chocolate;
                // Locale.ROOT keeps upper-casing independent of the device language, so "Red
                // Velvet" becomes "RED VELVET". Names not listed keep the chocolate text.
                switch (flavor_list.get(selectedIndex).toUpperCase(Locale.ROOT)) {
                    case "CHOCOLATE":
                        productInfo = R.string.pd_product_detail_chocolate;
                        break;
                    case "NEOPOLITAN":
                        productInfo = R.string.pd_product_detail_neopolitan;
                        break;
                    case "STRAWBERRY":
                        productInfo = R.string.pd_product_detail_strawberry;
                        break;

                    case "RED VELVET":
                        productInfo = R.string.pd_product_detail_red_velvet;
                        break;
                    case "CARROTS":
                        productInfo = R.string.pd_product_detail_carrot;
                        break;

                    case "OREO":
                        productInfo = R.string.pd_product_detail_oreo;
                        break;

                    case "COCONUT":
                        productInfo = R.string.pd_product_detail_coconut;
                        break;
                }
                // Every flavor template is formatted with ID and parsed as HTML, using the same
                // API-level split as getProduct.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(productInfo, ID + ""), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(productInfo, ID + "")));
                }
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();

    }

    /**
     * Each page is built on demand from sliderImages at its position and loaded with Glide. Either
     * listener callback hides the progress bar and returns false, so Glide still handles the
     * result itself. The page count comes from the list's current size, so this must be called
     * again whenever the list changes.
     */
    private void setSlider() {
        carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                View customView = getActivity().getLayoutInflater().inflate(R.layout.custom_slider_image_view, null);
                ImageView imageView = (ImageView) customView.findViewById(R.id.img);
                Glide.with(getActivity())
                        .load(sliderImages.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);
                return customView;
            }
        });

        carouselView.setPageCount(sliderImages.size());

    }

    private float dp2Px(float dp, Context context) {
        // Multiplies by the display density: 8 dp at density 2.0 gives 16 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale);
    }

    /*
    ..............................................
        SHARING
    ..............................................
    */
    private Bitmap image_to_share;

    /***
     * DownlaodImage AsyncTask
     */
    class DownlaodImage extends AsyncTask<String, String, String[]> {
        /**
         * Runs off the main thread: downloads strings[2] and decodes it into image_to_share, which
         * becomes null on IOException or when the data does not decode. Returns the input array so
         * onPostExecute has the title and the text.
         */
        @Override
        protected String[] doInBackground(String... strings) {
            try {
                URL url = new URL(strings[2]);
                URLConnection connection = url.openConnection();

                try (InputStream is = connection.getInputStream()) {
                    image_to_share = BitmapFactory.decodeStream(is);
                }
            } catch (IOException e) {
                e.printStackTrace();
                image_to_share = null;
            }

            return strings;
        }

        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);

            // Runs on the main thread and falls back to text-only sharing when no bitmap was
            // produced.
            if (image_to_share == null) {
                shareProduct(strings[1]);
            } else {
                shareWithImage(strings[0], strings[1]);
            }

        }
    }

    public void shareWithImage(String title, String url) {
        // Inserts the bitmap into MediaStore under the title with spaces turned into hyphens, then
        // sends the returned content URI with the text through a chooser.
        Uri charSeq1 = Uri.parse(MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image_to_share, title.replace(" ", "-"), null));
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_TEXT, url);
        i.putExtra(Intent.EXTRA_STREAM, charSeq1);
        i.setType("image/jpg");
        startActivity(Intent.createChooser(i, "Share with"));
    }

    public void onButtonPressed(Uri uri) {

    }

}
