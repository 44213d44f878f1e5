/*
 * Drives the My Account tab, whose texts and toolbar action depend on the login state kept in
 * Prefs. Creating the view binds the layout and refreshes the activity's login info. It also
 * selects the account tab and installs a toolbar whose right-hand text reads Logout or Login.
 * Tapping Login records a back-history flag and opens LoginFragment. Tapping Logout opens a
 * ConfirmDialog that answers through onActionComplete, which signs out by the stored login type
 * and resets the texts. The five menu rows open their screens only when logged in; otherwise they
 * show a login-required dialog.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.DialogCommunicator;

public class MyAccountFragment extends Fragment implements View.OnClickListener, DialogCommunicator {

    RelativeLayout relativeOrderhistory,relativeShipping,relativecredit,relativeReward,relativeAccount;
    LinearLayout lineAccountinfoHide;
    TextView txtVersion,textViewLoginLogout;
    TextView txtRights;
    TextView tv_login_info,tv_login_register_head;

    /**
     * Stored as the back history when the address book is opened from this screen.
     */
    public static String FLAG_BACK_TO_ACCOUNT = "backTOAccount";

    private OnFragmentInteractionListener mListener;

    public MyAccountFragment() {
    }

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);

        // Binding must come first, because the login texts and listeners set below use these
        // fields.
        findViewById(view);

        ((MainActivity) getActivity()).setLoginInfo();
        ((MainActivity)getActivity()).changeTab(R.id.bottom_nav_ll_myaccount);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_my_account, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
              TextView title=(TextView)toolbar.findViewById(R.id.toolbar_tv_title);
                title.setText("My Account");

                // textViewLoginLogout is only assigned inside this toolbar callback, and
                // onActionComplete writes to it later, so the logout updates rely on this callback
                // having run.
                textViewLoginLogout = (TextView) toolbar.findViewById(R.id.toolbar_tv_done);
                // pref is captured by the click listener, and each tap calls isLoggedIn again, so
                // the action follows the state at tap time rather than the label set here.
                final Prefs pref = new Prefs(getActivity());
                if (pref.isLoggedIn()) {
                    textViewLoginLogout.setText("Logout");
                }else{
                    textViewLoginLogout.setText("Login");
                }
                textViewLoginLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pref.isLoggedIn()) {
                            // Passing this fragment as the DialogCommunicator routes the dialog's
                            // result to onActionComplete.
                            ConfirmDialog dialog = new ConfirmDialog(getActivity(), MyAccountFragment.this);
                            dialog.setTitle("GarmeLio");
                            dialog.setMessage("Are you sure you want to logout?");
                            dialog.show();
                        } else {
                            // LoginFragment's back button only tests for the cart flag, and any
                            // other value, including this one, sends the user back to My Account.
                            pref.setBackHistory(Prefs.FLAG_LOGIN_BACKTO_MY_ACC);
                            ((MainActivity) getActivity()).changeFragment(100, new LoginFragment());
                        }
                    }
                });
            }
        });
        // A separate Prefs instance reads the login state to choose between the after-login texts
        // and the guest texts.
        if (new Prefs(getActivity()).isLoggedIn()) {
            tv_login_info.setText(getResources().getString(R.string.myaccount_info_after_login));
            tv_login_register_head.setText(getResources().getString(R.string.myaccount_info_after_login_reg));
        } else {
            tv_login_info.setText(getResources().getString(R.string.myaccount_info1));
            tv_login_register_head.setText(getResources().getString(R.string.myaccount_info));
        }


        PackageManager manager = getActivity().getPackageManager();
        // Only NameNotFoundException is caught here; if it is thrown, "1.0.0" is shown.
        String versionName = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txtVersion.setText("Version " + versionName);
        txtRights.setText(getResources().getString(R.string.version_details));
        relativeOrderhistory.setOnClickListener(this);
        relativecredit.setOnClickListener(this);
        relativeShipping.setOnClickListener(this);
        relativeReward.setOnClickListener(this);
        relativeAccount.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        relativeOrderhistory = (RelativeLayout) view.findViewById(R.id.relativeOrderhistory);
        relativecredit = (RelativeLayout) view.findViewById(R.id.relativecredit);
        relativeShipping = (RelativeLayout) view.findViewById(R.id.relativeShipping);
        relativeReward=(RelativeLayout)view.findViewById(R.id.relativeReward);
        relativeAccount=(RelativeLayout)view.findViewById(R.id.relativeAccount);
        lineAccountinfoHide = (LinearLayout) view.findViewById(R.id.lineAccountinfoHide);
        txtRights = (TextView) view.findViewById(R.id.txtRights);
        tv_login_info = (TextView) view.findViewById(R.id.tv_login_info);
        tv_login_register_head = (TextView) view.findViewById(R.id.tv_login_register_head);
    }

    @Override
    public void onClick(View v) {
        // Only the five row ids are handled. They share one login check, and a nested switch then
        // picks the screen.
        int id = v.getId();
        Fragment fragment = null;
        switch (id) {
            case R.id.relativeOrderhistory:
            case R.id.relativecredit:
            case R.id.relativeShipping:
            case R.id.relativeReward:
            case R.id.relativeAccount:
                Prefs pref = new Prefs(getActivity());
                if (pref.isLoggedIn()) {
                    switch (id) {
                        case R.id.relativeOrderhistory:
                            fragment = new OrderHistory();
                            break;
                        case R.id.relativecredit:
                            fragment = new CreditCardsFragment();
                            break;
                        case R.id.relativeShipping:
                            fragment = new AddressBookFragment();
                            // Only the address-book path records a back history; the other rows
                            // leave it unchanged.
                            pref.setBackHistory(FLAG_BACK_TO_ACCOUNT);
                            break;
                        case R.id.relativeReward:
                            fragment = new RewardsFragment();
                            break;
                        case R.id.relativeAccount:
                            fragment = new UpdateAccountInfo();
                            break;
                    }
                    // The nested switch assigns fragment for all five outer ids, so navigation
                    // happens whenever the user is logged in.
                    if (fragment != null)
                        ((MainActivity) getActivity()).changeFragment(200, fragment);
                } else {
                    showDialog();
                }
                break;
        }
    }

    /**
     * Only shows the notice; nothing here navigates to login.
     */
    public void showDialog() {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setTitle("Garmelio");
        dialog.setMessage("Please Login to access");
        dialog.show();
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActionComplete(boolean returnFlag) {
        if (returnFlag) {
            // The stored login type picks the sign-out path. Google signs out through the activity
            // helper and then clears Prefs. Facebook clears Prefs only when the helper's logout
            // returns true, and otherwise shows an error dialog. Any other type just clears Prefs.
            // After any branch, including a failed Facebook logout, the activity's login info is
            // refreshed.
            Prefs pref = new Prefs(getActivity());
            // login type 0: Google, 1: Facebook, otherwise a plain account
            if (pref.getLoginType() == Prefs.LOGIN_GPLUS) {
                ((MainActivity) getActivity()).login.signOut();
                pref.logout();
                textViewLoginLogout.setText("Login");
                tv_login_info.setText(getResources().getString(R.string.myaccount_info1));
                tv_login_register_head.setText(getResources().getString(R.string.myaccount_info));
            } else if (pref.getLoginType() == Prefs.LOGIN_FACEBOOK) {
                // On the failure path Prefs keeps the login, so the toolbar still reads Logout and
                // a retry goes through the confirm dialog again.
                if (((MainActivity) getActivity()).fbLogin.logout()) {
                    pref.logout();
                    textViewLoginLogout.setText("Login");
                    tv_login_info.setText(getResources().getString(R.string.myaccount_info1));
                    tv_login_register_head.setText(getResources().getString(R.string.myaccount_info));
                } else {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage("Something wants wrong, please try again...");
                    dialog.show();
                }
            } else {
                pref.logout();
                textViewLoginLogout.setText("Login");
                tv_login_info.setText(getResources().getString(R.string.myaccount_info1));
                tv_login_register_head.setText(getResources().getString(R.string.myaccount_info));
            }

            ((MainActivity) getActivity()).setLoginInfo();
        }
    }

    /**
     * Callback type for mListener; onButtonPressed forwards URIs to it only while it is set.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
