/*
 * Hosts every screen of the app in one container view with id frame, and handles the side drawer,
 * the bottom tab bar and the swappable toolbar around it. The drawer is built in three stages:
 * three fixed entries, categories fetched from the web service, and five trailing entries. Each
 * drawer item's id is kept equal to its position in list_menu, so a tapped item can be turned back
 * into its fragment. Screen swaps are posted through a Handler and read the static CURRENT_TAG and
 * navItemIndex, which fragments also change through the public helpers. The activity also receives
 * PayPal, Google, Facebook and image-picker results, runs the final checkout and cart clearing,
 * and sends the push token and checks for a newer app version on each resume.
 */
package com.garmelio.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.FacebookSdk;
import com.garmelio.R;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogCall;
import com.garmelio.classes.FacebookLogin;
import com.garmelio.classes.FilterStorage;
import com.garmelio.classes.GooglePlusLogin;
import com.garmelio.classes.ImagePicker;
import com.garmelio.classes.MarshMallowPermission;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.fragment.AddressBookFragment;
import com.garmelio.fragment.AlgoleaSearchFragment;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.CurrencyFragment;
import com.garmelio.fragment.CustomizedCakesFragment;
import com.garmelio.fragment.FAQFragment;
import com.garmelio.fragment.FragmentProductFromPopup;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.HomeFragment;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.LoginFragment;
import com.garmelio.fragment.MoreDetailsFragment;
import com.garmelio.fragment.MyAccountFragment;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.fragment.ReviewsFragment;
import com.garmelio.fragment.SearchFragment;
import com.garmelio.fragment.VideosFragment;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.interfaces.DrawerLocker;
import com.garmelio.interfaces.FacebookLoginListener;
import com.garmelio.interfaces.GooglePlusLoginListener;
import com.garmelio.models.NavigationMenuModel;
import com.garmelio.fragment.PaymentMethodFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, DrawerLocker, GooglePlusLoginListener, FacebookLoginListener, DialogCallback {

    /**
     * Navigation position shared by every instance and by fragments. Drawer taps store a list_menu
     * index here, tab taps store 0, 100, 200, 300 or 400, and a deep link stores 1100.
     * changeToolbar installs the drawer toggle only while this is 0, and onBackPressed reloads the
     * home entry whenever it is not 0.
     */
    public static int navItemIndex = 0;
    /**
     * Tag used by the next posted add or replace. The runnables read this static field when they
     * run, not when they are posted, so a later call that changes it before the Handler runs also
     * changes the earlier transaction's tag.
     */
    public static String CURRENT_TAG = "FragmentTags";
    /**
     * Asset URI of the animated loading image, exposed for other classes; it is not read in this
     * file.
     */
    public static final String LOADER_IMAGE = "file:///android_asset/loading.gif";
    private static final String TAG = "MainActivity";
    public Toolbar toolbar;
    public Toolbar toolbar1;
    ActionBarDrawerToggle actionBarDrawerToggle;
    public android.widget.LinearLayout tab_bar_layout;
    android.widget.LinearLayout bottom_nav_ll_home, bottom_nav_ll_search, bottom_nav_ll_myaccount, bottom_nav_ll_more, bottom_nav_ll_cart_badge;
    FrameLayout bottom_nav_ll_cart, frame;
    android.widget.LinearLayout bottom_view;
    CircleImageView dh_img_profile;
    TextView bottom_nav_tv_home, bottom_nav_tv_cart, bottom_nav_tv_search, bottom_nav_tv_myaccount, bottom_nav_tv_more, bottom_nav_tv_cart_items;
    android.widget.ImageView bottom_nav_img_home, bottom_nav_img_cart, bottom_nav_img_search, bottom_nav_img_myaccount, bottom_nav_img_more;
    public GooglePlusLogin login;
    public FacebookLogin fbLogin;
    ImagePicker imagePicker;
    public DrawerLayout drawer;
    CoordinatorLayout includeLayout;
    Menu drawerMenu;
    /**
     * Lets onBackPressed fall back to the home entry before leaving the activity. It is set to
     * true here and is not reassigned in this file.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;
    private Handler mHandler;
    private NavigationView navigationView;
    private View navHeader;
    TextView dh_tv_email, dh_tv_name;
    LinearLayout dh_login_content, dh_non_login_content, flipperContent;
    MarshMallowPermission permission;

    /**
     * Each fragment's index in this list must equal the id of its drawer item, because
     * loadHomeFragment calls list_menu.get(navItemIndex) with the id of the tapped item.
     */
    List<NavigationMenuModel> list_menu = new ArrayList<>();
    Prefs prefs;
    public String bubblesJsonArray = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before findViewById() and the drawer lookups below, because
        // they search this inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Shared Prefs instance that the network callbacks later in the file use for the cart
        // count, tokens, phone numbers and checkout data.
        prefs = new Prefs(getApplicationContext());

        // Firebase is set up before sendFCMToken, at the end of onCreate, asks FirebaseMessaging
        // for a token. A failed setup is only printed, so creation still continues.
        try {
            FirebaseApp.initializeApp(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // for Bottom Nav Tab
        findViewById();
        // The two login helpers receive this activity as their listener. Their results come back
        // through googleLoginAction, facebookLoginAction and facebookLoginError.
        permission = new MarshMallowPermission(this);
        login = new GooglePlusLogin(MainActivity.this, this);
        fbLogin = new FacebookLogin(MainActivity.this, this);
        mHandler = new Handler();

        imagePicker = new ImagePicker(this);
        // The drawer must be found before setLoginInfo, loadHomeFragment and changeToolbar, which
        // all open, close or lock it.
        drawer = findViewById(R.id.drawer_layout);

        flipperContent = findViewById(R.id.layout_flipper);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);

        // The cast assumes that the NavigationView's first child is its internal menu list. Hiding
        // that list's scrollbar is the only reason for the lookup.
        NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        // for Remove Scroll View
        navMenuView.setVerticalScrollBarEnabled(false);

        // The drawer header has its own views: a back arrow, a sign-up button, and the logged-in
        // and logged-out panels that setLoginInfo switches between.
        navHeader = navigationView.getHeaderView(0);
        navHeader.findViewById(R.id.navigation_img_backarrow).setOnClickListener(this);
        navHeader.findViewById(R.id.header_btn_signup).setOnClickListener(this);
        dh_login_content = navHeader.findViewById(R.id.dh_login_content);
        dh_non_login_content = navHeader.findViewById(R.id.dh_non_login_content);

        dh_tv_email = navHeader.findViewById(R.id.dh_tv_email);
        dh_tv_name = navHeader.findViewById(R.id.dh_tv_name);
        dh_img_profile = navHeader.findViewById(R.id.dh_img_profile);
        // Fills the header from the saved session before the first screen appears. Other classes
        // can call it again after a login or logout.
        setLoginInfo();

        drawerMenu = navigationView.getMenu();

        // The three fixed entries get indexes 0, 1 and 2, so the web categories that
        // setMenuFromWebService adds later start at id 3.
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Home).toUpperCase(), R.drawable.home, HomeFragmentV2.newInstance()));
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Currency).toUpperCase(), R.drawable.currency, new CurrencyFragment()));
        list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_MyAccount).toUpperCase(), R.drawable.myacc, new MyAccountFragment()));
        // m_i gives each fixed drawer item the id equal to its list_menu index, for example
        // Currency gets id 1 and list_menu.get(1).
        int m_i = 0;
        for (NavigationMenuModel nm : list_menu) {
            drawerMenu.add(0, m_i, 0, nm.getName()).setIcon(nm.getIcon());
            m_i++;
        }

        // The category request is asynchronous. Its entries and the five trailing items appear
        // only after the response arrives, so the drawer first shows just the three fixed entries.
        setMenuFromWebService();
        setUpNavigationView();

        // On a fresh start the home entry at index 0 is loaded. After a recreation the
        // FragmentManager restores the fragment that was in the frame, so no new transaction is
        // posted.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            loadHomeFragment();
        }

        // The home toolbar is installed while navItemIndex is still 0, so changeToolbar also
        // creates the drawer toggle and sets the hamburger icon.
        changeToolbar(R.layout.toolbar_home, true, null);


        // Deep-link extras: only deep_pid decides whether a product detail opens, and deep_cid and
        // deep_name pass through as the detail's backId and name. Because this replace is posted
        // after the home fragment's, it ends up on top. Any exception while reading the extras is
        // ignored.
        try {
            int pid = getIntent().getIntExtra("deep_pid", -1);
            int cid = getIntent().getIntExtra("deep_cid", -1);
            String name = getIntent().getStringExtra("deep_name");
            if (pid != -1) {
                Fragment frag = new ProductDetailFragmentV2();
                Bundle args = new Bundle();
                args.putInt("id", pid);
                args.putBoolean("flag", false);
                args.putInt("backId", cid);
                args.putString("name", name);
                frag.setArguments(args);
                changeFragment(1100, "", frag);
            }
        } catch (Exception e) {
        }


        // The bottom tabs, the header avatar and the header buttons above all share onClick, which
        // branches on the view id.
        bottom_nav_ll_home.setOnClickListener(this);
        bottom_nav_ll_cart.setOnClickListener(this);
        bottom_nav_ll_search.setOnClickListener(this);
        bottom_nav_ll_myaccount.setOnClickListener(this);
        bottom_nav_ll_more.setOnClickListener(this);
        dh_img_profile.setOnClickListener(this);

        // With no argument the badge is only redrawn from the stored cart count; nothing new is
        // saved.
        updateCartBadge();

        sendFCMToken();

        // Fetches the external IP that sendFinalCheckout later sends as ip. A checkout made before
        // this request finishes sends whatever Constants.EXTERNAL_IP_ADDRESS held until then.
        getIpAddress();
    }

    /**
     * Fire-and-forget GET to Constants.IP_BASEURL. The whole response body is kept as the address,
     * without any parsing.
     */
    private void getIpAddress() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constants.IP_BASEURL, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Called before a request is started
                System.out.println("Request started...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Called when response HTTP status is "200 OK"
                String jsonResponse = new String(response);
                // new String(byte[]) decodes with the platform default charset. The raw text is
                // saved in Prefs and also placed in the static Constants field that checkout
                // reads.
                prefs.setIpAddress(jsonResponse);
                Constants.EXTERNAL_IP_ADDRESS = jsonResponse;
                System.out.println("Response====: " + jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                // Called when response HTTP status is "4XX" (e.g. 404, 500)
                System.err.println("Error: " + throwable.getMessage());
            }

            @Override
            public void onRetry(int retryNo) {
                // Called when a request is being retried
                System.out.println("Retry attempt: " + retryNo);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume, so the update dialog can appear again each time
        // the user returns while the app is still behind.
        checkUpdateAvailable();

        Log.e(TAG, "onResume: External IP Address:" + Constants.EXTERNAL_IP_ADDRESS);
    }

    /**
     * The avatar is only loaded when a non-empty picture path is stored. If the load fails, Glide
     * shows profile_placeholder. When logged out, only the panel visibility changes.
     */
    public void setLoginInfo() {
        Prefs prefs = new Prefs(getApplicationContext());
        if (prefs.isLoggedIn()) {
            dh_tv_email.setText(prefs.getEmail());
            dh_tv_name.setText(prefs.getFName());
            dh_login_content.setVisibility(View.VISIBLE);
            dh_non_login_content.setVisibility(View.GONE);
            if (prefs.getProfilePicture() != null && !prefs.getProfilePicture().isEmpty())
                Glide.with(getApplicationContext()).load(prefs.getProfilePicture()).error(R.drawable.profile_placeholder).into(dh_img_profile);
        } else {
            dh_login_content.setVisibility(View.GONE);
            dh_non_login_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the whole app bar content with a freshly inflated toolbar and makes it the support
     * action bar. The listener then gets the new toolbar so the caller can wire its buttons. This
     * variant also brings the bottom tab bar back.
     */
    public void changeToolbar(int resId, boolean isDrawEnable, ToolbarActionListener listener) {
        AppBarLayout abl = findViewById(R.id.appbar);

        // attachToRoot is false so the toolbar can be added at index 0 by hand after
        // removeAllViews has dropped the previous one.
        toolbar = (Toolbar) getLayoutInflater().inflate(resId, abl, false);
        abl.removeAllViews();
        abl.addView(toolbar, 0);
        setSupportActionBar(toolbar);
        // Clears the default activity title that setSupportActionBar would otherwise show in the
        // custom toolbar.
        setTitle("");

        // The toggle is tied to the current action bar, so it is rebuilt only on the home entry.
        // Other screens keep the toggle created earlier, which setDrawerEnabled can still hide.
        if (navItemIndex == 0) {
            setDrawarListener();
        }
        setDrawerEnabled(isDrawEnable);

        if (listener != null) {
            listener.actionPerformed(toolbar);
        }
        showBottomMenu();
    }

    /**
     * Same as the three-argument version, except that it never calls showBottomMenu. With
     * isBottomHide false, the tab bar stays as it was, possibly hidden by an earlier call.
     */
    public void changeToolbar(int resId, boolean isDrawEnable, ToolbarActionListener listener, boolean isBottomHide) {
        AppBarLayout abl = findViewById(R.id.appbar);

        toolbar = (Toolbar) getLayoutInflater().inflate(resId, abl, false);
        abl.removeAllViews();
        abl.addView(toolbar, 0);
        setSupportActionBar(toolbar);
        setTitle("");

        if (navItemIndex == 0) {
            setDrawarListener();
        }
        setDrawerEnabled(isDrawEnable);

        if (listener != null) {
            listener.actionPerformed(toolbar);
        }

        // for hide bottom menu
        if (isBottomHide) hideBottomMenu();
    }

    /**
     * Resolves the bottom tab bar views inside the included app_bar layout. It must run before
     * onCreate attaches listeners to them, or those calls would hit null fields.
     */
    private void findViewById() {

        includeLayout = findViewById(R.id.app_bar);

        //tab layout
        tab_bar_layout = includeLayout.findViewById(R.id.tab_bar_layout);
        bottom_nav_ll_home = includeLayout.findViewById(R.id.bottom_nav_ll_home);
        bottom_nav_ll_cart = includeLayout.findViewById(R.id.bottom_nav_ll_cart);
        bottom_nav_ll_search = includeLayout.findViewById(R.id.bottom_nav_ll_search);
        bottom_nav_ll_myaccount = includeLayout.findViewById(R.id.bottom_nav_ll_myaccount);
        bottom_nav_ll_more = includeLayout.findViewById(R.id.bottom_nav_ll_more);

        bottom_nav_img_home = includeLayout.findViewById(R.id.bottom_nav_img_home);
        bottom_nav_img_cart = includeLayout.findViewById(R.id.bottom_nav_img_cart);
        bottom_nav_img_search = includeLayout.findViewById(R.id.bottom_nav_img_search);
        bottom_nav_img_myaccount = includeLayout.findViewById(R.id.bottom_nav_img_myaccount);
        bottom_nav_img_more = includeLayout.findViewById(R.id.bottom_nav_img_more);

        bottom_nav_tv_home = includeLayout.findViewById(R.id.bottom_nav_tv_home);
        bottom_nav_tv_cart = includeLayout.findViewById(R.id.bottom_nav_tv_cart);
        bottom_nav_tv_search = includeLayout.findViewById(R.id.bottom_nav_tv_search);
        bottom_nav_tv_myaccount = includeLayout.findViewById(R.id.bottom_nav_tv_myaccount);
        bottom_nav_tv_more = includeLayout.findViewById(R.id.bottom_nav_tv_more);

        bottom_nav_ll_cart_badge = includeLayout.findViewById(R.id.bottom_nav_ll_cart_badge);
        bottom_nav_tv_cart_items = includeLayout.findViewById(R.id.bottom_nav_tv_cart_items);


        bottom_view = findViewById(R.id.bottom_view);
        frame = findViewById(R.id.frame);
    }

    /**
     * Sets the tag that the next posted transaction uses. This is how a fragment can name itself
     * before calling addRemoveFragment.
     */
    public void updateTag(String tag) {
        CURRENT_TAG = tag;
    }

    /**
     * Posts a transaction that removes the fragment tagged removeTag, if one exists, and adds frag
     * on top under the current tag. Unlike replace, other fragments in the frame stay attached.
     * Example: addRemoveFragment(5, detail, "FragmentProduct") drops the product list and adds
     * detail.
     */
    public void addRemoveFragment(int itemId, Fragment frag, String removeTag) {
        navItemIndex = itemId;

        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

                // The lookup happens inside the runnable, so it sees fragments committed by
                // transactions posted earlier on the same Handler.
                Fragment toRemove = getSupportFragmentManager().findFragmentByTag(removeTag);
                if (toRemove != null) {
                    transaction.remove(toRemove);
                }
                transaction.add(R.id.frame, frag, CURRENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        };

        // Posting defers the commit to a later pass of the main loop, after the caller's current
        // work finishes. commitAllowingStateLoss lets the transaction proceed even if the state
        // has already been saved.
        mHandler.post(mPendingRunnable);
    }

    /**
     * Forward replace with a slide from the right. The tag parameter is not read; the tag comes
     * from the fragment type. Fragments that match none of the checks reuse whatever CURRENT_TAG
     * already holds.
     */
    public void changeFragment(int itemId, String tag, Fragment frag) {
        navItemIndex = itemId;

        if (frag instanceof FragmentProductV2) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragmentV2) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }
        if (frag instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        // replace removes every fragment in the frame, including ones hidden by
        // changeFragmentState, and leaves only frag.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.replace(R.id.frame, frag, CURRENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);
    }

    /**
     * Opens a detail screen over a product list without destroying the list. Any fragment tagged
     * FragmentProduct or FragmentProductFromPopup is hidden, and frag is added as
     * ProductDetailFragment. changeFragment(Fragment) reverses this.
     */
    public void changeFragmentState(Fragment frag) {
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

                // Both list variants are checked because a detail can be opened from either list,
                // and both may be in the frame at once.
                Fragment productList = getSupportFragmentManager().findFragmentByTag("FragmentProduct");
                Fragment popupProductList = getSupportFragmentManager().findFragmentByTag("FragmentProductFromPopup");

                if (productList != null) {
                    transaction.hide(productList);
                }
                if (popupProductList != null) {
                    transaction.hide(popupProductList);
                }

                transaction.add(R.id.frame, frag, "ProductDetailFragment");
                transaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);
    }

    /**
     * Back navigation from a detail screen. A popup list is added on top and the detail is hidden.
     * Any other fragment removes the detail and shows the hidden product list again, or, if there
     * is no FragmentProductV2 list, falls back to backTO(frag).
     */
    public void changeFragment(Fragment frag) {
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                // The detail is found by the fixed tag that changeFragmentState and the type
                // checks give to ProductDetailFragmentV2.
                Fragment currentFrag = getSupportFragmentManager().findFragmentByTag("ProductDetailFragment");

                // The popup list is added under its own existing tag. For a fragment not yet
                // added, that tag is null, so it cannot be found by tag later.
                if (frag instanceof FragmentProductFromPopup) {
                    transaction.add(R.id.frame, frag, frag.getTag());
                    if (currentFrag instanceof ProductDetailFragmentV2) {
                        transaction.hide(currentFrag);
                    }

                } else {


                    // The detail is removed rather than hidden, so going back discards its state.
                    if (currentFrag != null) {
                        transaction.remove(currentFrag);
                    }

                    Fragment productList = getSupportFragmentManager().findFragmentByTag("FragmentProduct");

                    // toolbarSet is called because the list's toolbar was replaced while the
                    // detail was showing. Calling it puts the list's own toolbar back.
                    if (productList != null) {
                        if (productList instanceof FragmentProductV2) {
                            transaction.show(productList);
                            ((FragmentProductV2) productList).toolbarSet();
                        } else {
                            // backTO posts a second replace with frag, which runs after this
                            // transaction commits the detail removal.
                            backTO(frag);
                        }
                    } else {
                        backTO(frag);
                    }


                }
                transaction.commitAllowingStateLoss();

            }
        };

        mHandler.post(mPendingRunnable);
    }

    /**
     * Plain replace with no animation, used by the bottom tabs. A new fragment has no tag until it
     * is added, so CURRENT_TAG starts as null and only the type checks give it a name.
     */
    public void changeFragment(int itemId, Fragment frag) {
        // Fragment.getTag() returns null for an instance that has never been added. Tab fragments
        // such as CartFragment are therefore added without a tag.
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProductV2) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragmentV2) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }
        if (frag instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        navItemIndex = itemId;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, frag, CURRENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);
    }

    /**
     * Replace with caller-chosen enter and exit animations. HomeFragment is not in this variant's
     * type checks, so a home fragment keeps the tag it got from getTag().
     */
    public void changeFragment(int itemId, String tag, Fragment frag, int slideFrom, int slideTo) {
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProductV2) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragmentV2) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }
        navItemIndex = itemId;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(slideFrom, slideTo);
                transaction.replace(R.id.frame, frag, CURRENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);
    }

    /**
     * Replace whose direction depends on isBack: true slides in from the left, as the backTO
     * helpers use, and false slides in from the right, as for forward moves.
     */
    public void changeFragment(int itemId, String tag, Fragment frag, boolean isBack) {

        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProductV2) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragmentV2) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }
        navItemIndex = itemId;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (isBack) {
                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                transaction.replace(R.id.frame, frag, CURRENT_TAG);
                transaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);

    }

    /**
     * Shows the list_menu entry at navItemIndex with a fade, then closes the drawer. navItemIndex
     * must be a valid list_menu index here; the drawer ids built in onCreate and
     * setMenuFromWebService keep it so.
     */
    private void loadHomeFragment() {
        selectNavMenu();

        // The same fragment instance from list_menu is reused each time its drawer item is tapped;
        // no new instance is created.
        final Fragment frag = list_menu.get(navItemIndex).getFragment();
        CURRENT_TAG = frag.getTag();
        if (frag instanceof FragmentProductV2) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (frag instanceof ProductDetailFragmentV2) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (frag instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }
        // The fragment's tag is read when the method is called. The runnable then uses CURRENT_TAG
        // as it stands when it runs.
        Runnable mPendingRunnable = () -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.frame, frag, CURRENT_TAG);
            transaction.commitAllowingStateLoss();

        };
        mHandler.post(mPendingRunnable);
        closeDrawer();
    }

    /**
     * Unchecks the drawer item at position navItemIndex, so no drawer entry stays highlighted.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(false);
    }

    /**
     * A tapped drawer item's id becomes navItemIndex, and loadHomeFragment turns that id back into
     * a list_menu entry. Both branches uncheck the item, so no selection is kept.
     */
    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(false);
                }

                //Closing drawer on item click
                drawer.closeDrawers();

                navItemIndex = menuItem.getItemId();

                // loading Fragment
                loadHomeFragment();

                return true;
            }
        });
    }

    /**
     * Toggles the start drawer, for toolbars that offer their own menu button instead of the
     * toggle.
     */
    public void handleNavigationDrawar() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /**
     * The previous toggle is removed first, so repeated toolbar swaps do not pile up drawer
     * listeners. The new toggle is bound to the current support action bar.
     */
    public void setDrawarListener() {
        if (actionBarDrawerToggle != null) {
            drawer.removeDrawerListener(actionBarDrawerToggle);
        }
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * invalidateOptionsMenu makes the toolbar rebuild its options menu after the drawer is closed.
     */
    public void closeDrawer() {
        drawer.closeDrawers();
        invalidateOptionsMenu();
    }

    /**
     * Order of back handling: an open drawer closes first, then a detail or product list in the
     * frame handles its own back, then any screen other than the home entry goes to the home
     * entry. Only on the home entry does the default back close the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // findFragmentById returns the fragment most recently added to frame. After
        // changeFragmentState, that is the detail on top of the hidden list.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);

        if (frag instanceof ProductDetailFragmentV2) {
            ((ProductDetailFragmentV2) frag).handleBack();
            return;

        }

        if (frag instanceof FragmentProductV2) {
            ((FragmentProductV2) frag).handleBack();
            return;

        }


        // Example: after a tab tap, navItemIndex is 100, so back sets it to 0 and reloads
        // list_menu entry 0 instead of leaving.
        if (shouldLoadHomeFragOnBackPress) {

            if (navItemIndex != 0) {
                navItemIndex = 0;
                loadHomeFragment();
                return;

            }
        }
        super.onBackPressed();

    }

    /**
     * changeTab runs for every click. Ids that are not tabs match no case there, so the tab
     * colours stay as they were.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Highlighting happens before the fragment swap is posted, so the tab changes colour at
        // once while the new screen appears on a later loop pass.
        changeTab(id);
        switch (id) {
            case R.id.bottom_nav_ll_home:
                // Each tab clears the stored filters before switching, so a list opened later
                // starts unfiltered.
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(0, HomeFragmentV2.newInstance());
                break;

            case R.id.bottom_nav_ll_cart:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(100, new CartFragment());
                break;

            case R.id.bottom_nav_ll_search:
                new FilterStorage(getApplicationContext()).removeAll();
                AlgoleaSearchFragment search = new AlgoleaSearchFragment();
                Bundle args = new Bundle();
                // goBack 2 is passed to the search fragment under that key; its meaning lies in
                // the fragment.
                args.putInt("goBack", 2);
                search.setArguments(args);
                changeFragment(200, search);
                break;
            case R.id.bottom_nav_ll_myaccount:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(300, new MyAccountFragment());
                break;
            case R.id.bottom_nav_ll_more:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(400, new MoreDetailsFragment());
                break;

            case R.id.navigation_img_backarrow:
                closeDrawer();
                break;

            // Bottom sheet offering library, camera or cancel for the header avatar. Every choice
            // dismisses the sheet first. Without storage permission, the picker choices only
            // request it, and the user has to tap again after granting.
            case R.id.dh_img_profile:

                // custom dialog
                View view = getLayoutInflater().inflate(R.layout.dialog_profile_image, null);
                final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
                dialog.setContentView(view);
                dialog.setCancelable(true);
                // Full width, bottom gravity and a transparent window background make the dialog
                // sit like a sheet along the bottom edge.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView tv_cancel, tv_photo_library, tv_take_photo;
                tv_cancel = view.findViewById(R.id.dpi_tv_cancel);
                tv_photo_library = view.findViewById(R.id.dpi_tv_photo_library);
                tv_take_photo = view.findViewById(R.id.dpi_tv_take_photo);

                tv_photo_library.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!permission.checkPermissionForExternalStorage()) {
                            permission.requestPermissionForExternalStorage();
                        } else {
                            imagePicker.start(ImagePicker.PICK_FROM_LIBRARY);
                        }
                    }
                });

                tv_take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!permission.checkPermissionForExternalStorage()) {
                            permission.requestPermissionForExternalStorage();
                        } else {
                            imagePicker.start(ImagePicker.PICK_FROM_CAMERA);
                        }
                    }
                });

                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

                break;

            // Sign-up from the drawer header opens LoginFragment and records 100 as navItemIndex.
            case R.id.header_btn_signup:
                changeFragment(100, "", new LoginFragment());
                closeDrawer();
                break;

        }
    }

    /**
     * Routes each result by request code: PayPal payment, Google sign-in, Facebook callback, and
     * finally image picks. An image pick goes to the customized cakes screen if it is showing, and
     * otherwise to the header avatar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a PayPal request, a result other than RESULT_OK does nothing; no error dialog
        // appears.
        if (requestCode == PaymentMethodFragment.PAYPAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        // The confirmation is printed with indent 4 and parsed again only to reach
                        // its nested response object. The indentation has no effect on the result.
                        String paymentDetails = confirm.toJSONObject().toString(4);
                        JSONObject response = new JSONObject(paymentDetails).getJSONObject("response");
                        // The state is uppercased before comparing, so approved, Approved and
                        // APPROVED all start the final checkout with the response JSON as its
                        // payload.
                        String payState = response.getString("state").toUpperCase();

                        if (payState.equals("APPROVED")) {
                            sendFinalCheckout("PayPal", response.toString());
                        } else {
                            errorDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorDialog();
                    }
                } else {
                    errorDialog();
                }

            }
        } else if (requestCode == GooglePlusLogin.RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The login type is stored right after handing over the task; the sign-in outcome
            // comes back later through googleLoginAction.
            login.SignInResult(task);
            prefs.setLoginType(Prefs.LOGIN_GPLUS);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            fbLogin.callbackManager.onActivityResult(requestCode, resultCode, data);
            prefs.setLoginType(Prefs.LOGIN_FACEBOOK);
        } else {
            // Any other request code is taken as an image pick. CustomizedCakesFragment gets the
            // raw result; otherwise ImagePicker puts the image into the header avatar and returns
            // its path.
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
            if (frag instanceof CustomizedCakesFragment) {
                ((CustomizedCakesFragment) frag).imageSelected(requestCode, resultCode, data);
            } else {
                // Only a non-empty path is saved, so a cancelled pick leaves the stored profile
                // picture unchanged.
                String imagePath = imagePicker.setImage(requestCode, data, dh_img_profile);
                if (imagePath != null && !imagePath.isEmpty()) {
                    prefs.setProfileImage(imagePath);
                }
            }
        }
    }

    /**
     * Request 2 is passed on only when a ProductDetailFragmentV2 is on screen. Request 6 opens the
     * call dialog when its first result is granted. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 2:
                FragmentManager fm = getSupportFragmentManager();
                Fragment frag = fm.findFragmentById(R.id.frame);
                if (frag instanceof ProductDetailFragmentV2) {
                    frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            case 6:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    CustomDialogCall aa = new CustomDialogCall(this);
                    aa.show();
                }
                break;

        }
    }

    /**
     * Fixed-text error dialog shared by every failed PayPal result and every failed final
     * checkout.
     */
    private void errorDialog() {
        CustomDialog cd = new CustomDialog(this);
        cd.setTitle("Garmelio");
        cd.setMessage("Some information are not valid, please check the card details again.");
        cd.show();
    }

    /**
     * Highlights one tab: its label gets selected_tab_color and its icon switches to the tab_
     * drawable, while the other four go back to black labels and plain icons. An unknown id
     * changes nothing.
     */
    public void changeTab(int id) {
        int selectedTabColor = ContextCompat.getColor(getApplicationContext(), R.color.selected_tab_color);
        int colorBlack = ContextCompat.getColor(getApplicationContext(), R.color.welcome_black);
        switch (id) {
            case R.id.bottom_nav_ll_home:
                bottom_nav_tv_home.setTextColor(selectedTabColor);
                bottom_nav_tv_cart.setTextColor(colorBlack);
                bottom_nav_tv_search.setTextColor(colorBlack);
                bottom_nav_tv_myaccount.setTextColor(colorBlack);
                bottom_nav_tv_more.setTextColor(colorBlack);
                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.tab_home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));

                break;

            case R.id.bottom_nav_ll_cart:

                bottom_nav_tv_home.setTextColor(colorBlack);
                bottom_nav_tv_cart.setTextColor(selectedTabColor);
                bottom_nav_tv_search.setTextColor(colorBlack);
                bottom_nav_tv_myaccount.setTextColor(colorBlack);
                bottom_nav_tv_more.setTextColor(colorBlack);
                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.tab_cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));

                break;

            case R.id.bottom_nav_ll_search:
                bottom_nav_tv_home.setTextColor(colorBlack);
                bottom_nav_tv_cart.setTextColor(colorBlack);
                bottom_nav_tv_search.setTextColor(selectedTabColor);
                bottom_nav_tv_myaccount.setTextColor(colorBlack);
                bottom_nav_tv_more.setTextColor(colorBlack);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.tab_search));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;

            case R.id.bottom_nav_ll_myaccount:
                bottom_nav_tv_home.setTextColor(colorBlack);
                bottom_nav_tv_cart.setTextColor(colorBlack);
                bottom_nav_tv_search.setTextColor(colorBlack);
                bottom_nav_tv_myaccount.setTextColor(selectedTabColor);
                bottom_nav_tv_more.setTextColor(colorBlack);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.tab_myaccont));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;

            case R.id.bottom_nav_ll_more:
                bottom_nav_tv_home.setTextColor(colorBlack);
                bottom_nav_tv_cart.setTextColor(colorBlack);
                bottom_nav_tv_search.setTextColor(colorBlack);
                bottom_nav_tv_myaccount.setTextColor(colorBlack);
                bottom_nav_tv_more.setTextColor(selectedTabColor);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.tab_more));
                break;


        }

    }

    /**
     * Drawables are loaded from the application context, so a tab switch does not depend on this
     * activity's theme.
     */
    private Drawable getImage(int img) {
        return ContextCompat.getDrawable(getApplicationContext(), img);
    }

    /**
     * Locking the drawer closed stops the swipe gesture, and disabling the indicator hides the
     * hamburger. The toggle is null until setDrawarListener has run once, so the null check is
     * needed.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
        ActionBarDrawerToggle actionBarDrawerToggle = this.actionBarDrawerToggle;
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * The backTO and backTOHome helpers cast the given context to MainActivity. If it is not one,
     * the ClassCastException is swallowed and nothing happens.
     */
    public void backTO(Context context) {
        try {
            ((MainActivity) context).changeFragment(0, getResources().getString(R.string.tab_title_home), HomeFragmentV2.newInstance(), true);
        } catch (Exception e) {
        }
    }

    /**
     * Same as backTO(Context), but builds the home fragment with newInstance(true).
     */
    public void backTOHome(Context context) {
        try {
            ((MainActivity) context).changeFragment(0, getResources().getString(R.string.tab_title_home), HomeFragmentV2.newInstance(true), true);
        } catch (Exception e) {
        }
    }

    /**
     * For a product detail, posts a transaction that removes the fragment tagged removeTag and
     * adds the detail with a backward slide under the current tag, keeping the other fragments in
     * the frame. Any other fragment becomes a backward replace. The post always goes through this
     * activity's Handler.
     */
    public void backTOAddRemove(Context context, Fragment fragment, String removeTag) {
        try {
            if (fragment instanceof ProductDetailFragmentV2) {

                Runnable mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                        Fragment toRemove = getSupportFragmentManager().findFragmentByTag(removeTag);
                        if (toRemove != null) {
                            transaction.remove(toRemove);
                        }
                        transaction.add(R.id.frame, fragment, CURRENT_TAG);
                        transaction.commitAllowingStateLoss();
                    }
                };

                mHandler.post(mPendingRunnable);
            } else {
                ((MainActivity) context).changeFragment(0, "", fragment, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Backward replace with the given fragment, reached through the context cast.
     */
    public void backTO(Context context, Fragment fragment) {
        try {
            ((MainActivity) context).changeFragment(0, "", fragment, true);
        } catch (Exception e) {
        }
    }


    /**
     * Backward replace with navItemIndex reset to 0. changeFragment(Fragment) uses it when no
     * product list is left to show.
     */
    public void backTO(Fragment fragment) {
        try {
            changeFragment(0, "", fragment, true);
        } catch (Exception e) {
        }
    }

    /**
     * Requests the home navigation data with the advertising id attached, then updates phone
     * numbers, the optional popup and the drawer categories from the JSON response.
     */
    private void setMenuFromWebService() {
        // RESPONSE_JOBJECT and the trailing true are options of Network.execute; output receives
        // the response body as text.
        new Network(MainActivity.this).execute(0, Network.M_HOME_NAVIGATION + "&gaididfa=" + Constants.GAID, null, Network.RESPONSE_JOBJECT, "https://api.shop.example/appapis/api13/webservices.php", new VResponse() {
            @Override
            public void output(String result) {
                int pos = 0;
                try {
                    JSONObject jp = new JSONObject(result);
                    JSONArray left_menu = jp.getJSONArray("left_menu");
                    // popup_image and phone_numbers are optional, while left_menu is required. If
                    // left_menu is missing, getJSONArray throws, and the catch sets pos so that
                    // only the trailing items are appended.
                    JSONArray cate_dis_lst = jp.optJSONArray("popup_image");

                    JSONArray phone_numbers = jp.optJSONArray("phone_numbers");

                    // Phone numbers are saved before the popup is built, because
                    // showStickyPopupMenu reads them back from Prefs to make its contact line.
                    if (phone_numbers != null) {
                        prefs.setPhoneNumbers(phone_numbers.toString());
                    }

                    if (cate_dis_lst != null) {
                        try {

                            // Only the first popup entry is used. is_popup_on is compared
                            // case-insensitively, so TRUE also shows it. A missing key throws,
                            // which the inner catch absorbs while the menu still loads.
                            JSONObject jsonObject = cate_dis_lst.getJSONObject(0);
                            String isPopupOn = jsonObject.getString("is_popup_on");
                            if (isPopupOn.equalsIgnoreCase("true")) {
                                String description = jsonObject.getString("popup_heading");
                                String imageSrc = jsonObject.getString("popup_desc_image");
                                String redirectURL = jsonObject.getString("popup_url");
                                String redirectText = jsonObject.getString("popup_url_Title");
                                String imgPath = jsonObject.getString("image_path");

                                showStickyPopupMenu(description, imageSrc, redirectURL, redirectText, imgPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Each category adds a list_menu entry and a drawer item together, so an
                    // exception part way through leaves both with the same count.
                    for (int i = 0; i < left_menu.length(); i++) {
                        JSONObject jo = left_menu.getJSONObject(i);
                        // toCapitalize returns text with a leading space, which trim removes.
                        // Uppercasing then fixes the final form, for example "birthday cakes"
                        // becomes "BIRTHDAY CAKES".
                        String name = toCapitalize(jo.getString("cat_name")).trim().toUpperCase(Locale.ROOT);
                        String iconSrc = jo.getString("cat_img");
                        Fragment frag = null;
                        // A category named OCCASION opens the search screen flagged to return
                        // home. Every other category opens a product list for its cat_id.
                        if (name.toUpperCase().equals("OCCASION")) {
                            frag = new SearchFragment();
                            Bundle args = new Bundle();
                            args.putInt(SearchFragment.FLAG_KEY_BACK, SearchFragment.FLAG_BACK_TO_HOME);
                            frag.setArguments(args);
                        } else {
                            frag = new FragmentProductV2();
                            Bundle args = new Bundle();
                            // cat_id must be numeric. A value that cannot be parsed throws
                            // NumberFormatException, which ends the loop and goes to the outer
                            // catch.
                            args.putInt("id", Integer.parseInt(jo.getString("cat_id")));
                            frag.setArguments(args);
                        }

                        // The list entry keeps the home drawable. The drawer item's real icon
                        // comes from the network through loadMenuIcon.
                        list_menu.add(new NavigationMenuModel(Integer.parseInt(jo.getString("cat_id")), name, R.drawable.home, frag));

                        // The id is i + 3 because three fixed entries come first. For example, the
                        // first category, i = 0, gets id 3, matching its list_menu index 3.
                        MenuItem menuItem = drawerMenu.add(0, i + 3, 0, name);
                        loadMenuIcon(menuItem, iconSrc);
                    }

                    // The trailing items continue right after the categories. With four categories
                    // pos is 7, and the five fixed items below get ids 7 to 11, matching their
                    // list_menu positions. When parsing fails, the catch sets pos from list_menu's
                    // size instead.
                    pos = 3 + left_menu.length();

                } catch (Exception ee) {
                    ee.printStackTrace();
                    // After a failure, list_menu.size() is the next free index, so the trailing
                    // items still get ids equal to their positions.
                    pos = list_menu.size();
                }

                // The five trailing entries are appended whether or not parsing succeeded, in the
                // same order as the drawer items below.
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Videos).toUpperCase(), R.drawable.videos, new VideosFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Address).toUpperCase(), R.drawable.address, new AddressBookFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_FAQs).toUpperCase(), R.drawable.icon_faq, new FAQFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Settings).toUpperCase(), R.drawable.settings, new MoreDetailsFragment()));
                list_menu.add(new NavigationMenuModel(-1, getResources().getString(R.string.m_Reviews).toUpperCase(), R.drawable.review, new ReviewsFragment()));

                // ids pos through pos + 4 match the five entries just appended to list_menu.
                drawerMenu.add(0, pos, 0, getResources().getString(R.string.m_Videos).toUpperCase()).setIcon(R.drawable.videos);
                drawerMenu.add(0, pos + 1, 0, getResources().getString(R.string.m_Address).toUpperCase()).setIcon(R.drawable.address);
                drawerMenu.add(0, pos + 2, 0, getResources().getString(R.string.m_FAQs).toUpperCase()).setIcon(R.drawable.icon_faq);
                drawerMenu.add(0, pos + 3, 0, getResources().getString(R.string.m_Settings).toUpperCase()).setIcon(R.drawable.settings);
                drawerMenu.add(0, pos + 4, 0, getResources().getString(R.string.m_Reviews).toUpperCase()).setIcon(R.drawable.review);
            }
        }, true);
    }

    /**
     * Converts density-independent pixels to screen pixels. For example, 40 dp at density 3.0 is
     * 120 px.
     */
    private float dp2Px(float dp) {
        float pixel = dp * getResources().getDisplayMetrics().density;
        return pixel;
    }

    /**
     * Shows the promotional popup with a heading, an image, an optional link, the saved phone
     * numbers and an email form. Back cancels the dialog, and cancelling finishes the activity.
     * Touches outside are ignored.
     */
    private void showStickyPopupMenu(String description, String imageSrc, String redirectURL, String redirectText, String imgPath) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_sticky_popup);

        View dialogView = dialog.getWindow().getDecorView();
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        // Cancelling closes the whole activity, not just the dialog. Dismiss calls do not trigger
        // this listener; only cancelling does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        TextView tv_title = dialogView.findViewById(R.id.tv_title), tv_link = dialogView.findViewById(R.id.tv_link);
        TextView tv_contact = dialogView.findViewById(R.id.tv_contact);
        TextView tv_thank_you = dialogView.findViewById(R.id.tv_thank_you);
        EditText et_email = dialogView.findViewById(R.id.et_email);
        Button btn_submit = dialogView.findViewById(R.id.btn_submit);
        ImageView img_popup_desc = dialogView.findViewById(R.id.img_popup_desc);

        tv_title.setText(description);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1080 px wide screen at density 3.0 gives 1080 - 120 - 70 = 890 px.
        int imageWidth = displaymetrics.widthPixels - (int) dp2Px(40f) - 70;
        // Multiplying before dividing keeps integer precision: 890 * 1626 / 2019 = 716 px, which
        // keeps the height to width ratio at 1626 to 2019.
        int imageHeight = imageWidth * 1626 / 2019;

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        img_popup_desc.setLayoutParams(imageParams);

        Glide.with(this).load(imageSrc).placeholder(R.drawable.popup_logo).into(img_popup_desc);

        // The link row appears only when the URL is valid, and the whole link text is underlined.
        // Taps go through ACTION_VIEW, and a missing handler is only printed.
        boolean isUrl = URLUtil.isValidUrl(redirectURL);
        if (isUrl) {
            tv_link.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(redirectText);
            content.setSpan(new UnderlineSpan(), 0, redirectText.length(), 0);
            tv_link.setText(content);
        } else {
            tv_link.setVisibility(View.GONE);
        }

        // Builds "Call Us: " and then each number in bold followed by " or <br />". Cutting the
        // last 9 characters drops the final "or <br />". For example, one number 123 gives "Call
        // Us: <b>123</b> ". An empty list leaves just "Call Us: ".
        List<String> phoneNumbers = prefs.getPhoneNumbers();

        String contact_info = "Call Us: ";
        for (String phoneNumber : phoneNumbers) {
            contact_info += "<b>" + phoneNumber + "</b>" + " or <br />";
        }

        if (phoneNumbers.size() > 0) {
            contact_info = contact_info.substring(0, contact_info.length() - 9);
        }

        // Html.fromHtml renders the bold tags and line breaks, so with two numbers the second
        // appears on its own line after "or".
        tv_contact.setText(Html.fromHtml(contact_info));

        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(redirectURL));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The email is trimmed and checked locally, then sent URL-encoded. Only a true result
        // clears and disables the form and shows the thank-you text. A false result leaves
        // everything as it was, and unparseable JSON shows a toast.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = et_email.getText().toString().trim();
                if (!isValidEmail(email)) {
                    Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
                    return;
                }

                new Network(MainActivity.this).execute(0, Network.M_USER_HOME_POPUP_EMAIL + "&email_address=" + Uri.encode(email), null, Network.RESPONSE_JOBJECT, "https://api.shop.example/appapis/api13/webservices.php", new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean booleanValue = jsonObject.getBoolean("result");
                            if (booleanValue) {
                                et_email.setText("");
                                et_email.setEnabled(false);
                                btn_submit.setEnabled(false);
                                tv_thank_you.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Response Error", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Null and empty input return false before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Lowercases the text, splits it on single spaces and capitalizes each word, putting a space
     * before every word. For example, "  big CAKE" becomes " Big Cake". Empty parts from repeated
     * spaces are skipped, and "" returns "".
     */
    public String toCapitalize(String str) {
        String[] strArray = str.toLowerCase().split(" ");
        StringBuilder builder = new StringBuilder();
        for (String s : strArray) {
            // consecutive or leading spaces yield empty parts
            if (s.isEmpty()) continue;
            String cap = s.substring(0, 1).toUpperCase() + s.substring(1);
            builder.append(" ").append(cap);
        }
        return builder.toString();
    }

    class PopupDialog extends Dialog {

        public PopupDialog(@NonNull Context context) {
            super(context);

        }


    }

    /**
     * A token already stored in Prefs is sent again as it is. Otherwise FirebaseMessaging is asked
     * for one, and a non-empty result is stored before it is sent. prefs.getToken() must not
     * return null here, because isEmpty is called on it.
     */
    private void sendFCMToken() {
        String existingToken = prefs.getToken();
        if (!existingToken.isEmpty()) {
            Prefs prefs = new Prefs(getApplicationContext());
            String token = prefs.getToken();
            sendToken(token);
        } else {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String token) {
                    if (!TextUtils.isEmpty(token)) {
                        prefs.setToken(token);
                        sendToken(token);
                    }
                }
            });
        }
    }

    /**
     * Registers the device id and push token with the server as form parameters. An empty token is
     * not sent, and the response is ignored.
     */
    public void sendToken(String token) {
        if (token.isEmpty())
            return;

        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPDATE_FIREBASE_ID);
        params.put("device_id", Prefs.getDeviceId(getApplicationContext()));
        params.put("firebase_id", token);
        params.put("device_type", "android");

        Network network = new Network(MainActivity.this);
        network.execute("https://api.shop.example/appapis/api13/webservices.php", params, new VResponse() {
            @Override
            public void output(String result) {

            }
        }, false);
    }

    /**
     * Downloads the category icon as a bitmap and sets it on the drawer item when it arrives.
     * Until then, and if the load fails, the item keeps the icon it had.
     */
    private void loadMenuIcon(MenuItem menuItem, String imageSrc) {
        Glide.with(this).load(imageSrc)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        // The menu item captured at call time is updated, so a late download still
                        // reaches the right entry.
                        menuItem.setIcon(new BitmapDrawable(MainActivity.this.getResources(), resource));
                    }

                    // Switches the window background, runs the flipping animator on
                    // flipperContent, and 700 ms later switches to the white background.
                    public void animateWindow(Context context) {
                        getWindow().setBackgroundDrawableResource(R.drawable.window_background);
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flipping);
                        set.setTarget((((MainActivity) context).flipperContent));
                        set.start();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                            }
                        }, 700);
                    }
                });
    }

    /**
     * Stores count as the new cart total and redraws the badge.
     */
    public void updateCartBadge(int count) {
        updateBadge(count);
    }

    /**
     * Adjusts the stored total by count. For example, a stored "3" with count 2 becomes 5 when
     * adding and 1 when subtracting. A stored value that is not a number makes parseInt throw to
     * the caller.
     */
    public void updateCartBadge(int count, boolean isAdd) {
        Prefs prefs = new Prefs(getApplicationContext());
        String cartCount = prefs.getCartCount();
        int total = Integer.parseInt(cartCount);
        if (isAdd) total = total + count;
        else total = total - count;

        updateBadge(total);
    }

    /**
     * Redraws from storage only; -1 is the value that updateBadge treats as "do not store".
     */
    public void updateCartBadge() {
        updateBadge(-1);
    }

    /**
     * Any count other than -1 is saved first, so a computed total of exactly -1 redraws the old
     * value instead of storing it.
     */
    private void updateBadge(int count) {
        if (count != -1) prefs.setCartCount(count);
        String cartCount = prefs.getCartCount();
        // The badge is hidden only for the exact text "0". Any other stored text is shown as it
        // is.
        if (cartCount.equals("0")) {
            bottom_nav_ll_cart_badge.setVisibility(View.GONE);
        } else {
            bottom_nav_ll_cart_badge.setVisibility(View.VISIBLE);
            bottom_nav_tv_cart_items.setText(cartCount);
        }
    }

    /**
     * Sends an image upload action whose name, user and image fields are all empty, and ignores
     * the reply.
     */
    private void uploadImage() {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPLOAD_IMAGE);
        params.put("img_name", "");
        params.put("LoggedInUserID", "");
        params.put("img", "");

        new Network(this).execute(params, new VResponse() {
            @Override
            public void output(String response) {

            }
        });
    }

    /**
     * With the tab bar gone, the frame's bottom margin is set to zero so content fills the freed
     * space.
     */
    private void hideBottomMenu() {
        bottom_view.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        frame.setLayoutParams(layoutParams);
    }

    /**
     * Only acts when the bar is gone, so repeated calls from changeToolbar do not reset the
     * frame's layout each time.
     */
    private void showBottomMenu() {
        if (bottom_view.getVisibility() == View.GONE) {
            bottom_view.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // A 50 dp bottom margin keeps content above the tab bar. At density 3.0 this is 150
            // px.
            int pixels = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            layoutParams.setMargins(0, 0, 0, pixels);
            frame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Asks the server to empty the cart. On success the badge is set to 0 and the order-processed
     * screen is shown under navItemIndex 100.
     */
    private void clearCart() {
        Prefs prefs = new Prefs(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("action", Network.M_CLEAR_CART);
        params.put("customer_id", prefs.getUID());
        params.put("customer_type", prefs.getCustomerType());

        new Network(MainActivity.this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jr = new JSONObject(response);

                    String result = jr.getString("result");
                    // parseBoolean accepts only "true", ignoring case; any other text, including
                    // "1", counts as failure and nothing happens.
                    boolean bresult = Boolean.parseBoolean(result);

                    if (bresult) {
                        updateCartBadge(0);
                        OrderProcessedFragment opFragment = new OrderProcessedFragment();
                        changeFragment(100, opFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Assembles and sends the order from the saved delivery address, the delivery card data and
     * the payment response. On success, order data is passed to FacebookLogin, the order id and
     * points are saved, and clearCart runs.
     */
    public void sendFinalCheckout(String payment_method, String paypal_response) {
        List<String> deliveryAddress = prefs.getDeliveryAddress();
        List<String> delivery = prefs.getDelivery();

        // Fixed positions in the saved address list: 0 name, 1 relationship, 2 location, 3 and 4
        // address lines, 5 city, 7 mobile. A list shorter than 8 entries throws
        // IndexOutOfBoundsException, which is not caught here.
        String fName = deliveryAddress.get(0);
        String addressLine1 = deliveryAddress.get(3);
        String addressLine2 = deliveryAddress.get(4);
        String city = deliveryAddress.get(5);
        String location = deliveryAddress.get(2);
        String relation = deliveryAddress.get(1);
        String mobile = deliveryAddress.get(7);


        // Fixed positions in the saved delivery list: 0 date, 3 message, 4 signature, 5 occasion,
        // 6 slot id, 7 time. It also needs at least 8 entries.
        String deliveryDate = delivery.get(0);
        String time = delivery.get(7);
        String occasion = delivery.get(5);
        String message = delivery.get(3);
        String signature = delivery.get(4);

        // The anonymous-sending flag is sent as Y or N.
        String isAnonymousChecked = prefs.isAnno() ? "Y" : "N";
        String coupon_code = prefs.getCouponCode();
        String slot_id = delivery.get(6);


        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_FINAL_CHECKOUT);
        params.put("customer_id", prefs.getUID());
        params.put("sendtoaddress", "0");
        params.put("cur", prefs.getCurrencySymbol());


        params.put("customer_type", "1");
        params.put("custfirstname", "");
        params.put("custlastname", "");
        params.put("custcountry", "221");
        params.put("custtelephone", "");
        params.put("email_address", "");

        // ###################### delivery address start ######################
        params.put("firstname", fName);
        params.put("lastname", "");
        params.put("street_address", addressLine1);
        params.put("suburb", addressLine2);
        params.put("postcode", "");
        params.put("city", city);
        params.put("location", location);
        params.put("relationship", relation);
        params.put("country", "221");
        params.put("telephone", "");
        params.put("mobile", mobile);
        // ###################### delivery address end ######################


        // ###################### delivery card start ######################
        params.put("delivery_date", deliveryDate);
        params.put("ajkx_time", time);
        params.put("occasion", occasion);
        params.put("yourMessage", message);
        params.put("yourSignature", signature);
        params.put("sendAnonymously", isAnonymousChecked);
        // ###################### delivery card end ######################

        params.put("payment_method", payment_method);
        params.put("ip_addr", "");
        params.put("product_objects", "");
        params.put("country_id", "221");
        params.put("delivery_time", time);
        params.put("delivery_year", "2015");
        params.put("delivery_month", "09");
        params.put("discount_coupon", coupon_code);


        params.put("billing", "");
        params.put("firstname2", "");
        params.put("lastname2", "");
        params.put("street_address2", "");
        params.put("suburb2", "");
        params.put("postcode2", "");
        params.put("city2", "");
        params.put("location2", "");
        params.put("relationship2", "");
        params.put("country2", "221");
        params.put("telephone2", "");
        params.put("mobile2", "");
        params.put("os", "android");
        params.put("is_new_app", "Y");
        params.put("apps_vers", Constants.APP_VERSION);
        params.put("os_vers", Constants.OS_VERSION);
        // Filled by getIpAddress's asynchronous response.
        params.put("ip", Constants.EXTERNAL_IP_ADDRESS);
        params.put("slot_id", slot_id);

        // ###################### payment response: paypal_response for PayPal, checkout_response for others ######################
        if (payment_method.equals("PayPal")) {
            // A payment method other than the four checked sends neither response key.
            params.put("paypal_response", paypal_response);
        } else if (payment_method.equals("ppc") || payment_method.equals("Tabby") || payment_method.equals("Coingate")) {
            params.put("checkout_response", paypal_response);
        }

        Log.e(TAG, "sendFinalCheckout: params:" + params.toString());

        // The order is saved and the cart cleared only after the server returns a result of true.
        // Any other result, or a missing field, shows the error dialog.
        new Network(this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                Log.e(TAG, "sendFinalCheckout:output: response:" + response);
                try {
                    JSONObject jr = new JSONObject(response);
                    String result = jr.getString("result");
                    boolean bresult = Boolean.parseBoolean(result);

                    if (bresult) {
                        // Every top-level field of the checkout response is copied into the bundle
                        // that FacebookLogin.sendOrderData receives.
                        Bundle bundle = jsonToBundle(jr);
                        fbLogin.sendOrderData(bundle);

                        // Both fields are read before clearCart runs. If one is missing, the
                        // exception shows the error dialog, and the cart is not cleared.
                        prefs.setOrders(jr.getString("order_id"), jr.getString("customer_points"));
                        clearCart();
                    } else {
                        errorDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The photo URL is optional, so an account without one sends an empty profile string.
     */
    @Override
    public void googleLoginAction(GoogleSignInAccount acc) {
        String name = acc.getDisplayName();
        String email = acc.getEmail();
        String profile = "";
        if (acc.getPhotoUrl() != null) {
            profile = acc.getPhotoUrl().toString();
        }
        sendLoginDetails(name, email, profile);
    }

    /**
     * Shared server login for Google and Facebook accounts; the device id is sent as both
     * device_token and device_id. On success it stores the session and returns to the cart or to
     * My Account, depending on the saved back history.
     */
    public void sendLoginDetails(String name, String email, String profile) {
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_FB_GP_LOGIN);
        params.put("firstname", name);
        params.put("lastname", "");
        params.put("email_address", email);
        params.put("subscribe", "1");
        params.put("device_token", Prefs.getDeviceId(getApplicationContext()));
        params.put("mobile_type", "1");
        params.put("device_id", Prefs.getDeviceId(getApplicationContext()));
        params.put("cur", prefs.getCurrencySymbol());

        new Network(this).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jr = new JSONObject(response);
                    String iresult = jr.getString("result");
                    boolean bresult = Boolean.parseBoolean(iresult);


                    // The message dialog is shown for both success and failure. A response that
                    // cannot be parsed, or a success missing a field, throws first, so no dialog
                    // appears.
                    if (bresult) {
                        String chat_user_id = jr.getString("user_id");
                        prefs.setUserId(Integer.parseInt(chat_user_id));
                        prefs.setEmail(email);

                        prefs.setUserInfo(jr.getString("first_name"), jr.getString("last_name"), jr.getString("default_address_id"), jr.getString("telephone"), profile, Integer.parseInt(jr.getString("country_id")), jr.getString("country_name"));

                        // The back history is compared with FLAG_LOGIN_BACKTO_CART; any other
                        // value goes to My Account.
                        String header = prefs.getBackHistory();
                        if (header.equals(Prefs.FLAG_LOGIN_BACKTO_CART)) {
                            backTO(new CartFragment());
                        } else {
                            backTO(new MyAccountFragment());
                        }
                    }

                    CustomDialog cd = new CustomDialog(MainActivity.this);
                    cd.setTitle("GarmeLio");
                    cd.setMessage(jr.getString("response"));
                    cd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Skipped when a session already exists, so a repeated Facebook callback does not log in
     * again.
     */
    @Override
    public void facebookLoginAction(String name, String email, String profile) {
        if (!prefs.isLoggedIn()) {
            prefs.setLoginType(Prefs.LOGIN_FACEBOOK);
            sendLoginDetails(name, email, profile);
        }
    }

    /**
     * Shows the Facebook error text in the shared dialog style.
     */
    @Override
    public void facebookLoginError(String er) {

        CustomDialog cd = new CustomDialog(this);
        cd.setTitle("Garmelio");
        cd.setMessage(er);
        cd.show();
    }

    /**
     * Copies every top-level key of the JSON object into a bundle as a string. getString gives
     * non-string values, such as numbers and booleans, in their text form.
     */
    public Bundle jsonToBundle(JSONObject intro) throws Exception {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = intro.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = intro.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }


    /**
     * Toggles the top tab strip for fragments. Exceptions, such as a call made before the views
     * are resolved, are only printed.
     */
    public void showTab(boolean show) {
        try {
            if (show) {
                tab_bar_layout.setVisibility(View.VISIBLE);
            } else {
                tab_bar_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Dialog callback that asks for the call permission when it is missing. If the permission is
     * already granted, nothing happens here.
     */
    @Override
    public void success() {
        MarshMallowPermission permission = new MarshMallowPermission(this);
        if (!permission.checkPermissionForCall()) {
            permission.requestPermissionForCall();

        }
    }

    /**
     * Fetches the server's latest version and compares it with this package's versionName, three
     * dotted parts at a time. It shows the update dialog only when the server allows the popup and
     * the installed version is lower.
     */
    private void checkUpdateAvailable() {
        new Network(MainActivity.this).execute(0, Network.M_APP_LATEST_VERSION + "&app_type=android", null, Network.RESPONSE_JOBJECT, "https://api.shop.example/appapis/api13/webservices.php", new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject jp = new JSONObject(result);
                    // Only "Y", in either case, allows the popup; any other value skips the check
                    // completely.
                    String isShow = jp.getString("is_popup_allowed");
                    if (isShow.equalsIgnoreCase("Y")) {
                        String latestVersion = jp.getString("latest_version");
                        String messageTitle = jp.getString("message_title");
                        String messageBody = jp.getString("message_body");

                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String currentVersion = pInfo.versionName;

                        String[] latest = latestVersion.split("\\.");
                        String[] current = currentVersion.split("\\.");
                        // Both versions must have the same number of parts, and at least three, or
                        // parsing fails and is caught. For example, "2.4" against "2.4.1" is
                        // skipped, and parts after the third are ignored.
                        if (latest.length == current.length) {

                            int currentGreat = Integer.parseInt(current[0].trim());
                            int currentMiddle = Integer.parseInt(current[1].trim());
                            int currentSmall = Integer.parseInt(current[2].trim());

                            int latestGreat = Integer.parseInt(latest[0].trim());
                            int latestMiddle = Integer.parseInt(latest[1].trim());
                            int latestSmall = Integer.parseInt(latest[2].trim());


                            // Parts are compared major first. For example, current 2.3.9 against
                            // latest 2.4.0 has equal majors and 3 < 4, so the dialog shows. An
                            // equal or higher version shows nothing.
                            if (currentGreat < latestGreat) {
                                showForceUpdateApp(messageTitle, messageBody);
                            } else if (currentGreat == latestGreat) {
                                if (currentMiddle < latestMiddle) {
                                    showForceUpdateApp(messageTitle, messageBody);
                                } else if (currentMiddle == latestMiddle) {
                                    if (currentSmall < latestSmall) {
                                        showForceUpdateApp(messageTitle, messageBody);
                                    }
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Update dialog that cannot be cancelled. Its only button opens the store listing for this
     * package and then dismisses the dialog.
     */
    private void showForceUpdateApp(String title, String message) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_app_force_update);

        View dialogView = dialog.getWindow().getDecorView();
        dialogView.setBackgroundColor(Color.TRANSPARENT);

        TextView tv_title = dialogView.findViewById(R.id.tv_title), tv_message = dialogView.findViewById(R.id.tv_message), tv_yes = dialogView.findViewById(R.id.tv_yes);

        tv_title.setText(title);
        tv_message.setText(message);
        tv_yes.setOnClickListener(v -> {
            final String appPackageName = getPackageName();
            try {
                // The market: scheme needs a store app. If none can handle it, the catch opens the
                // store's web page for the same package id.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }

            dialog.dismiss();
        });
        // Back cannot close the dialog; the only way out is the button.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Without the call permission, it requests it with the true flag. Otherwise it opens the call
     * dialog at once. The same dialog also opens from onRequestPermissionsResult when request 6 is
     * granted.
     */
    public void call_us() {
        try {
            MarshMallowPermission permission = new MarshMallowPermission(this);
            if (!permission.checkPermissionForCall()) {
                permission.requestPermissionForCall(true);
            } else {
                CustomDialogCall aa = new CustomDialogCall(this);
                aa.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
