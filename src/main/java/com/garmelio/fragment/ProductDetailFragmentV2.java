/*
 * Shows one product's detail screen inside MainActivity and turns the user's choices into an
 * add-to-cart request. onCreateView reads the navigation arguments, installs a custom toolbar,
 * binds the views and calls getProduct. The network callback of getProduct fills the shared lists
 * (slider images, sizes, vases, flavours) and the price, shipping and description views. Picks
 * made in the size and vase grids come back through actionPerformed, while the flavour wheel and
 * the delivery-date sheet update fields, and the date sheet also reloads the product. The cart
 * click reads those selections and posts them through sendData, which on success opens the
 * finishing-touch screen with the same back-navigation arguments; sharing goes through
 * prepareToShare.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.AppController;
import com.garmelio.activity.MainActivity;
import com.garmelio.activity.VideoViewDialog;
import com.garmelio.adapters.CustomDatePicker;
import com.garmelio.adapters.ProductSizeAdapter;
import com.garmelio.adapters.ProductVASAdapter;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.FilterStorage;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ProductSizeCommunicator so the size and vase adapters can report taps to
 * actionPerformed, and View.OnClickListener so one switch in onClick serves the date, flavour,
 * info and cart views.
 */
public class ProductDetailFragmentV2 extends Fragment implements ProductSizeCommunicator, View.OnClickListener {

    /**
     * Image slider whose pages are built lazily from sliderImages by the listener that setSlider
     * installs.
     */
    CarouselView carouselView;

    /**
     * Three-column grids for the size choices and the vase choices, each backed by sizeList or
     * vasList through a freshly created adapter on every product load.
     */
    RecyclerView recyclerView_box, recyclerView_box_vas;

    ProductSizeAdapter adapterProductSize;
    ProductVASAdapter adapterProductVAS;

    TextView pd_tv_name, pd_tv_price, pd_tv_vat_desc, title_sizes;

    LinearLayout pd_ll_aditional_info, pd_ll_product_options_1, pd_ll_product_options_2, pd_ll_layout_content;

    ImageView pd_img_arrow;

    LinearLayout pd_ai_ll_prod_info, pd_ai_ll_ship_info, pd_ai_ll_sub_policy, pd_ai_ll_content;

    TextView pd_ai_tv_product_details, pd_ai_tv_ship_info, pd_ai_tv_sub_policy,pd_tv_flavor_name, pd_tv_serving_size;

    NestedScrollView scrollview;

    ProgressBar progress;

    LinearLayout linear_layout_bottom, pd_watch_video, pd_ll_add_to_cart;

    /**
     * Product id: sent as pid in the detail request and the share link, used as the base of the
     * cart product_id, and passed as the format argument of the flavour description strings.
     */
    int ID = 0;
    /**
     * Category to return to, handed to FragmentProductV2, FinishingTouchFragment and the share
     * link's cid; it reads -1 when the argument is absent and stays 0 when the arguments cannot be
     * read.
     */
    int backId = 0;
    /**
     * Passed through unchanged to the back target and the finishing-touch screen.
     */
    int FlagForView = 0;
    /**
     * Taken from gallery_flag. With 0 the slider uses the product-wide p_image_gallery, and with 1
     * it uses the p_gallery_images of the size at selectedSizeIndex.
     */
    int IMAGE_FLAG = 0;
    /**
     * Set to 1 when theme_flavors is non-empty. This switches the cart payload to the flavour form
     * and shows the flavour picker row.
     */
    int IS_THEME_CAKE = 0;
    /**
     * Id of the chosen flavour, taken from flavor_id. It stays 0 until a product with flavours
     * loads, and a themed product is not sent to the cart while it is 0.
     */
    int SELECTED_FLAVOR_ID = 0;

    /**
     * Filled from p_name, p_model and product_url in the product response, and read by the share
     * message, the share link and the description header.
     */
    private String PRODUCT_URL = "", PRODUCT_NAME = "", PRODUCT_CODE = "";
    boolean homeFlag = false;
    /**
     * When true, handleBack returns to VideosFragment rather than to a product list.
     */
    boolean flag = false;
    /**
     * The finishing_items array kept as text and handed unchanged to FinishingTouchFragment after
     * a successful add to cart.
     */
    String JSON_ARRAY_OF_FINISHING_TOUCH = "";
    String NAME = "";
    /**
     * Backing lists for the two adapters. They are cleared at the start of every product response,
     * so a reload after a date change replaces the entries and does not append duplicates.
     */
    List<ProductSizeModel> sizeList = new ArrayList<>();
    List<VaseModel> vasList = new ArrayList<>();

    /**
     * Parallel to flavor_list: index i of both lists describes one flavour, so they are filled
     * together in getProduct and read with the same index in bottomSheet.
     */
    List<Integer> flavor_id = new ArrayList<>();
    final List<String> flavor_list = new ArrayList<>();

    TextView pd_tv_related_details;
    LinearLayout layout_vas;
    Toolbar mainToolbar;
    private TextView ps_tv_price_strike;

    /**
     * URLs the carousel shows. setSlider's view listener reads this list by position when pages
     * are built, so it must hold the current images before setSlider runs.
     */
    List<String> sliderImages = new ArrayList<>();

    private TextView tv_date;

    private LinearLayout ll_tabby;

    /**
     * When true, handleBack opens AlgoleaSearchFragment rather than the product list.
     */
    private boolean back_to_search = false;

    /**
     * Text and target category of the server popup. The message is shown when the response asks
     * for it and again when add to cart is blocked; confirming opens FragmentProductFromPopup for
     * VEL_POP_CAT_ID.
     */
    private String VEL_POP_MESSAGE = "";
    /**
     * Defaults to true, so before the first response arrives the cart click is not stopped by this
     * check.
     */
    private boolean IS_ADD_TO_CART_AVAILABLE = true;
    private int VEL_POP_CAT_ID = 0;

    /**
     * Latest vertical scroll offset, written by the scroll listener.
     */
    private int SCROLL_POSITION = 0;
    private TextView tv_p_require_time;
    private LinearLayout ll_p_require_time;
    private TextView pd_tv_discount;

    /**
     * Full height in pixels of the urgent-delivery strip. urgent_delivery_progress holds the
     * strip's current height and is applied to the layout only while it is within 0 and this
     * value.
     */
    int MAX_HEIGHT_URGENT_DELIVERY = 0;
    int urgent_delivery_progress = 0;

    private LinearLayout ll_top_urgent_delivery;
    private TextView tv_urgent_delivery;

    public ProductDetailFragmentV2() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with no arguments. onCreateView reads id, backId, name, HomeFlag, flag,
     * flagForView and back_to_search from getArguments(); without a Bundle those reads throw, the
     * error is caught, and ID stays 0.
     */
    public static ProductDetailFragmentV2 newInstance() {
        ProductDetailFragmentV2 fragment = new ProductDetailFragmentV2();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_detail_v2, container, false);

