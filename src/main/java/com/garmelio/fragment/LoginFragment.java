/*
 * Shows the login screen and hides the host activity's toolbar while it is open. Creating the view
 * binds five views and sends all their clicks through one onClick switch. Sign-in and
 * create-account taps open new fragments through the activity's changeFragment. The back image
 * returns to the cart or the account screen, depending on the back-history flag saved in Prefs.
 * The Google and Facebook images start sign-in through login helpers held by the host activity,
 * and on stop the Facebook helper's token and profile trackers are stopped. Every call casts
 * getActivity() to MainActivity, so the fragment only works inside that activity.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.Profile;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Prefs;

public class LoginFragment extends Fragment implements View.OnClickListener {
    TextView login_tv_create_account;
    ImageView login_img_signin,back_img;
    ImageView img_google_plus,img_facebook;

    private OnFragmentInteractionListener mListener;

    public LoginFragment() {
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login, container, false);

        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
        // findViewById must run before the listener registrations below, because they dereference
        // the fields it fills.
        findViewById(view);
        login_tv_create_account.setOnClickListener(this);
        login_img_signin.setOnClickListener(this);
        back_img.setOnClickListener(this);
        img_google_plus.setOnClickListener(this);
        img_facebook.setOnClickListener(this);

        return view;
    }

    /**
     * Looks the views up in the freshly inflated layout rather than in the activity, so it works
     * before the view is attached.
     */
    private void findViewById(View v) {
        login_tv_create_account = (TextView) v.findViewById(R.id.login_tv_create_account);
        login_img_signin = (ImageView) v.findViewById(R.id.login_img_signin);
        back_img = (ImageView) v.findViewById(R.id.back_img);
        img_google_plus = (ImageView) v.findViewById(R.id.img_google_plus);
        img_facebook = (ImageView) v.findViewById(R.id.img_facebook);

    }

    /**
     * Forwards the URI only while a listener is set; onDetach clears it, so a call after detach
     * does nothing.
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here reach the default case and are ignored.
        switch (v.getId()) {
            // Sign-in and sign-up pass the same 1000 and empty string to changeFragment; only the
            // fragment differs.
            case R.id.login_img_signin:
                ((MainActivity) getActivity()).changeFragment(1000,"",new SignInFragment());
                break;
            case R.id.login_tv_create_account:
                ((MainActivity) getActivity()).changeFragment(1000,"",new SignUpFragment());
                break;
            // The destination depends on the flag that the opening screen stored: the cart flag
            // leads to a new CartFragment, and any other stored value leads to a new
            // MyAccountFragment.
            case R.id.back_img:
                Prefs prefs = new Prefs(getActivity());
                if (prefs.getBackHistory().equals(Prefs.FLAG_LOGIN_BACKTO_CART)) {
                    ((MainActivity) getActivity()).backTO(getActivity(),new CartFragment());
                } else {
                    ((MainActivity) getActivity()).backTO(getActivity(),new MyAccountFragment());
                }
                break;
            case R.id.img_google_plus:
                ((MainActivity) getActivity()).login.signIn();
                break;
            case R.id.img_facebook:
            ((MainActivity) getActivity()).fbLogin.doLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The catch-all means that if the helper or a tracker is not set up, the exception is only
        // logged and onStop still completes.
        try {
            ((MainActivity) getActivity()).fbLogin.accessTokenTracker.stopTracking();
            ((MainActivity) getActivity()).fbLogin.profileTracker.stopTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Profile.getCurrentProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type for mListener; a host that wants URIs from onButtonPressed implements it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
