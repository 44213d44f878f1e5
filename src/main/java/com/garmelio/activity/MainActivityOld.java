/*
 * Runs the app's main screen: a navigation drawer, a bottom tab bar and one frame container whose
 * fragment is swapped on each navigation. onCreate builds the drawer from three fixed entries,
 * then a web-service callback appends category entries and five more fixed entries; when that
 * fetch succeeds, drawer item ids follow list_menu positions, so navItemIndex can index both. Each
 * fragment transaction is posted to a main-thread Handler and committed allowing state loss, with
 * the static CURRENT_TAG and navItemIndex set beforehand and read by back handling. Activity
 * results drive PayPal checkout (approval, order submission, cart clearing), Google and Facebook
 * sign-in, and profile image picking, while Prefs holds the login state, cart count and push token
 * these flows share.
 */
package com.garmelio.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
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
import com.garmelio.fragment.FragmentProduct;
import com.garmelio.fragment.FragmentProductFromPopup;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.HomeFragment;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.LoginFragment;
import com.garmelio.fragment.MoreDetailsFragment;
import com.garmelio.fragment.MyAccountFragment;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.ProductDetailFragment;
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
import com.paypal.android.sdk.payments.PaymentConfirmation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer-lock, Google login, Facebook login and dialog callback interfaces; login
 * and fbLogin are constructed with this activity, and their results arrive through
 * onActivityResult and the listener methods near the end of the class.
 */
public class MainActivityOld extends AppCompatActivity implements View.OnClickListener, DrawerLocker, GooglePlusLoginListener, FacebookLoginListener, DialogCallback {

    /**
     * Shared static navigation code. Drawer selections store a list_menu position here, while
     * bottom tabs and other callers store NavigationDrawerTabs constants or codes such as 1100.
     * loadHomeFragment and selectNavMenu read it as a position, so it must be a valid drawer
     * position whenever they run. onBackPressed treats any non-zero value as off-home. Being
     * static it survives activity recreation, and onCreate resets it to 0 only on a fresh start.
     */
    public static int navItemIndex;
    public static final String LOADER_IMAGE = "file:///android_asset/loading.gif";
    // tags used to attach the fragments
    public static String CURRENT_TAG = "FragmentTags";
    /**
     * Only assigned here, so it stays true: a back press on a non-product fragment while
     * navItemIndex is not 0 returns to drawer position 0 instead of leaving the activity.
     */
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Drawer toggle bound to the current toolbar. setDrawarListener replaces it whenever a new
     * toolbar is installed at navItemIndex 0; it stays null until that first call, which
     * setDrawerEnabled checks for.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;
    public DrawerLayout drawer;
    public Toolbar toolbar, toolbar1;
    Prefs prefs;
    public GooglePlusLogin login;
    public LinearLayout tab_bar_layout;
    public FacebookLogin fbLogin;

    /**
     * Drawer entries in drawer order: three fixed items from onCreate, the web-service categories,
     * then five trailing fixed items. loadHomeFragment takes the fragment at position
     * navItemIndex, so each entry's fragment instance is reused every time that item is chosen.
     */
    List<NavigationMenuModel> list_menu = new ArrayList<NavigationMenuModel>();
    /**
     * Held so the asynchronous web-service callback can append items after onCreate has returned.
     */
    Menu drawerMenu;

    private View navHeader;

    private NavigationView navigationView;

    /**
     * Created in onCreate on the main thread, so posted runnables run on the main looper in
     * posting order. onCreate depends on this: the deep-link replace is posted after the home
     * replace and therefore commits last.
     */
    private Handler mHandler;
    ImagePicker imagePicker;
    /**
     * Header groups swapped by setLoginInfo: the login group holds name, email and picture, the
     * other group is shown to signed-out users.
     */
    LinearLayout dh_login_content, dh_non_login_content;
    TextView dh_tv_email, dh_tv_name;
    CircleImageView dh_img_profile;
    /**
     * Used by the profile-picture dialog, which only requests storage permission when it is
     * missing; the user must tap again after granting to start the picker.
     */
    MarshMallowPermission permission;

    //Bottom Tab
    LinearLayout bottom_nav_ll_home, bottom_nav_ll_search, bottom_nav_ll_myaccount,
            bottom_nav_ll_more, bottom_nav_ll_cart_badge;
    ImageView bottom_nav_img_home, bottom_nav_img_cart, bottom_nav_img_search, bottom_nav_img_myaccount, bottom_nav_img_more;
    TextView bottom_nav_tv_home, bottom_nav_tv_cart, bottom_nav_tv_search,
            bottom_nav_tv_myaccount, bottom_nav_tv_more,bottom_nav_tv_cart_items;
    /**
     * Bottom bar container hidden and shown by hideBottomMenu and showBottomMenu, which adjust the
     * frame's bottom margin along with it.
     */
    LinearLayout bottom_view;
    FrameLayout frame;
    FrameLayout bottom_nav_ll_cart;
    /**
     * The included app bar layout; the bottom tab views are looked up inside it rather than from
     * the activity root.
     */
    CoordinatorLayout includeLayout;