        // 26dp in pixels depends on screen density; at density 2.0 it is 52px. The strip starts
        // fully open.
        MAX_HEIGHT_URGENT_DELIVERY = AppController.dpToPx(getActivity(), 26);
        urgent_delivery_progress = MAX_HEIGHT_URGENT_DELIVERY;

        // If any read fails, for example because getArguments() returned null, the reads after it
        // in this block are skipped and those fields keep their defaults.
        try {
            ID = getArguments().getInt("id");
            backId = getArguments().getInt("backId", -1);
            NAME = getArguments().getString("name", "");
            homeFlag = getArguments().getBoolean("HomeFlag", false);
            flag = getArguments().getBoolean("flag", false);
            FlagForView = getArguments().getInt("flagForView", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read in its own try so that it does not depend on the block above succeeding.
        try {
            back_to_search = getArguments().getBoolean("back_to_search", false);
        } catch (Exception ignored) {
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details_v2, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // The toolbar views can only be reached through this callback, so the
                // urgent-delivery strip and its text are stored in fields here for the scroll
                // listener and blinkTextView.
                mainToolbar = toolbar;

                ll_top_urgent_delivery = toolbar.findViewById(R.id.ll_top_urgent_delivery);

                tv_urgent_delivery = toolbar.findViewById(R.id.tv_urgent_delivery);

                // The back arrow and the logo both run handleBack, so either one returns to the
                // screen that opened this product.
                toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });

                toolbar.findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });
                toolbar.findViewById(R.id.header_img_call).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).call_us();
                    }
                });
                toolbar.findViewById(R.id.header_img_whatsapp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the WhatsApp send URL with the phone number from resources. Any
                        // failure, such as no app able to handle ACTION_VIEW, is caught and only
                        // logged.
                        try {
                            String whatsappUrl = "https://api.whatsapp.com/send?phone=" + getString(R.string.whatsapp_phone);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(whatsappUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                toolbar.findViewById(R.id.header_img_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved filters are cleared before switching to the cart.
                        new FilterStorage(Objects.requireNonNull(getActivity())).removeAll();
                        ((MainActivity) getActivity()).changeFragment(100, new CartFragment());
                    }
                });
            }
        });

        // tv_urgent_delivery is assigned only inside the toolbar callback above, so this call
        // relies on that callback having run by this point.
        AppController.blinkTextView(getActivity(), tv_urgent_delivery);

        // Views must be bound before stopCarousel and before getProduct's response touches them.
        findViewById(rootView);
        // Turns off automatic paging, so the slider moves only when the user swipes.
        carouselView.stopCarousel();

        // The delivery date saved by the date picker is reused: it is shown in tv_date and sent
        // with the first request. An empty value leaves delivery_date out of the request.
        String d = new Prefs(getActivity()).getDeliveryDate();
        if (!d.isEmpty()) {
            tv_date.setText(d);
        }

        // Passing isFirstTime as true keeps the is_show_popup dialog from appearing on the initial
        // load.
        getProduct(d, true);

        pd_ll_aditional_info.setOnClickListener(this);
        pd_ll_add_to_cart.setOnClickListener(this);
        pd_ll_product_options_2.setOnClickListener(this);
        tv_date.setOnClickListener(this);

        // Shrinks the urgent-delivery strip by 3px for each downward scroll event and grows it by
        // 3px for each upward one. With a maximum of 52, five downward events give 52 - 15 = 37,
        // and reaching the top or the bottom overrides the stepping.
        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                SCROLL_POSITION = scrollY;

                // Downward: stop early once the strip is fully collapsed; otherwise shrink it
                // without going below 0.
                if (scrollY > oldScrollY) {
                    //Scrolling down
                    if (urgent_delivery_progress == 0) {
                        return;
                    }
                    urgent_delivery_progress = Math.max(0, urgent_delivery_progress - 3);
                }

                // Upward: grow by 3 unless already at or above the maximum. A step that passes the
                // maximum is not applied to the layout, because the range check below skips it.
                if (scrollY < oldScrollY) {
                    Log.d("__DATA__", "Scrolling down");
                    if (urgent_delivery_progress >= MAX_HEIGHT_URGENT_DELIVERY) {
                        return;
                    }
                    urgent_delivery_progress = urgent_delivery_progress + 3;
                }

                // Edge positions override the stepping. The top always restores the full strip,
                // and the scroll limit (content height minus viewport height) always hides it.
                if (scrollY == 0) {
                    urgent_delivery_progress = MAX_HEIGHT_URGENT_DELIVERY;
                }

                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    urgent_delivery_progress = 0;
                }

                // Only heights within 0 and the maximum are written as layout params.
                if (urgent_delivery_progress >= 0 && urgent_delivery_progress <= MAX_HEIGHT_URGENT_DELIVERY) {
                    ll_top_urgent_delivery.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, urgent_delivery_progress));
                }
            }
        });

        return rootView;
    }

    /**
     * Bitmap written by DownlaodImage on its background thread and read on the main thread by
     * onPostExecute and shareWithImage. A null value means the download or decode gave nothing.
     */
    private Bitmap image_to_share;

    /**
     * Appends pid, cid and name query parameters to PRODUCT_URL to build the link, and puts the
     * currently shown price text in the message. It reads index 0 of sliderImages, so at least one
     * slider image is required. An empty first image shares text only; otherwise the image is
     * downloaded first.
     */
    public void prepareToShare() {
        PRODUCT_URL.split("\\?");
        String link = Uri.parse(PRODUCT_URL).buildUpon().appendQueryParameter("pid", ID + "")
                .appendQueryParameter("cid", backId + "")
                .appendQueryParameter("name", PRODUCT_NAME)
                .build().toString();
        String message = "Hey, look what I found! " + PRODUCT_NAME + " for " + pd_tv_price.getText().toString() + " on the Garmelio.ae app.\n\n" + link;

        if (sliderImages.get(0).isEmpty()) {
            shareProduct(message);
        } else {
            String URL = sliderImages.get(0);
            // The task's arguments are positional: [0] title, [1] message, [2] image URL, matching
            // how DownlaodImage reads them.
            new DownlaodImage().execute(PRODUCT_NAME, message, URL);
        }

    }

    /**
     * Chooses the return target in priority order: HomeFlag gives the activity's default back;
     * flag gives VideosFragment; back_to_search gives AlgoleaSearchFragment; otherwise
     * FragmentProductV2 opens for backId and FlagForView. Any exception falls back to the default
     * back.
     */
    public void handleBack() {
        try {
            if (homeFlag) {
                ((MainActivity) getActivity()).backTO(getActivity());
            } else {
                Fragment fragment = null;
                Log.e("__DATA__", "" + flag);
                if (flag) {
                    fragment = new VideosFragment();
                } else {

                    if (back_to_search) {
                        fragment = new AlgoleaSearchFragment();
                    } else {
                        fragment = new FragmentProductV2();
                        Bundle b = new Bundle();
                        b.putInt("id", backId);
                        b.putInt("flagForView", FlagForView);
                        Log.e("__DATA__", "" + backId);
                        fragment.setArguments(b);
                    }
                }
                // The product list opens as a new fragment after its tag is updated, while the
                // other targets go through backTO together with the fragment.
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

    /**
     * Handles any request code. When the first result is granted the share runs; otherwise a toast
     * says storage permission is needed. An empty result array, as when the request is cancelled,
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            prepareToShare();
        } else {

            Toast.makeText(getActivity().getApplicationContext(), "Storage Permission required for share product.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Binds every content view from the inflated layout; the toolbar views are bound separately in
     * the toolbar callback. All other methods assume these fields are set, which is why this runs
     * early in onCreateView.
     */
    private void findViewById(View v) {
        carouselView = v.findViewById(R.id.carouselView);

        pd_watch_video = v.findViewById(R.id.pd_watch_video);
        recyclerView_box = v.findViewById(R.id.recyclerView_box);
        recyclerView_box_vas = v.findViewById(R.id.recyclerView_box_vas);
        layout_vas = v.findViewById(R.id.layout_vas);
        pd_tv_name = v.findViewById(R.id.pd_tv_name);
        pd_tv_price = v.findViewById(R.id.pd_tv_price);
        pd_tv_vat_desc = v.findViewById(R.id.pd_tv_vat_desc);

        pd_ll_aditional_info = v.findViewById(R.id.pd_ll_aditional_info);

        pd_img_arrow = v.findViewById(R.id.pd_img_arrow);
        pd_ai_ll_prod_info = v.findViewById(R.id.pd_ai_ll_prod_info);
        pd_ai_ll_ship_info = v.findViewById(R.id.pd_ai_ll_ship_info);
        pd_ai_ll_sub_policy = v.findViewById(R.id.pd_ai_ll_sub_policy);

        pd_ai_tv_product_details = v.findViewById(R.id.pd_ai_tv_product_details);
        pd_ai_tv_ship_info = v.findViewById(R.id.pd_ai_tv_ship_info);
        pd_ai_tv_sub_policy = v.findViewById(R.id.pd_ai_tv_sub_policy);
        pd_ai_ll_content = v.findViewById(R.id.pd_ai_ll_content);

        scrollview = v.findViewById(R.id.scrollview);
        pd_ll_layout_content = v.findViewById(R.id.pd_ll_layout_content);

        pd_ll_add_to_cart = v.findViewById(R.id.pd_ll_add_to_cart);
        pd_ll_product_options_1 = v.findViewById(R.id.pd_ll_product_options_1);
        pd_ll_product_options_2 = v.findViewById(R.id.pd_ll_product_options_2);

        pd_tv_flavor_name = v.findViewById(R.id.pd_tv_flavor_name);
        pd_tv_serving_size = v.findViewById(R.id.pd_tv_serving_size);

        title_sizes = v.findViewById(R.id.title_sizes);
        progress = v.findViewById(R.id.progress);
        linear_layout_bottom = v.findViewById(R.id.linear_layout_bottom);
        pd_tv_related_details = v.findViewById(R.id.pd_tv_related_details);
        tv_date = v.findViewById(R.id.tv_date);

        ps_tv_price_strike = v.findViewById(R.id.ps_tv_price_strike);
        ll_p_require_time = v.findViewById(R.id.ll_p_require_time);
        tv_p_require_time = v.findViewById(R.id.tv_p_require_time);
        pd_tv_discount = v.findViewById(R.id.pd_tv_discount);
        ll_tabby = v.findViewById(R.id.ll_tabby);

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
        // Both calls only request a collection, and the runtime may ignore them.
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Asks the user to follow the server popup. A positive answer opens FragmentProductFromPopup
     * for VEL_POP_CAT_ID, with the flag that marks the product detail as the screen to go back to.
     */
    private void showPopUp(String msg) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "Please Click Here", "Cancel", new DialogCommunicator() {
            @Override
            public void onActionComplete(boolean result) {
                if (result) {
                    FragmentProductFromPopup f = FragmentProductFromPopup.newInstance();
                    Log.d("__TG__", "ID : " + VEL_POP_CAT_ID);
                    Bundle b = new Bundle();
                    b.putInt("id", VEL_POP_CAT_ID);
                    b.putInt("flagForView", FragmentProductFromPopup.BACK_FROM_PRODUCT_DETAIL);
                    f.setArguments(b);
                    ((MainActivity) getActivity()).changeFragment(f);
                }
            }
        });

        confirmDialog.setTitle(getString(R.string.app_name));
        confirmDialog.setMessage(msg);
        confirmDialog.show();

    }

    /**
     * Requests the product detail for ID in the saved currency, adding delivery_date only when it
     * is non-empty, and rebuilds all product state in the response callback. Everything runs
     * inside one try, so a missing or malformed required key throws and every step after that
     * point is skipped, leaving only a stack trace.
     */
    public void getProduct(String date, boolean isFirstTime) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_PRODUCT_DETAIL);
        map.put("pid", "" + ID);

        if(!date.isEmpty()) {
            map.put("delivery_date", date);
        }
        Log.d("__DATA__","ID : "+ID);
        map.put("cur", new Prefs(getActivity()).getCurrencySymbol());
        Log.d("__DATA__","CURR : "+new Prefs(getActivity()).getCurrencySymbol());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String result) {
                Log.d("__DATA__", result);
                try {
                    // Clearing first makes a reload replace the data rather than append to it.
                    // Both adapters are then recreated below from the refilled lists.
                    sliderImages.clear();
                    sliderImages.clear();
                    flavor_list.clear();
                    flavor_id.clear();
                    sizeList.clear();
                    vasList.clear();

                    JSONObject obj = new JSONObject(result);

                    // getString and getBoolean throw when their key is absent, so these four keys
                    // must be present for the rest of the screen to load.
                    VEL_POP_MESSAGE = obj.getString("valentine_popup_text");
                    IS_ADD_TO_CART_AVAILABLE = obj.getBoolean("is_add_to_cart_allowed");

                    boolean tabby_status = obj.getBoolean("tabby_status");
                    String tabby_popup = obj.getString("tabby_popup");

                    // When tabby_status is true, tapping the tabby row opens a transparent dialog
                    // showing the tabby_popup image, and tapping the image closes it.
                    if(tabby_status) {
                        ll_tabby.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.row_order_now_dialog);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                ImageView img_order_now = dialog.findViewById(R.id.img_order_now);
                                Glide.with(getActivity()).load(tabby_popup).into(img_order_now);

                                img_order_now.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();


                            }
                        });
                    }

                    // optInt returns 0 when valentine_popup_cid is missing, so a missing key does
                    // not reach the catch.
                    try {
                        VEL_POP_CAT_ID = obj.optInt("valentine_popup_cid");
                        Log.d("__TG__","POP ID : "+VEL_POP_CAT_ID);
                    } catch (Exception e) {
                    }

                    // Shown only after a date change (isFirstTime false) with a non-empty date,
                    // and only when the response sets is_show_popup. Errors here are swallowed so
                    // they cannot stop the rest of the load.
                    try {
                        if (!isFirstTime && !date.isEmpty()) {
                            if (obj.getBoolean("is_show_popup")) {
                                CustomDialog customDialog = new CustomDialog(getActivity());
                                customDialog.setTitle(getResources().getString(R.string.app_name));
                                customDialog.setMessage(obj.getString("popup_text"));
                                customDialog.show();
                            }
                        }

                    } catch (Exception e) {
                    }

                    if (obj.getBoolean("is_show_valentine_popup")) {
                        showPopUp(VEL_POP_MESSAGE);
                    }

                    // Kept for FinishingTouchFragment, which receives it after a successful add to
                    // cart.
                    JSON_ARRAY_OF_FINISHING_TOUCH = obj.getJSONArray("finishing_items").toString();

                    // selectedSizeIndex decides which size supplies the slider images when
                    // gallery_flag is 1. Both values arrive as strings and must parse as integers.
                    int selectedSizeIndex = Integer.parseInt(obj.getString("selectedSizeIndex"));
                    IMAGE_FLAG = Integer.parseInt(obj.getString("gallery_flag"));

                    // Product-wide gallery: empty URLs are skipped. The dots are hidden when the
                    // array has exactly one entry, counting empty entries.
                    if (IMAGE_FLAG == 0) {
                        JSONArray gallery_images = obj.getJSONArray("p_image_gallery");
                        int SIZE = gallery_images.length();
                        for (int i = 0; i < SIZE; i++) {
                            String gg = gallery_images.getString(i);
                            if (!gg.isEmpty()) {
                                sliderImages.add(gg);
                            }
                        }

                        if(SIZE==1) {
                            carouselView.setIndicatorVisibility(View.GONE);
                        } else {
                            carouselView.setIndicatorVisibility(View.VISIBLE);
                        }
                    }

                    // The slider is built now; in gallery_flag 1 mode it is built again once the
                    // chosen size adds its images inside the loop below.
                    setSlider();

                    PRODUCT_NAME = obj.getString("p_name");
                    PRODUCT_CODE = obj.getString("p_model");
                    // optString returns an empty string when product_url is absent, so sharing
                    // then builds its link from an empty base.
                    PRODUCT_URL = obj.optString("product_url");

                    pd_tv_name.setText(PRODUCT_NAME);

                    // A non-empty video URL shows the watch-video row; an empty one leaves the row
                    // as the layout defines it.
                    String p_video_url = obj.getString("p_video_url");
                    if (!p_video_url.isEmpty()) {
                        setVideo(p_video_url);
                    }

                    // An absent or empty serving size hides the row; related details below follow
                    // the same rule.
                    String servingSize = obj.optString("servingSize");
                    if(servingSize!=null && !servingSize.isEmpty()) {
                        pd_tv_serving_size.setVisibility(View.VISIBLE);
                        pd_tv_serving_size.setText(servingSize);
                    } else {
                        pd_tv_serving_size.setVisibility(View.GONE);
                    }

                    String relatedDetail = obj.optString("relatedDetail");
                    if(relatedDetail!=null && !relatedDetail.isEmpty()) {
                        pd_tv_related_details.setVisibility(View.VISIBLE);
                        pd_tv_related_details.setText(relatedDetail);
                    } else {
                        pd_tv_related_details.setVisibility(View.GONE);
                    }

                    JSONArray p_items = obj.getJSONArray("p_items");
                    if (p_items.length() >= 1) {
                        JSONObject _json = p_items.getJSONObject(0);
                        // When the first item's options_id is "7", the size section title changes
                        // to the wrapping label.
                        if (_json.getString("options_id").equals("7")) {
                            title_sizes.setText("Select Your Wrapping");
                        }
                    }

                    // Each p_items entry becomes a ProductSizeModel. The first entry's price is
                    // shown by default, and an entry whose p_selected is 1 replaces it with its
                    // own price, strike price, discount and p_time.
                    for (int i = 0; i < p_items.length(); i++) {
                        JSONObject json = p_items.getJSONObject(i);
                        boolean p_select = false;

                        if (i == 0) {
                            pd_tv_price.setText(json.getString("vase_price"));
                            pd_tv_vat_desc.setText(obj.optString("price_include_vat_label"));
                        }

                        if (json.has("p_selected")) {
                            int istrue = Integer.parseInt(json.getString("p_selected"));
                            if (istrue == 1) {
                                p_select = true;
                                pd_tv_price.setText(json.getString("vase_price"));
                                pd_tv_vat_desc.setText(obj.optString("price_include_vat_label"));

                                String strike = json.optString("p_strike");
                                if (!strike.isEmpty()) {
                                    
                                    ps_tv_price_strike.setText(strike);
                                    ps_tv_price_strike.setVisibility(View.VISIBLE);
                                    pd_tv_discount.setVisibility(View.VISIBLE);

                                    ps_tv_price_strike.setPaintFlags(ps_tv_price_strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    // Both price texts are split on whitespace and the second
                                    // token is parsed, so a form like "X 150" is expected. With
                                    // 150 and a strike of 200: 100 × 150 / 200 = 75 and 100 - 75 =
                                    // 25, shown as "Save 25%". The int cast drops any fraction, so
                                    // 33.33 shows as 33.
                                    String[] a = json.getString("vase_price").split("\\s+");
                                    String[] b = json.getString("p_strike").split("\\s+");

                                    float price = Float.parseFloat(a[1]);
                                    float purePrice = 100 * price;
                                    float oldPrice = Float.parseFloat(b[1]);
                                    int discount = (int) (100 - (purePrice / oldPrice));
                                    pd_tv_discount.setText("Save " + discount + "%");
                                } else {
                                    ps_tv_price_strike.setVisibility(View.GONE);
                                    pd_tv_discount.setVisibility(View.GONE);
                                }

                                // The lead-time row appears only for a selected item that has a
                                // non-empty p_time.
                                String pTime = json.optString("p_time");
                                if(pTime.isEmpty()) {
                                    ll_p_require_time.setVisibility(View.GONE);
                                } else {
                                    ll_p_require_time.setVisibility(View.VISIBLE);
                                    tv_p_require_time.setText(pTime);
                                }
                            }
                        }

                        // Items that carry a p_gallery_images array keep all their URLs in the
                        // model for use when that size is picked later. In gallery_flag 1 mode,
                        // the item at selectedSizeIndex also fills the slider now, skipping empty
                        // URLs there while still keeping them in the model's list.
                        ProductSizeModel m = null;
                        if (json.optJSONArray("p_gallery_images") != null) {
                            JSONArray p_gallery_images = json.getJSONArray("p_gallery_images");
                            List<String> urls = new ArrayList<>();

                            if (IMAGE_FLAG == 1) {
                                if (selectedSizeIndex == i) {
                                    for (int index = 0; index < p_gallery_images.length(); index++) {
                                        String gg = p_gallery_images.getString(index);
                                        if (!gg.isEmpty()) {
                                            sliderImages.add(gg);
                                        }
                                        urls.add(gg);
                                    }

                                    if(p_gallery_images.length()==1) {
                                        carouselView.setIndicatorVisibility(View.GONE);
                                    } else {
                                        carouselView.setIndicatorVisibility(View.VISIBLE);
                                    }

                                    setSlider();
                                } else {
                                    for (int index = 0; index < p_gallery_images.length(); index++) {
                                        String gg = p_gallery_images.getString(index);
                                        urls.add(gg);
                                    }
                                }
                            } else {
                                for (int index = 0; index < p_gallery_images.length(); index++) {
                                    String gg = p_gallery_images.getString(index);
                                    urls.add(gg);
                                }
                            }


                            // product_new_id is parsed as an int, so a non-numeric value throws
                            // and ends the load at this item.
                            m = new ProductSizeModel(json.optString("options_id"),
                                    json.optString("options_value_id"), json.getString("vase_name"),
                                    json.getString("vase_price"), json.getString("stems"),
                                    Integer.parseInt(json.getString("product_new_id")), urls, p_select, json.optString("p_strike"), json.optString("p_time"));
                        } else {
                            m = new ProductSizeModel(json.optString("options_id"),
                                    json.optString("options_value_id"), json.getString("vase_name"),
                                    json.getString("vase_price"), json.getString("stems"),
                                    Integer.parseInt(json.getString("product_new_id")), p_select, json.optString("p_strike"), json.optString("p_time"));
                        }
                        sizeList.add(m);
                    }

                    Log.d("__DATA__", "Size : " + sizeList.size());

                    // Three-column grid. The adapter receives this fragment as its communicator,
                    // so taps come back to actionPerformed with kind 0.
                    recyclerView_box.setHasFixedSize(true);
                    recyclerView_box.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    adapterProductSize = new ProductSizeAdapter(getActivity(), sizeList, ProductDetailFragmentV2.this);
                    recyclerView_box.setAdapter(adapterProductSize);

                    // The vase section is hidden when the array is empty, and in the loop below
                    // the first vase starts selected.
                    JSONArray p_vases = obj.getJSONArray("p_vases");

                    if (p_vases.length() == 0) {
                        layout_vas.setVisibility(View.GONE);
                    } else {
                        layout_vas.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < p_vases.length(); i++) {
                        JSONObject json = p_vases.getJSONObject(i);
                        boolean p_select = false;
                        if (i == 0) {
                            p_select = true;
                        }

                        VaseModel vaseModel = new VaseModel(json.getString("options_id"),
                                json.getString("options_value_id"), json.getString("vase_name"),
                                json.getString("vase_imgurl"), json.getString("vase_price"), p_select);

                        vasList.add(vaseModel);
                    }

                    recyclerView_box_vas.setHasFixedSize(true);
                    recyclerView_box_vas.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    adapterProductVAS = new ProductVASAdapter(getActivity(), vasList, ProductDetailFragmentV2.this);
                    recyclerView_box_vas.setAdapter(adapterProductVAS);

                    pd_ai_tv_sub_policy.setText(Html.fromHtml(getResources().getString(R.string.pd_sub_policy)));
                    String pd_txt_ship = getResources().getString(R.string.pd_ship);
                    // Any flavour in the response marks the product as themed, which changes the
                    // picker row, the description and the cart payload.
                    JSONArray _themes = obj.getJSONArray("theme_flavors");
                    IS_THEME_CAKE = (_themes.length() == 0 ? 0 : 1);

                    // For the three IDs in the outer check the inner check always passes. Their
                    // shipping text becomes pd_ship_message, followed by a blank line and
                    // pd_ship_message_1 when that string is non-empty. Every other product shows
                    // pd_ship.
                    if (ID == 38768 || ID == 38897 || ID == 38898) {
                        pd_txt_ship = getResources().getString(R.string.pd_ship_message_1);
                        if (ID == 38649 || ID == 38650 || ID == 38651 || ID == 38768 || ID == 38769 || ID == 38898 || ID == 38897 || IS_THEME_CAKE == 1) {
                            String pd_ship_message = getResources().getString(R.string.pd_ship_message);
                            if (pd_txt_ship.length() > 0) {
                                pd_txt_ship = pd_ship_message + "\n\n" + pd_txt_ship;
                            } else {
                                pd_txt_ship = pd_ship_message;
                            }
                        } else {
                            String pd_ship = getResources().getString(R.string.pd_ship);
                            if (pd_txt_ship.length() > 0) {
                                pd_txt_ship = pd_ship + "\n\n" + pd_txt_ship;
                            }
                        }
                    }

                    pd_ai_tv_ship_info.setText(pd_txt_ship);


                    // Names and ids are added in the same order. The first flavour becomes the
                    // default selection, and the details show the chocolate description formatted
                    // with ID.
                    if (_themes.length() > 0) {
                        for (int i = 0; i < _themes.length(); i++) {
                            JSONObject json = _themes.getJSONObject(i);
                            flavor_list.add(json.getString("name"));
                            flavor_id.add(Integer.parseInt(json.getString("id")));
                        }

                        SELECTED_FLAVOR_ID = flavor_id.get(0);
                        pd_tv_flavor_name.setText(flavor_list.get(0));


                        // API 24 and above take the HTML mode flag; older versions use the
                        // single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, "" + ID), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(R.string.pd_product_detail_chocolate, "" + ID)));
                        }

                    } else {
                        // replace("\\t", " ") replaces the literal two-character sequence
                        // backslash-t with a space; real tab characters are left as they are.
                        String desc = "Product Code: " + PRODUCT_CODE + "<br /><br />" + obj.getString("p_desc").replace("\\t", " ");
                        if (Build.VERSION.SDK_INT >= 24) {
                            pd_ai_tv_product_details.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY)
                            );
                        } else {
                            pd_ai_tv_product_details.setText(Html.fromHtml(desc));
                        }
                    }

                    // The flavour row is visible only for themed products, and tapping that row is
                    // the only route into bottomSheet.
                    if (IS_THEME_CAKE == 1)
                        pd_ll_product_options_2.setVisibility(View.VISIBLE);
                    else
                        pd_ll_product_options_2.setVisibility(View.GONE);


                    if (p_items.length() != 0) {
                        pd_ll_product_options_1.setVisibility(View.VISIBLE);
                    }

                    // With a single size there is nothing to choose, so the picker is hidden; the
                    // price views already show that size from the loop above.
                    if (sizeList.size() == 1) {
                        title_sizes.setVisibility(View.GONE);
                        recyclerView_box.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the watch-video row and opens VideoViewDialog with the URL in the "url" extra. Each
     * call sets a new listener that captures the URL of that call.
     */
    public void setVideo(String url) {
        pd_watch_video.setVisibility(View.VISIBLE);
        pd_watch_video.setOnClickListener((v) -> {
            getActivity().startActivity(new Intent(getActivity(), VideoViewDialog.class).putExtra("url", url));
        });
    }


    /**
     * Callback contract: objects[0] is the kind (0 size, 1 vase), objects[1] the item count,
     * objects[2] the tapped index and objects[3] the adapter. The numbers are read through string
     * concatenation, so either Integer or String arguments parse.
     */
    @Override
    public void actionPerformed(Object... objects) {

        if (Integer.parseInt("" + objects[0]) == 0) {

            int size = Integer.parseInt("" + objects[1]);
            int index = Integer.parseInt("" + objects[2]);
            ProductSizeAdapter _adapter = (ProductSizeAdapter) objects[3];

            // Exactly one model ends up selected, the one at the tapped index, and all the others
            // are cleared. The tapped model also drives the price, strike, discount and lead-time
            // views.
            for (int i = 0; i < size; i++) {
                ProductSizeModel m = _adapter.getItem(i);
                if (index == i) {
                    m.setSelected(true);
                    pd_tv_price.setText(m.getPrice());

                    if (!m.getStrikePrice().isEmpty()) {
                        ps_tv_price_strike.setText(m.getStrikePrice());
                        ps_tv_price_strike.setVisibility(View.VISIBLE);
                        pd_tv_discount.setVisibility(View.VISIBLE);
                        ps_tv_price_strike.setPaintFlags(ps_tv_price_strike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // Uses the same discount formula as getProduct: with "X 90" and a strike
                        // of "X 120", 100 × 90 / 120 = 75, so the label reads "Save 25%".
                        String[] a = m.getPrice().split("\\s+");
                        String[] b = m.getStrikePrice().split("\\s+");

                        float price = Float.parseFloat(a[1]);
                        float purePrice = 100 * price;
                        float oldPrice = Float.parseFloat(b[1]);
                        int discount = (int)(100-(purePrice/oldPrice));

                        pd_tv_discount.setText("Save " + discount + "%");

                    } else {
                        ps_tv_price_strike.setVisibility(View.GONE);
                        pd_tv_discount.setVisibility(View.GONE);
                    }

                    if(m.getpTime().isEmpty()) {
                        ll_p_require_time.setVisibility(View.GONE);
                    } else {
                        ll_p_require_time.setVisibility(View.VISIBLE);
                        tv_p_require_time.setText(m.getpTime());
                    }



                } else {
                    m.setSelected(false);
                }
            }

            // When the chosen size carries its own image list, the slider is replaced by that
            // list. Otherwise the current images stay and setSlider only rebuilds the pages.
            ProductSizeModel m = _adapter.getItem(index);
            Log.d("__DATA__", "IsImages : " + m.isImageList());
            Log.d("__DATA__", "Size : " + m.getImageUrls().size());
            if (m.isImageList()) {
                List<String> urls = m.getImageUrls();
                sliderImages.clear();
                for (int i = 0; i < urls.size(); i++) {
                    sliderImages.add(urls.get(i));
                }

                if(urls.size()==1) {
                    carouselView.setIndicatorVisibility(View.GONE);
                } else {
                    carouselView.setIndicatorVisibility(View.VISIBLE);
                }

            }
            setSlider();
            _adapter.notifyDataSetChanged();
        } else if (Integer.parseInt("" + objects[0]) == 1) {

            // Picking a vase hides the strike price, lead time and discount that were shown for
            // the size.
            ps_tv_price_strike.setVisibility(View.GONE);

            ll_p_require_time.setVisibility(View.GONE);

            pd_tv_discount.setVisibility(View.GONE);

            int size = Integer.parseInt("" + objects[1]);
            int index = Integer.parseInt("" + objects[2]);
            ProductVASAdapter _adapter = (ProductVASAdapter) objects[3];

            for (int i = 0; i < size; i++) {
                VaseModel m = _adapter.getItem(i);
                if (index == i) {
                    m.setSelected(true);
                } else {
                    m.setSelected(false);
                }
            }

            _adapter.notifyDataSetChanged();
        }

        try {
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a bottom dialog with one entry for each month of the years 2017 to 2050, which is 34 ×
     * 12 = 408 entries. The list scrolls to the month of the date in tv_date or, without one, to
     * the current month.
     */
    public void bottomSheetDatePicker() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);


        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Button btn_go = view.findViewById(R.id.date_selector);

        List<CustomDatePickerModal> dates = new ArrayList<>();

        int SELECTED_YEAR = 0;
        int SELECTED_MONTH = 0;
        int SELECTED_DAY = 0;

        Calendar calendar = Calendar.getInstance();
        int sYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int sMonth = currentMonth + 1;
        calendar.get(Calendar.DAY_OF_MONTH);

        // tv_date is expected to hold year-month-day separated by "-", with a 1-based month. Text
        // that does not parse falls back to the current year and month.
        try {
            String d = tv_date.getText().toString();
            String[] a = d.split("-");

            SELECTED_YEAR = Integer.parseInt(a[0]);
            SELECTED_MONTH = Integer.parseInt(a[1]);
            SELECTED_DAY = Integer.parseInt(a[2]);

        } catch (Exception exception) {
            exception.printStackTrace();
            SELECTED_YEAR = sYear;
            SELECTED_MONTH = sMonth;
        }

        // position is the index of the entry being added, equal to (year - 2017) × 12 + month, and
        // mm ends up one past the index to scroll to.
        int mm = 0;
        int position = 0;

        String previous_date = tv_date.getText().toString();

        for (int end_year = 2017; end_year <= 2050; end_year++) {

            for (int month = 0; month <= 11; month++) {

                Log.d("__DATA__","MONTH : SELECTED"+SELECTED_MONTH+"-"+SELECTED_YEAR+" >>  MONTH : "+sMonth+"-"+sYear+" >>  MM : "+month+"-"+end_year);

                // If the current month sits at index 86, mm becomes 87; the next month (sMonth is
                // the 1-based current month) then sets mm to its own index, also 87. Either way
                // the scroll lands on 86. In December sMonth is 12 and never matches.
                if (currentMonth == month && end_year == sYear) {
                    mm = position + 1;
                }
                if (sMonth == month && end_year == sYear) {
                    mm = position;
                }

                if (!previous_date.isEmpty()) {
                    // SELECTED_MONTH comes from the text and is 1-based. A stored month 5 matches
                    // index 4, mm is set one ahead, and mm - 1 then lands on index 4.
                    if(SELECTED_YEAR == end_year && SELECTED_MONTH == month + 1) {
                        Log.d("__DATA__", "INSIDE SELECTED : "+position);
                        mm = position + 1;
                    }
                }

                // The day count for each month comes from CustomDatePickerModal, and every entry
                // carries the previously chosen date so the adapter can mark it.
                int days = CustomDatePickerModal.getNumberOfDays(month, end_year);
                dates.add(new CustomDatePickerModal(days, month, end_year, previous_date));

                position = position + 1;
            }
        }

        CustomDatePicker adapter = new CustomDatePicker(getActivity(), dates);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);

        Log.d("__DATA__","POSITION IS "+mm);
        recyclerView.scrollToPosition(mm-1);

        // Shows and stores the picked date, then reloads the product for it with isFirstTime
        // false, so the server's date popup may appear.
        btn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_date.setText(adapter.getSelectedDate());

                new Prefs(getActivity()).setDeliveryDate(adapter.getSelectedDate());
                getProduct(adapter.getSelectedDate(), false);

                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Text-only share through ACTION_SEND; the system resolves which app receives it.
     */
    private void shareProduct(String link) {
        Intent myIntent = new Intent();
        myIntent.setAction(Intent.ACTION_SEND);
        myIntent.putExtra(Intent.EXTRA_TEXT, link);
        myIntent.setType("text/plain");
        startActivity(myIntent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.tv_date:
                bottomSheetDatePicker();
                break;

            case R.id.pd_ll_product_options_2:
                bottomSheet();
                break;

            // Toggles the additional-info block and rotates the arrow. After opening, it waits 100
            // ms so the newly visible content is laid out before scrolling to the height of
            // pd_ll_layout_content.
            case R.id.pd_ll_aditional_info:

                if (pd_ai_ll_content.getVisibility() == View.VISIBLE) {
                    pd_img_arrow.setRotation(0.0F);
                    pd_ai_ll_content.setVisibility(View.GONE);
                } else {
                    pd_img_arrow.setRotation(180.0F);
                    pd_ai_ll_content.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.smoothScrollTo(0, pd_ll_layout_content.getHeight());
                        }
                    }, 100);
                }
                break;
            case R.id.pd_ll_add_to_cart:

                // A server-side block shows the popup message instead of adding to the cart.
                if (!IS_ADD_TO_CART_AVAILABLE) {
                    showPopUp(VEL_POP_MESSAGE);
                    return;
                }
                // Until the product has loaded there are no size or vase choices to send.
                if (adapterProductSize == null || adapterProductVAS == null) {
                    return;
                }

                Prefs prefs = new Prefs(getActivity());

                String customerID = prefs.getUID();
                String customerType = prefs.getCustomerType();

                String productsListingOBJ = "";

                String finshing_items_optionItemId = "";
                String p_id = ID + "";
                String cp_id = "";
                String optionValueId = "";

                String vasId = "";
                String vasValueId = "";

                String option_id = "";
                String option_value_id = "";

                // Themed products send product_id as ID{6}flavourId, with option id 6 and the
                // flavour as the option value. With no flavour chosen, a dialog asks for one and
                // the send below is skipped.
                if (IS_THEME_CAKE == 1) {
                    if (SELECTED_FLAVOR_ID == 0) {
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage("Please Select Flavor");
                        customDialog.show();

                        cp_id = "";
                        vasId = "";
                        vasValueId = "";

                    } else {
                        p_id = ID + "";
                        cp_id = "";
                        vasId = "";
                        vasValueId = "";
                        String _selected_flavor_id = SELECTED_FLAVOR_ID + "";
                        p_id += "{" + 6 + "}" + _selected_flavor_id;
                        vasValueId = "";

                        finshing_items_optionItemId = "" + 6;
                        optionValueId = _selected_flavor_id;
                    }
                } else {
                    // Otherwise product_id starts from the selected size: its selected vas id,
                    // plus {option_id}option_value_id when the size has an option id. A selected
                    // vase with a non-empty id appends {vaseId}vaseValueId, so 501 with option
                    // 3/12 and vase 9/4 gives "501{3}12{9}4". With no size selected, p_id stays
                    // ID.
                    if (adapterProductSize.getItemCount() != 0) {
                        ProductSizeModel productSizeModel = adapterProductSize.getSelectedSize();
                        if (productSizeModel != null) {
                            option_id = productSizeModel.getOptionId();
                            option_value_id = productSizeModel.getOptionValueId();

                            if (!option_id.isEmpty())
                                p_id = productSizeModel.getSelectedVasId() + "{" + option_id + "}" + option_value_id;
                            else
                                p_id = "" + productSizeModel.getSelectedVasId();

                            finshing_items_optionItemId = option_id;
                            optionValueId = option_value_id;
                        }
                    }

                    if (adapterProductVAS.getItemCount() != 0) {
                        VaseModel vaseModel = adapterProductVAS.getSelectedVAS();

                        if (vaseModel != null) {
                            cp_id = vaseModel.getId();
                            vasValueId = vaseModel.getOptionValueId();
                            if (!vaseModel.getId().isEmpty()) {

                                p_id += "{" + vaseModel.getId();
                                p_id += "}" + vasValueId;
                            }
                        }
                    }
                }

                int quatity = 1;
                String finshing_items = "";

                // The cart object is a one-element JSON array built by hand. Quantity is fixed at
                // 1, and finshing_items_object is empty at this step.
                productsListingOBJ = "[{";
                productsListingOBJ += "\"product_id\":\"" + p_id + "\"" + ",";
                productsListingOBJ += "\"option_item_value_id\":" + "\"" + optionValueId + "\"" + ",";
                productsListingOBJ += "\"finshing_items_object\":" + "\"" + finshing_items + "\",";
                productsListingOBJ += "\"option_item_id\":" + "\"" + finshing_items_optionItemId + "\",";
                productsListingOBJ += "\"option_vase_id\":\"" + cp_id + "\"" + ",";
                productsListingOBJ += "\"customer_id\":" + "\"" + customerID + "\",";
                productsListingOBJ += "\"qty\":" + "\"" + quatity + "\",";
                productsListingOBJ += "\"option_vase_value_id\":" + "\"" + vasValueId + "\"";
                productsListingOBJ += "}]";

                String requiredTime = tv_date.getText().toString().trim();

                // Themed products are sent only when a flavour is set; every other product is
                // always sent.
                if (IS_THEME_CAKE == 1) {
                    if (SELECTED_FLAVOR_ID != 0) {
                        sendData(customerID, productsListingOBJ, customerType);
                    }
                } else {
                    sendData(customerID, productsListingOBJ, customerType);
                }
                break;
        }
    }

    /**
     * Posts the cart object with the customer id and type, country_id 221 and the currency from
     * Prefs. When "result" reads "true" (Boolean.parseBoolean ignores case) it opens
     * FinishingTouchFragment; any other result leaves the screen as it is.
     */
    private void sendData(String customerID, String productsListingOBJ, String customerType) {
        Map<String, String> file_maps = new HashMap<String, String>();
        file_maps.put("action", Network.M_ADD_TO_CART);
        file_maps.put("customer_id", customerID);
        file_maps.put("cart_object", productsListingOBJ);
        file_maps.put("customer_type", customerType);
        file_maps.put("country_id", String.valueOf(221));
        file_maps.put("cur", new Prefs(getActivity()).getCurrency());

        new Network(getActivity()).execute(file_maps, new VResponse() {
            @Override
            public void output(String result) {
                Log.d("__DATA__", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String output = obj.getString("result");
                    boolean bstatus = Boolean.parseBoolean(output);

                    if (bstatus) {
                        output = obj.optString("response");
                        // The finishing-touch screen gets the same navigation arguments this
                        // fragment received, so it can rebuild this screen, plus the stored
                        // finishing_items array.
                        FinishingTouchFragment finishingTouchFragment = new FinishingTouchFragment();
                        Bundle b = new Bundle();
                        b.putInt("id", ID);
                        b.putString("name", NAME);
                        b.putInt("backId", backId);
                        b.putBoolean("HomeFlag", homeFlag);
                        b.putBoolean("flag", flag);
                        b.putInt("flagForView", FlagForView);
                        b.putString("finishingTouch", JSON_ARRAY_OF_FINISHING_TOUCH);
                        finishingTouchFragment.setArguments(b);
                        ((MainActivity) getActivity()).changeFragment(2100, "", finishingTouchFragment);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the flavour wheel over flavor_list. Done maps the wheel index to a flavour name and
     * id, shows the name, and replaces the product details with that flavour's description.
     */
    public void bottomSheet() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog bottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);


        final WheelView wheelview = view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setItems(flavor_list);


        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int selectedIndex = wheelview.getSeletedIndex();

                Log.d("__DATA__","SI : "+selectedIndex);

                // The wheel index is clamped before indexing the parallel flavour lists. An index
                // past the end is read as the last and -1 as 0.
                if (selectedIndex >= flavor_list.size()) {
                    selectedIndex = flavor_list.size() - 1;
                }

                if(selectedIndex==-1){
                    selectedIndex=0;
                }

                // Both parallel lists are read with the same clamped index, so the name shown and
                // the id sent to the cart always belong to the same flavour.
                String selectedFlavor = flavor_list.get(selectedIndex);
                SELECTED_FLAVOR_ID = flavor_id.get(selectedIndex);


                pd_tv_flavor_name.setText(selectedFlavor);

                // Names are compared upper-cased with Locale.ROOT so the match does not vary with
                // the device language. Unlisted names, like CHOCOLATE, keep the chocolate
                // description.
                String type = flavor_list.get(selectedIndex).toUpperCase(Locale.ROOT);
                int resID = R.string.pd_product_detail_chocolate;

                switch (type) {
                    case "CHOCOLATE":
                        break;
                    case "OREO":
                        resID = R.string.pd_product_detail_oreo;
                        break;
                    case "NEOPOLITAN":
                        resID = R.string.pd_product_detail_neopolitan;
                        break;
                    case "RED VELVET":
                        resID = R.string.pd_product_detail_red_velvet;
                        break;
                    case "STRAWBERRY":
                        resID = R.string.pd_product_detail_strawberry;
                        break;
                    case "COCONUT":
                        resID = R.string.pd_product_detail_coconut;
                        break;
                    case "CARROTS":
                        resID = R.string.pd_product_detail_carrot;
                        break;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(resID, "" + ID), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    pd_ai_tv_product_details.setText(Html.fromHtml(getResources().getString(resID, "" + ID)));
                }

                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Installs a page factory that inflates one image view per position and loads
     * sliderImages.get(position) with Glide, then sets the page count from the list size. Pages
     * read the list lazily, so the list must not shrink below the page count before the carousel
     * builds its pages.
     */
    private void setSlider() {
        carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.custom_slider_image_view, null);

                Glide.with(getActivity())
                        .load(sliderImages.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false lets Glide carry on with its default handling of the
                            // target. The progress bar is hidden on failure and on success.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                //Stop ProgressBar
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into((ImageView) view.findViewById(R.id.img));
                return view;
            }
        });

        //set total pages in carousel
        carouselView.setPageCount(sliderImages.size());
    }


    public void onButtonPressed(Uri uri) {
    }

    /**
     * Downloads the image at params[2] off the main thread and returns the params unchanged, so
     * onPostExecute has the title [0] and message [1]. The decoded bitmap travels through
     * image_to_share; data that BitmapFactory cannot decode gives null and leads to a text-only
     * share.
     */
    class DownlaodImage extends AsyncTask<String, String, String[]> {


        @Override
        protected String[] doInBackground(String... imageURL) {
            Bitmap bitmap = null;

            try {
                URL url = new URL(imageURL[2]);
                // try-with-resources closes the connection stream even when decoding fails.
                try (InputStream in = url.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Set when the download completes. After an IOException the field is cleared.
                image_to_share = bitmap;

            } catch (IOException e) {
                image_to_share = null;
            }
            return imageURL;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Runs on the main thread after the download: without a bitmap only the text is
            // shared, otherwise the image goes with it.
            if (image_to_share == null) {
                shareProduct(result[1]);
            } else {
                shareWithImage(result[0], result[1]);
            }
        }
    }

    /**
     * Saves image_to_share into the MediaStore image collection under the title, with spaces
     * turned into hyphens. It then offers a chooser carrying the text plus the stored image's URI
     * as the stream. It needs a non-null image_to_share, which onPostExecute checks before
     * calling.
     */
    public void shareWithImage(String title, String link_text) {
        String pathofBmp = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image_to_share, title.replace(" ", "-"), null);
        Uri bmpUri = Uri.parse(pathofBmp);
        final Intent emailIntent1 = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, link_text);
        emailIntent1.putExtra(Intent.EXTRA_STREAM, bmpUri);
        emailIntent1.setType("image/jpg");
        startActivity(Intent.createChooser(emailIntent1, "Share with"));
    }


    /**
     * Pixels = dp × display density; 26dp at density 3.0 gives 78px.
     */
    private float dp2Px(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density;
    }
}