    /**
     * Target view of the flipping animator started in animateWindow.
     */
    LinearLayout flipperContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any view lookup below, including the no-argument
        // findViewById helper.
        setContentView(R.layout.activity_main);
        // The field instance is used by sendFCMToken, onActivityResult, the badge and the checkout
        // flow; several other methods create a local Prefs instead.
        prefs = new Prefs(getApplicationContext());
        // A Firebase initialisation failure is only logged and startup continues; sendFCMToken
        // later still calls FirebaseMessaging.
        try {
            FirebaseApp.initializeApp(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the bottom-tab fields; must run before the click listeners and updateCartBadge at
        // the end of onCreate, which use them.
        findViewById();

        permission = new MarshMallowPermission(MainActivityOld.this);
        // Both login helpers receive this activity, which implements their listener interfaces;
        // their activity results come back through onActivityResult.
        login = new GooglePlusLogin(this, this);
        fbLogin = new FacebookLogin(this, this);

        mHandler = new Handler();

        // The picker's results return through the last branch of onActivityResult.
        imagePicker = new ImagePicker(MainActivityOld.this);

        drawer = findViewById(R.id.drawer_layout);
        flipperContent = findViewById(R.id.layout_flipper);
        navigationView = findViewById(R.id.nav_view);

        // A null tint list keeps each menu icon in its own colours, including the bitmap icons set
        // later by loadMenuIcon.
        navigationView.setItemIconTintList(null);
        // Hide Vertical Scroll
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);

        // The cast above assumes the first child of NavigationView is its menu list view, an
        // internal class of the Material library.
        navigationMenuView.setVerticalScrollBarEnabled(false);
        navHeader = navigationView.getHeaderView(0);

        // Both header buttons share onClick: the arrow closes the drawer, sign-up opens the login
        // fragment.
        navHeader.findViewById(R.id.navigation_img_backarrow).setOnClickListener(this);
        navHeader.findViewById(R.id.header_btn_signup).setOnClickListener(this);
        dh_login_content = navHeader.findViewById(R.id.dh_login_content);
        dh_non_login_content = navHeader.findViewById(R.id.dh_non_login_content);

        dh_tv_email = navHeader.findViewById(R.id.dh_tv_email);
        dh_tv_name = navHeader.findViewById(R.id.dh_tv_name);
        dh_img_profile = navHeader.findViewById(R.id.dh_img_profile);

        // Needs the header views found just above.
        setLoginInfo();

        drawerMenu = navigationView.getMenu();

        // Becomes the item id of each fixed entry, so ids 0 to 2 match list_menu positions 0 to 2;
        // the web callback continues from id 3.
        int index_adjust = 0;

        // Position 0 must be the home screen: loadHomeFragment shows it at startup and on back
        // presses from other screens.
        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Home).toUpperCase(), R.drawable.home, HomeFragmentV2.newInstance()));
        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Currency).toUpperCase(), R.drawable.currency, new CurrencyFragment()));
        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_MyAccount).toUpperCase(), R.drawable.myacc, new MyAccountFragment()));


        for (NavigationMenuModel model : list_menu) {
            // All items use category 0 and order 0, so the drawer lists them in the order they are
            // added.
            MenuItem item1 = drawerMenu.add(0, index_adjust, 0, model.getName());
            item1.setIcon(model.getIcon());
            index_adjust++;
        }
        // Asynchronous; its callback appends category and trailing items after onCreate returns,
        // so at first only three entries exist.
        setMenuFromWebService();
        setUpNavigationView();

        // On recreation the FragmentManager restores the earlier fragments, so no home fragment is
        // loaded and the static navItemIndex keeps its old value.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            loadHomeFragment();
        }

        // Installs the home toolbar; with navItemIndex 0 on a fresh start this also creates the
        // drawer toggle, and it shows the bottom bar.
        changeToolbar(R.layout.toolbar_home, true, null);

        try {
            // Deep-link extras, where -1 marks a missing id. A product id opens its detail screen,
            // with the category id and name passed on as backId and name.
            int pID = getIntent().getIntExtra("deep_pid", -1);
            int qID = getIntent().getIntExtra("deep_cid", -1);
            String qName = getIntent().getStringExtra("deep_name");
            if (pID != -1) {
                Fragment fragment2 = new ProductDetailFragment();
                Bundle bnd = new Bundle();
                bnd.putInt("id", pID);
                bnd.putBoolean("flag", false);
                bnd.putInt("backId", qID);
                bnd.putString("name", qName);
                fragment2.setArguments(bnd);
                // Tab code 1100 is not a drawer position; this replace is posted after the home
                // replace, so the detail screen ends up on top.
                changeFragment(1100, "", fragment2);
            }
        } catch (Exception ignored) {
        }

        // Every bottom tab and the header picture route into onClick, which dispatches on the view
        // id.
        bottom_nav_ll_home.setOnClickListener(this);
        bottom_nav_ll_cart.setOnClickListener(this);
        bottom_nav_ll_search.setOnClickListener(this);
        bottom_nav_ll_myaccount.setOnClickListener(this);
        bottom_nav_ll_more.setOnClickListener(this);
        dh_img_profile.setOnClickListener(this);

        // The no-argument form refreshes the badge from the stored count without writing it.
        updateCartBadge();
        // Sends the push token to the backend on each launch, fetching it first if none is stored.
        sendFCMToken();
    }

    /**
     * Reads a fresh Prefs instance. Signed in: shows the login group with email and first name,
     * and loads the stored picture with Glide only when its path is non-empty, falling back to a
     * placeholder on error. Signed out: shows only the other group.
     */
    public void setLoginInfo() {
        Prefs prefs = new Prefs(getApplicationContext());
        if (prefs.isLoggedIn()) {
            dh_tv_email.setText(prefs.getEmail());
            dh_tv_name.setText(prefs.getFName());
            dh_login_content.setVisibility(View.VISIBLE);
            dh_non_login_content.setVisibility(View.GONE);
            if (prefs.getProfilePicture() != null && !prefs.getProfilePicture().isEmpty()) {
                Glide.with(getApplicationContext()).load(prefs.getProfilePicture()).error(R.drawable.profile_placeholder).into(dh_img_profile);
            }
        } else {
            dh_login_content.setVisibility(View.GONE);
            dh_non_login_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the app bar content with a freshly inflated toolbar: inflated unattached, old views
     * removed, the new one added at index 0 and made the support action bar with an empty title.
     * At navItemIndex 0 a new drawer toggle is bound to it, since the old toggle was built with
     * the replaced toolbar. setDrawerEnabled then applies to that toggle, the listener receives
     * the toolbar for its own wiring, and the bottom bar is shown.
     */
    public void changeToolbar(final int changeToRes, final boolean enable, final ToolbarActionListener listener) {
        AppBarLayout appBar = findViewById(R.id.appbar);
        toolbar = (Toolbar) getLayoutInflater().inflate(changeToRes, appBar, false);
        appBar.removeAllViews();
        appBar.addView(toolbar, 0);
        setSupportActionBar(toolbar);
        setTitle("");
        if (navItemIndex == 0) {
            setDrawarListener();
        }
        setDrawerEnabled(enable);
        if (listener != null) {
            listener.actionPerformed(toolbar);
        }
        showBottomMenu();
    }

    /**
     * Same toolbar swap as the overload above, but the bottom bar is hidden when hideBottomMenu is
     * true and left as it is otherwise; showBottomMenu is not called here.
     */
    public void changeToolbar(final int changeToRes, final boolean enable, final ToolbarActionListener listener, boolean hideBottomMenu) {
        AppBarLayout appBar = findViewById(R.id.appbar);
        toolbar = (Toolbar) getLayoutInflater().inflate(changeToRes, appBar, false);
        appBar.removeAllViews();
        appBar.addView(toolbar, 0);
        setSupportActionBar(toolbar);
        setTitle("");
        if (navItemIndex == 0) {
            setDrawarListener();
        }
        setDrawerEnabled(enable);
        if (listener != null) {
            listener.actionPerformed(toolbar);
        }
        if (hideBottomMenu) {
            hideBottomMenu();
        }
    }

    /**
     * No-argument overload beside Activity.findViewById: collects the bottom-tab views from the
     * included app_bar layout, while bottom_view and frame come from the activity root. It needs
     * setContentView to have run.
     */
    private void findViewById() {
        includeLayout = findViewById(R.id.app_bar);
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
     * Sets the static tag the next posted add or replace uses. The posted runnables read
     * CURRENT_TAG when they run, not when posted, so whichever writer ran last before that moment
     * decides the tag.
     */
    public void updateTag(String tagName) {
        CURRENT_TAG = tagName;
    }

    // Add Remove Fragment
    public void addRemoveFragment(final int tab, final Fragment fragment, final String tagRemove) {
        // Stores the tab code at once, then posts a transaction that removes the fragment tagged
        // tagRemove, if one exists, and adds the new fragment under CURRENT_TAG, sliding in from
        // the right. Being an add rather than a replace, other fragments in the frame stay
        // attached.
        navItemIndex = tab;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(tagRemove);
                if (fragment1 != null) {
                    fragmentTransaction.remove(fragment1);
                }
                fragmentTransaction.add(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);
    }

    // Change Fragment
    public void changeFragment(int tab, String title, final Fragment fragment) {
        // This overload does not first take the fragment's own tag, so a fragment of any other
        // type is added under the previous CURRENT_TAG. If a class matched more than one check
        // below, the last match would set the tag.
        navItemIndex = tab;

        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (fragment instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }
        if (fragment instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        // Replace removes every fragment in the frame, including ones hidden by
        // changeFragmentState, and slides the new one in from the right.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(mPendingRunnable);

    }

    /**
     * Opens a detail screen over a product list without discarding it: both list tags are hidden
     * if present and the detail fragment is added under the fixed tag ProductDetailFragment, which
     * changeFragment(Fragment) later looks up. navItemIndex and CURRENT_TAG are left unchanged.
     */
    public void changeFragmentState(final Fragment fragmentProductDetail) {

        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                Fragment f1 = getSupportFragmentManager().findFragmentByTag("FragmentProduct");
                Fragment f2 = getSupportFragmentManager().findFragmentByTag("FragmentProductFromPopup");
                if (f1 != null) {
                    fragmentTransaction.hide(f1);
                }
                if (f2 != null) {
                    fragmentTransaction.hide(f2);
                }
                fragmentTransaction.add(R.id.frame, fragmentProductDetail, "ProductDetailFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        };


        mHandler.post(mPendingRunnable);
    }

    /**
     * Back step from a detail screen, with the framework's reversed slide animations. A
     * FragmentProductFromPopup is added under its own current tag and any detail fragment is
     * hidden. For other arguments the detail fragment is removed; if a FragmentProduct is still
     * held under its tag it is shown again and its toolbar restored, otherwise backTO posts a
     * separate replace showing the argument with the home tab code.
     */
    public void changeFragment(final Fragment fragment) {
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                Fragment f1 = getSupportFragmentManager().findFragmentByTag("ProductDetailFragment");
                if (fragment instanceof FragmentProductFromPopup) {
                    fragmentTransaction.add(R.id.frame, fragment, fragment.getTag());
                    if (f1 instanceof ProductDetailFragment) {
                        fragmentTransaction.hide(f1);
                    }
                } else {
                    if (f1 != null) {
                        fragmentTransaction.remove(f1);
                    }
                    Fragment f2 = getSupportFragmentManager().findFragmentByTag("FragmentProduct");
                    if (f2 != null) {
                        if (f2 instanceof FragmentProduct) {
                            fragmentTransaction.show(f2);
                            ((FragmentProduct) f2).toolbarSet();
                        } else {
                            backTO(fragment);
                        }
                    } else {
                        backTO(fragment);
                    }
                }
                fragmentTransaction.commitAllowingStateLoss();

            }
        };
        mHandler.post(mPendingRunnable);

    }

    /**
     * Used by the bottom tabs: the tag comes from the fragment's own tag, overridden by type, and
     * the frame is replaced with no custom animation.
     */
    public void changeFragment(int tab, final Fragment fragment) {
        CURRENT_TAG = fragment.getTag();

        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (fragment instanceof HomeFragment) {
            CURRENT_TAG = "HomeFragment";
        }
        if (fragment instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        navItemIndex = tab;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);


    }

    /**
     * Same tagging as the overload above minus the HomeFragment case, with caller-supplied enter
     * and exit animation resources.
     */
    public void changeFragment(int tab, String title, final Fragment fragment, int inAnim, int outAnim) {
        CURRENT_TAG = fragment.getTag();

        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (fragment instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        navItemIndex = tab;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(inAnim, outAnim);
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);


    }

    // Change Fragment with Back Arrow boolean check
    public void changeFragment(int tab, String title, final Fragment fragment, boolean flag) {
        // flag true gives the backward look (framework slide in from the left), false the forward
        // slide in from the right. Each backTO helper calls this with true and the home tab code.
        CURRENT_TAG = fragment.getTag();

        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (fragment instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        navItemIndex = tab;
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (flag) {
                    fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        mHandler.post(mPendingRunnable);


    }

    /**
     * Shows the drawer entry at position navItemIndex, which must be below list_menu.size() or get
     * throws. The stored fragment instance is faded in with a replace. The drawer closes and the
     * options menu is invalidated immediately, before the posted replace has run.
     */
    private void loadHomeFragment() {
        selectNavMenu();

        final Fragment fragment = list_menu.get(navItemIndex).getFragment();
        CURRENT_TAG = fragment.getTag();

        if (fragment instanceof FragmentProduct) {
            CURRENT_TAG = "FragmentProduct";
        }
        if (fragment instanceof ProductDetailFragment) {
            CURRENT_TAG = "ProductDetailFragment";
        }
        if (fragment instanceof FragmentProductFromPopup) {
            CURRENT_TAG = "FragmentProductFromPopup";
        }

        Runnable mPendingRunnable = () -> {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
            fragmentTransaction.commitAllowingStateLoss();
        };

        mHandler.post(mPendingRunnable);


        //Closing drawer on item click
        closeDrawer();
    }

    /**
     * getItem counts positions, which coincide with the assigned ids when the web fetch succeeds.
     * Together with the listener below, no drawer item remains checked.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(false);
    }

    /**
     * Both branches uncheck the tapped item, so no drawer item stays highlighted. The item id
     * becomes navItemIndex and is then used as a list_menu position by loadHomeFragment.
     */
    private void setUpNavigationView() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(false);
                }
                drawer.closeDrawers();
                navItemIndex = menuItem.getItemId();
                loadHomeFragment();
                return true;
            }
        });
    }

    /**
     * Removes any previous toggle before adding the new one, so the drawer never holds two;
     * syncState then draws the indicator for the drawer's current open or closed state. The
     * overridden callbacks only defer to the base class.
     */
    public void setDrawarListener() {
        if (actionBarDrawerToggle != null) {
            drawer.removeDrawerListener(actionBarDrawerToggle);
        }
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };


        //Setting the actionBarDrawerToggle to drawer layout
        drawer.addDrawerListener(actionBarDrawerToggle);
        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Closes every drawer and invalidates the options menu so it is rebuilt for the screen being
     * shown.
     */
    public void closeDrawer() {
        drawer.closeDrawers();
        invalidateOptionsMenu();
    }

    /**
     * Order matters: an open drawer closes first; then product detail and product list fragments
     * in the frame run their own handleBack; then a non-zero navItemIndex returns to drawer
     * position 0, e.g. after the Cart tab set it to 100. Only at index 0 on any other fragment
     * does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        // close the drawer first if it is open
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // for go to back on product listing page
        Fragment prodFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (prodFragment instanceof ProductDetailFragment) {

            ProductDetailFragment fragment = (ProductDetailFragment) prodFragment;
            fragment.handleBack();
            return;

        } else if (prodFragment instanceof FragmentProduct) {

            FragmentProduct fragment = (FragmentProduct) prodFragment;
            fragment.handleBack();
            return;

        } else if (shouldLoadHomeFragOnBackPress) {
            //checking if user is on other navigation menu
            //rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;
                loadHomeFragment();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * changeTab runs first for every click; ids that are not bottom tabs match none of its cases
     * and leave the bar unchanged. Each bottom tab empties FilterStorage before switching.
     */
    @Override
    public void onClick(View view) {
        int index = view.getId();
        changeTab(index);
        switch (index) {
            case R.id.bottom_nav_ll_cart:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(NavigationDrawerTabs.CART, new CartFragment());
                break;
            case R.id.bottom_nav_ll_home:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(NavigationDrawerTabs.HOME, HomeFragmentV2.newInstance());
                break;
            case R.id.bottom_nav_ll_more:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(NavigationDrawerTabs.MORE, new MoreDetailsFragment());
                break;
            case R.id.bottom_nav_ll_myaccount:
                new FilterStorage(getApplicationContext()).removeAll();
                changeFragment(NavigationDrawerTabs.MY_ACCOUNT, new MyAccountFragment());
                break;
            case R.id.bottom_nav_ll_search:
                new FilterStorage(getApplicationContext()).removeAll();
                AlgoleaSearchFragment fragment = new AlgoleaSearchFragment();
                Bundle bnd2 = new Bundle();
                // The search screen starts with goBack set to 2, which that fragment reads from
                // its arguments.
                bnd2.putInt("goBack", 2);
                fragment.setArguments(bnd2);
                changeFragment(NavigationDrawerTabs.SEARCH, fragment);
                break;
            case R.id.navigation_img_backarrow:
                closeDrawer();
                break;
            case R.id.header_btn_signup:
                // navItemIndex becomes the cart code 100, so a back press on the login screen
                // returns to drawer position 0.
                changeFragment(NavigationDrawerTabs.CART, "", new LoginFragment());
                closeDrawer();
                break;
            case R.id.dh_img_profile:
                // Bottom-sheet style dialog: full width, wrapped height, pinned to the bottom of
                // the window with a transparent window background.
                View sheetView = getLayoutInflater().inflate(R.layout.dialog_profile_image, null);
                final Dialog dialog = new Dialog(MainActivityOld.this, R.style.MaterialDialogSheet);
                dialog.setContentView(sheetView);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView cancel, take_photo, photo_library;
                cancel = sheetView.findViewById(R.id.dpi_tv_cancel);
                photo_library = sheetView.findViewById(R.id.dpi_tv_photo_library);
                take_photo = sheetView.findViewById(R.id.dpi_tv_take_photo);

                photo_library.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Both picker options need external storage permission; without it they
                        // only request it, and the picker starts only on a later tap once it is
                        // granted.
                        if (!permission.checkPermissionForExternalStorage()) {
                            permission.requestPermissionForExternalStorage();
                        } else {
                            imagePicker.start(ImagePicker.PICK_FROM_LIBRARY);
                        }
                    }
                });
                take_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (!permission.checkPermissionForExternalStorage()) {
                            permission.requestPermissionForExternalStorage();
                        } else {
                            imagePicker.start(ImagePicker.PICK_FROM_CAMERA);
                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Dispatches on request code: PayPal payment, Google sign-in, Facebook's own request codes,
     * and otherwise image picks, handed to a CustomizedCakesFragment on screen or else to the
     * header picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PaymentMethodFragment.PAYPAL_REQUEST_CODE) {
            // Only RESULT_OK is handled for PayPal; a cancelled payment changes nothing and shows
            // nothing.
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        // The confirmation is serialised with 4-space indentation and parsed back.
                        // Its response state is upper-cased before comparing, so approved passes
                        // and leads to sendFinalCheckout with the response JSON; any other state,
                        // a missing key, or an exception from sendFinalCheckout shows the error
                        // dialog.
                        String result = confirm.toJSONObject().toString(4);
                        JSONObject person = new JSONObject(result);
                        person = person.getJSONObject("response");
                        String status = person.getString("state");
                        if (status.toUpperCase().equals("APPROVED")) {
                            sendFinalCheckout("PayPal", person.toString());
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
            // The Google result is parsed from the intent and passed to the login helper; the
            // login type is stored afterwards.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            login.SignInResult(task);
            prefs.setLoginType(Prefs.LOGIN_GPLUS);
        } else {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                // Facebook results are passed to the helper's callback manager, and the login type
                // is recorded.
                fbLogin.callbackManager.onActivityResult(requestCode, resultCode, data);
                prefs.setLoginType(Prefs.LOGIN_FACEBOOK);
            } else {
                Fragment prodFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
                if (prodFragment instanceof CustomizedCakesFragment) {
                    ((CustomizedCakesFragment) prodFragment).imageSelected(requestCode, resultCode, data);
                } else {
                    // setImage shows the picked image in the header picture and returns its path;
                    // only a non-empty path is stored as the profile picture.
                    String imagePath = imagePicker.setImage(requestCode, data, dh_img_profile);
                    if (imagePath != null && !imagePath.isEmpty()) {
                        prefs.setProfileImage(imagePath);
                    }
                }
            }
        }

    }

    /**
     * Code 2 is forwarded only when a ProductDetailFragment is on screen; code 6 shows the call
     * dialog only when the first result is granted. Other codes do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                Fragment prodFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
                if (prodFragment instanceof ProductDetailFragment) {
                    prodFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CustomDialogCall call = new CustomDialogCall(MainActivityOld.this);
                    call.show();
                }
                break;
        }
    }

    /**
     * Shared failure dialog for payment rejection, an unreadable confirmation and failed checkout.
     */
    private void errorDialog() {
        CustomDialog custom4 = new CustomDialog(MainActivityOld.this);
        custom4.setTitle("Garmelio");
        custom4.setMessage("Some information are not valid, please check the card details again.");
        custom4.show();
    }

    /**
     * Highlights one bottom tab: every case sets all five labels and icons, the chosen tab with
     * the selected colour and its tab_ icon, the rest with the black colour and plain icons. Ids
     * outside the five cases change nothing.
     */
    public void changeTab(int tab) {
        int c1 = ContextCompat.getColor(getApplicationContext(), R.color.selected_tab_color);
        int c2 = ContextCompat.getColor(getApplicationContext(), R.color.welcome_black);
        switch (tab) {
            case R.id.bottom_nav_ll_cart:
                bottom_nav_tv_home.setTextColor(c2);
                bottom_nav_tv_cart.setTextColor(c1);
                bottom_nav_tv_search.setTextColor(c2);
                bottom_nav_tv_myaccount.setTextColor(c2);
                bottom_nav_tv_more.setTextColor(c2);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.tab_cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;
            case R.id.bottom_nav_ll_home:
                bottom_nav_tv_home.setTextColor(c1);
                bottom_nav_tv_cart.setTextColor(c2);
                bottom_nav_tv_search.setTextColor(c2);
                bottom_nav_tv_myaccount.setTextColor(c2);
                bottom_nav_tv_more.setTextColor(c2);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.tab_home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;
            case R.id.bottom_nav_ll_more:
                bottom_nav_tv_home.setTextColor(c2);
                bottom_nav_tv_cart.setTextColor(c2);
                bottom_nav_tv_search.setTextColor(c2);
                bottom_nav_tv_myaccount.setTextColor(c2);
                bottom_nav_tv_more.setTextColor(c1);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.tab_more));
                break;
            case R.id.bottom_nav_ll_myaccount:
                bottom_nav_tv_home.setTextColor(c2);
                bottom_nav_tv_cart.setTextColor(c2);
                bottom_nav_tv_search.setTextColor(c2);
                bottom_nav_tv_myaccount.setTextColor(c1);
                bottom_nav_tv_more.setTextColor(c2);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.search_bottom));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.tab_myaccont));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;
            case R.id.bottom_nav_ll_search:
                bottom_nav_tv_home.setTextColor(c2);
                bottom_nav_tv_cart.setTextColor(c2);
                bottom_nav_tv_search.setTextColor(c1);
                bottom_nav_tv_myaccount.setTextColor(c2);
                bottom_nav_tv_more.setTextColor(c2);

                bottom_nav_img_home.setImageDrawable(getImage(R.drawable.home));
                bottom_nav_img_cart.setImageDrawable(getImage(R.drawable.cart));
                bottom_nav_img_search.setImageDrawable(getImage(R.drawable.tab_search));
                bottom_nav_img_myaccount.setImageDrawable(getImage(R.drawable.myacc));
                bottom_nav_img_more.setImageDrawable(getImage(R.drawable.more));
                break;
        }
    }

    /**
     * Resolves a drawable resource through ContextCompat with the application context.
     */
    private Drawable getImage(int res) {
        return ContextCompat.getDrawable(getApplicationContext(), res);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swipe opening, and the toggle's
     * hamburger indicator is hidden to match. Before the first setDrawarListener call there is no
     * toggle, so only the lock changes.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        int lockMode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawer.setDrawerLockMode(lockMode);
        if (actionBarDrawerToggle != null) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }
    }

    /**
     * Returns to a new HomeFragmentV2 with the backward animation. A context that is not this
     * activity makes the cast throw ClassCastException, which is swallowed, so nothing happens.
     */
    public void backTO(Context context) {
        try {
            ((MainActivityOld) context).changeFragment(NavigationDrawerTabs.HOME, getResources().getString(R.string.tab_title_home), HomeFragmentV2.newInstance(), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Like backTO(Context) but shows HomeFragment.newInstance(true); the flag overload has no
     * HomeFragment case, so it is tagged with the fragment's own tag.
     */
    public void backTOHome(Context context) {
        try {
            ((MainActivityOld) context).changeFragment(NavigationDrawerTabs.HOME, getResources().getString(R.string.tab_title_home), HomeFragment.newInstance(true), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * A ProductDetailFragment is added back after removing the fragment tagged tag, using the
     * current CURRENT_TAG and leaving navItemIndex unchanged; any other fragment replaces the
     * frame with the home tab code through the flag overload. Exceptions, including a failed cast,
     * are swallowed.
     */
    public void backTOAddRemove(Context context, final Fragment fragment, final String tag) {
        try {
            if (fragment instanceof ProductDetailFragment) {
                Runnable mPendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag(tag);
                        if (fragment1 != null) {
                            fragmentTransaction.remove(fragment1);
                        }
                        fragmentTransaction.add(R.id.frame, fragment, CURRENT_TAG);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                };

                mHandler.post(mPendingRunnable);
            } else {
                ((MainActivityOld) context).changeFragment(NavigationDrawerTabs.HOME, "", fragment, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Context variant of backTO(Fragment); the cast is the only difference.
     */
    public void backTO(Context context, Fragment fragment) {
        try {
            ((MainActivityOld) context).changeFragment(NavigationDrawerTabs.HOME, "", fragment, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the fragment with the home tab code and the backward animation; login and
     * changeFragment(Fragment) use it to return to a screen.
     */
    public void backTO(Fragment fragment) {
        try {
            changeFragment(NavigationDrawerTabs.HOME, "", fragment, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the category menu with a GET request. Each left_menu entry becomes a list entry and
     * a drawer item with id position plus 3: with four categories ids run 3 to 6, index then
     * becomes 7, and the trailing Videos, Address, FAQs, Settings and Reviews items get ids 7 to
     * 11, matching their list positions. If parsing fails, index falls back to 0 and the trailing
     * items get ids 0 to 4, after any categories already added.
     */
    private void setMenuFromWebService() {
        // request method 0 (GET)
        new Network(MainActivityOld.this).execute(0,
                Network.M_HOME_NAVIGATION + "&gaididfa=" + Constants.GAID,
                null, Network.RESPONSE_JOBJECT, "https://www.petals.example/appapis/api13/webservices.php", new VResponse() {
                    @Override
                    public void output(String response) {
                        String menu_name = "";
                        String menu_icon = "";
                        int index = 0;
                        try {
                            JSONObject res = new JSONObject(response);
                            JSONArray subcat = res.getJSONArray("left_menu");

                            for (index = 0; index < subcat.length(); index++) {
                                JSONObject jsonObject = subcat.getJSONObject(index);
                                // cat_name birthday cakes becomes " Birthday Cakes" through
                                // toCapitalize, then trim and upper-casing give BIRTHDAY CAKES. A
                                // name with an empty word throws, and the catch ends the loop.
                                menu_name = toCapitalize(jsonObject.getString("cat_name")).trim().toUpperCase(Locale.ROOT);
                                menu_icon = jsonObject.getString("cat_img");
                                Fragment fr = null;
                                // The OCCASION category opens the search screen flagged to go back
                                // home; others open a product list for cat_id, where a non-numeric
                                // id throws into the catch.
                                if (menu_name.toUpperCase().equals("OCCASION")) {
                                    fr = new SearchFragment();
                                    Bundle b = new Bundle();
                                    b.putInt(SearchFragment.FLAG_KEY_BACK, SearchFragment.FLAG_BACK_TO_HOME);
                                    fr.setArguments(b);
                                } else {
                                    fr = new FragmentProductV2();
                                    Bundle b = new Bundle();
                                    b.putInt("id", Integer.parseInt(jsonObject.getString("cat_id")));
                                    fr.setArguments(b);
                                }
                                // The model's icon is the home drawable; the drawer item's own
                                // icon is set later by loadMenuIcon.
                                list_menu.add(new NavigationMenuModel(Integer.parseInt(jsonObject.getString("cat_id")), menu_name, R.drawable.home, fr));
                                MenuItem item1 = drawerMenu.add(0, (index + 3), 0, menu_name);
                                loadMenuIcon(item1, menu_icon);
                            }
                            // the three fixed items come before the web menu items
                            index = subcat.length() + 3;

                        } catch (Exception e) {
                            index = 0;
                            e.printStackTrace();
                        }

                        // Trailing entries are appended after the categories whether parsing
                        // succeeded or failed.
                        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Videos).toUpperCase(), R.drawable.videos, new VideosFragment()));
                        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Address).toUpperCase(), R.drawable.address, new AddressBookFragment()));
                        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_FAQs).toUpperCase(), R.drawable.icon_faq, new FAQFragment()));
                        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Settings).toUpperCase(), R.drawable.settings, new MoreDetailsFragment()));
                        list_menu.add(new NavigationMenuModel(-1, "" + getResources().getString(R.string.m_Reviews).toUpperCase(), R.drawable.review, new ReviewsFragment()));

                        MenuItem item1 = drawerMenu.add(0, index, 0, "" + getResources().getString(R.string.m_Videos).toUpperCase());
                        item1.setIcon(R.drawable.videos);
                        MenuItem item2 = drawerMenu.add(0, (index + 1), 0, "" + getResources().getString(R.string.m_Address).toUpperCase());
                        item2.setIcon(R.drawable.address);
                        MenuItem item3 = drawerMenu.add(0, (index + 2), 0, "" + getResources().getString(R.string.m_FAQs).toUpperCase());
                        item3.setIcon(R.drawable.icon_faq);
                        MenuItem item4 = drawerMenu.add(0, (index + 3), 0, "" + getResources().getString(R.string.m_Settings).toUpperCase());
                        item4.setIcon(R.drawable.settings);
                        MenuItem item5 = drawerMenu.add(0, (index + 4), 0, "" + getResources().getString(R.string.m_Reviews).toUpperCase());
                        item5.setIcon(R.drawable.review);


                    }
                },
                true);
    }

    /**
     * Lower-cases, splits on single spaces and upper-cases each word's first character, prefixing
     * every word with a space, so any returned string begins with a space: CAKE SHOP gives " Cake
     * Shop". An empty word, from empty input or a leading or doubled space, makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public String toCapitalize(String param) {
        String[] words = param.toLowerCase().split(" ");
        String convert = "";
        for (String word : words) {
            word = word.substring(0, 1).toUpperCase() + word.substring(1);
            convert += " " + word;
        }
        return convert;
    }

    private void sendFCMToken() {
        // With a stored token, that token is sent directly; otherwise the Firebase token is
        // fetched, and only a non-empty one is stored and sent. No failure listener is attached,
        // so a failed fetch stores nothing and the next launch tries again.
        if (!(prefs.getToken().isEmpty())) {
            Prefs prefs = new Prefs(getApplicationContext());
            sendToken(prefs.getToken());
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

    public void sendToken(String token) {
        // Empty tokens are skipped. The token is posted with this device's id and type android;
        // the reply is not read.
        if (token.isEmpty()) {
            return;
        }
        Map<String, String> obj = new HashMap<>();
        obj.put("action", Network.M_UPDATE_FIREBASE_ID);
        obj.put("device_id", Prefs.getDeviceId(getApplicationContext()));
        obj.put("firebase_id", token);
        obj.put("device_type", "android");
        new Network(MainActivityOld.this).execute("https://www.petals.example/appapis/api13/webservices.php", obj, new VResponse() {
            @Override
            public void output(String response) {

            }
        }, false);
    }

    /**
     * Loads the remote icon as a bitmap with Glide and sets it on the drawer item when ready; the
     * item is created without an icon, so it has none until then.
     */
    private void loadMenuIcon(final MenuItem menuItem, String icon) {
        Glide.with(this).load(icon)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        menuItem.setIcon(new BitmapDrawable(getResources(), resource));
                    }

                    // Swaps the window background, starts the flipping animator on the context's
                    // flipperContent, and restores the white background after 700 ms; the cast
                    // requires the context to be this activity.
                    public void animateWindow(Context context) {
                        getWindow().setBackgroundDrawableResource(R.drawable.window_background);
                        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.flipping);
                        set.setTarget(((MainActivityOld) context).flipperContent);
                        set.start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getWindow().setBackgroundDrawableResource(R.drawable.window_background_white);
                            }
                        }, 700);
                    }
                });
    }

    /**
     * Stores units as the new cart count and refreshes the badge.
     */
    public void updateCartBadge(int units) {
        updateBadge(units);
    }

    /**
     * Adjusts the stored count, which must parse as an integer: stored 3 with units 2 gives 5 when
     * adding and 1 when removing. A result of exactly -1 equals updateBadge's no-write sentinel,
     * so the stored count then stays as it was.
     */
    public void updateCartBadge(int units, boolean add) {
        Prefs prefs = new Prefs(getApplicationContext());
        int offlineCount = Integer.parseInt(prefs.getCartCount());
        int updatedCount = 0;
        if (add) {
            updatedCount = offlineCount + units;
        } else {
            updatedCount = offlineCount - units;
        }
        updateBadge(updatedCount);
    }

    /**
     * -1 is the refresh-only sentinel.
     */
    public void updateCartBadge() {
        updateBadge(-1);
    }

    /**
     * The badge hides only when the stored string equals 0; any other value, including a negative
     * one, is shown as text.
     */
    private void updateBadge(int units) {
        if (units != -1) {
            prefs.setCartCount(units);
        }
        String count = prefs.getCartCount();
        if (count.equals("0")) {
            bottom_nav_ll_cart_badge.setVisibility(View.GONE);
        } else {
            bottom_nav_ll_cart_badge.setVisibility(View.VISIBLE);
            bottom_nav_tv_cart_items.setText(count);
        }
    }

    private void uploadImage() {
        Map<String, String> obj = new HashMap<>();
        obj.put("action", Network.M_UPLOAD_IMAGE);
        obj.put("img_name", "");
        obj.put("LoggedInUserID", "");
        obj.put("img", "");

        new Network(MainActivityOld.this).execute(obj, new VResponse() {
            @Override
            public void output(String response) {

            }
        });
    }

    /**
     * Hides the bottom bar and gives the frame full size with zero margins.
     */
    private void hideBottomMenu() {
        bottom_view.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        frame.setLayoutParams(layoutParams);
    }

    /**
     * Acts only when the bar is gone, so repeated calls from changeToolbar leave the layout alone.
     * Restores a 50 dp bottom margin on the frame, converted to pixels: at density 3.0 that is 150
     * px.
     */
    private void showBottomMenu() {
        if (bottom_view.getVisibility() == View.GONE) {
            bottom_view.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            layoutParams.setMargins(0, 0, 0, margin);
            frame.setLayoutParams(layoutParams);
        }
    }

    /**
     * Asks the backend to clear the signed-in customer's cart. On result true the stored count
     * becomes 0, which hides the badge, and the order confirmation screen is shown with the cart
     * tab code; any other reply or a parse error is only logged.
     */
    private void clearCart() {
        Prefs p = new Prefs(MainActivityOld.this);
        HashMap<String, String> input = new HashMap<>();
        input.put("action", Network.M_CLEAR_CART);
        input.put("customer_id", p.getUID());
        input.put("customer_type", p.getCustomerType());
        new Network(MainActivityOld.this).execute(input, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean result = Boolean.parseBoolean(json.getString("result"));
                    if (result) {
                        updateCartBadge(0);
                        OrderProcessedFragment f4 = new OrderProcessedFragment();
                        changeFragment(NavigationDrawerTabs.CART, f4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the order from stored checkout data and posts it. Positions are fixed: delivery
     * address 0 first name, 1 relationship, 2 location, 3 street, 4 suburb, 5 city, 7 mobile;
     * delivery details 0 date, 3 message, 4 signature, 5 occasion, 6 slot, 7 time. Either list
     * shorter than 8 throws IndexOutOfBoundsException to the caller, which onActivityResult turns
     * into the error dialog.
     */
    public void sendFinalCheckout(String payment, String paymentRes) {
        List<String> items = prefs.getDeliveryAddress();
        List<String> date_address = prefs.getDelivery();

        String firstname = items.get(0);
        String street_address = items.get(3);
        String suburb = items.get(4);
        String city = items.get(5);
        String location = items.get(2);
        String relationship = items.get(1);
        String mobile = items.get(7);

        String delivery_date = date_address.get(0);
        String delivery_time = date_address.get(7);
        String occasion = date_address.get(5);
        String message = date_address.get(3);
        String signature = date_address.get(4);

        // Anonymous sending is sent as Y or N.
        String annoy = prefs.isAnno() ? "Y" : "N";

        String coupon = prefs.getCouponCode();
        String slot = date_address.get(6);

        Map<String, String> obj = new HashMap<>();
        obj.put("action", Network.M_FINAL_CHECKOUT);
        obj.put("customer_id", prefs.getUID());
        obj.put("sendtoaddress", "0");
        obj.put("cur", prefs.getCurrencySymbol());
        obj.put("customer_type", "1");
        obj.put("custfirstname", "");
        obj.put("custlastname", "");
        obj.put("custcountry", "221");
        obj.put("custtelephone", "");
        obj.put("email_address", "");
        obj.put("firstname", firstname);
        obj.put("lastname", "");
        obj.put("street_address", street_address);
        obj.put("suburb", suburb);
        obj.put("postcode", "");
        obj.put("city", city);
        obj.put("location", location);
        obj.put("relationship", relationship);
        obj.put("country", "221");
        obj.put("telephone", "");
        obj.put("mobile", mobile);
        obj.put("delivery_date", delivery_date);
        // The same delivery time goes out under both ajkx_time and delivery_time.
        obj.put("ajkx_time", delivery_time);
        obj.put("occasion", occasion);
        obj.put("yourMessage", message);
        obj.put("yourSignature", signature);
        obj.put("sendAnonymously", annoy);
        obj.put("payment_method", payment);
        obj.put("ip_addr", "");
        obj.put("product_objects", "");
        obj.put("country_id", "221");
        obj.put("delivery_time", delivery_time);
        obj.put("delivery_year", "2015");
        obj.put("delivery_month", "09");
        obj.put("discount_coupon", coupon);
        obj.put("billing", "");
        obj.put("firstname2", "");
        obj.put("lastname2", "");
        obj.put("street_address2", "");
        obj.put("suburb2", "");
        obj.put("postcode2", "");
        obj.put("city2", "");
        obj.put("location2", "");
        obj.put("relationship2", "");
        obj.put("country2", "221");
        obj.put("telephone2", "");
        obj.put("mobile2", "");
        obj.put("os", "android");
        obj.put("is_new_app", "Y");
        obj.put("slot_id", slot);

        // The gateway response goes under a key chosen by payment name: PayPal uses
        // paypal_response, ppc uses checkout_response, and any other name adds neither.
        if (payment.equals("PayPal")) {
            obj.put("paypal_response", paymentRes);
        } else if (payment.equals("ppc")) {
            obj.put("checkout_response", paymentRes);
        }

        obj.put("ip", Constants.EXTERNAL_IP_ADDRESS);
        obj.put("apps_vers", Constants.APP_VERSION);
        obj.put("os_vers", Constants.OS_VERSION);

        new Network(MainActivityOld.this).execute(obj, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Boolean.parseBoolean ignores case, so only the text true in any case counts
                    // as success.
                    boolean result = Boolean.parseBoolean(res.getString("result"));
                    if (result) {
                        // On success the whole reply is passed as a string Bundle to
                        // fbLogin.sendOrderData, the order id and points are stored, and only then
                        // is the cart cleared, which leads to the confirmation screen.
                        Bundle bundle = jsonToBundle(res);
                        fbLogin.sendOrderData(bundle);
                        prefs.setOrders(res.getString("order_id"), res.getString("customer_points"));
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

    @Override
    public void googleLoginAction(GoogleSignInAccount account) {
        // A missing photo URL becomes an empty string, so sendLoginDetails never receives a null
        // picture value.
        String profileImage = "";
        if (account.getPhotoUrl() != null) {
            profileImage = account.getPhotoUrl().toString();
        }
        sendLoginDetails(account.getDisplayName(), account.getEmail(), profileImage);
    }

    /**
     * Registers a social login with the backend; data is sent as the first name and the device id
     * fills both device_token and device_id. On result true the user id, email and profile are
     * stored and the screen returns to the cart or to my account depending on the stored
     * back-history flag. The server's response text is shown either way; a missing key or
     * non-numeric id throws and is only logged, so no dialog appears.
     */
    public void sendLoginDetails(String data, String email, String profileImage) {
        Map<String, String> obj = new HashMap<>();
        obj.put("action", Network.M_FB_GP_LOGIN);
        obj.put("firstname", data);
        obj.put("lastname", "");
        obj.put("email_address", email);
        obj.put("subscribe", "1");
        obj.put("device_token", Prefs.getDeviceId(getApplicationContext()));
        obj.put("mobile_type", "1");
        obj.put("device_id", Prefs.getDeviceId(getApplicationContext()));
        obj.put("cur", prefs.getCurrencySymbol());
        new Network(MainActivityOld.this).execute(obj, new VResponse() {
            @Override
            public void output(String output) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));
                    if (result) {
                        prefs.setUserId(Integer.parseInt(jsonObject.getString("user_id")));
                        prefs.setEmail(email);
                        prefs.setUserInfo(jsonObject.getString("first_name"), jsonObject.getString("last_name"), jsonObject.getString("default_address_id"),
                                jsonObject.getString("telephone"), profileImage, Integer.parseInt(jsonObject.getString("country_id")), jsonObject.getString("country_name"));
                        if (prefs.getBackHistory().equals(Prefs.FLAG_LOGIN_BACKTO_CART)) {
                            backTO(new CartFragment());
                        } else {
                            backTO(new MyAccountFragment());
                        }
                    }
                    CustomDialog custom3 = new CustomDialog(MainActivityOld.this);
                    custom3.setTitle("GarmeLio");
                    custom3.setMessage(jsonObject.getString("response"));
                    custom3.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void facebookLoginAction(String data, String email, String profileImage) {
        // Skipped when already signed in, so a repeated Facebook callback does not register the
        // login again.
        if (!prefs.isLoggedIn()) {
            prefs.setLoginType(Prefs.LOGIN_FACEBOOK);
            sendLoginDetails(data, email, profileImage);
        }
    }

    @Override
    public void facebookLoginError(String error) {
        // Shows the Facebook error text exactly as given.
        CustomDialog custom5 = new CustomDialog(MainActivityOld.this);
        custom5.setTitle("Garmelio");
        custom5.setMessage(error);
        custom5.show();
    }

    /**
     * Copies each top-level key into a Bundle with putString; getString turns numbers and nested
     * objects into their text form, so the bundle holds strings only.
     */
    public Bundle jsonToBundle(JSONObject object) throws Exception {
        Bundle map = new Bundle();
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = object.getString(key);
            map.putString(key, value);
        }
        return map;
    }

    /**
     * Shows or hides the tab bar inside the included app bar; any exception is only logged.
     */
    public void showTab(boolean flag) {
        try {
            if (flag) {
                tab_bar_layout.setVisibility(View.VISIBLE);
            } else {
                tab_bar_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success() {
        // Requests call permission when it is missing; if it is already granted nothing further
        // happens here.
        MarshMallowPermission permission = new MarshMallowPermission(MainActivityOld.this);
        if (!permission.checkPermissionForCall()) {
            permission.requestPermissionForCall();
        }
    }

    /**
     * Codes stored in navItemIndex by the bottom tabs and backTO helpers. HOME is 0, the same as
     * drawer position 0, so back handling treats it as home; the others are non-zero, so a back
     * press on their screens returns to drawer position 0.
     */
    private static class NavigationDrawerTabs {

        static final int HOME = 0;
        static final int CART = 100;

        static final int SEARCH = 200;

        static final int MY_ACCOUNT = 300;

        static final int MORE = 400;
    }

}
