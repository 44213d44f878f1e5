/*
 * Builds the More tab. Creating the view binds four menu rows and two text views, marks the More
 * bottom-nav tab as selected, and sets a simple toolbar titled "More". It then fills the version
 * line from the installed package. A click on a row picks a destination fragment and a position
 * code, attaches a Bundle with "flag" set to true, and passes both to the host activity's
 * changeFragment. Every activity call casts to MainActivity, so the fragment depends on that host.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ToolbarActionListener;

public class MoreDetailsFragment extends Fragment implements View.OnClickListener {

    RelativeLayout relativeCurreny, relativefaq, relativecontact, relativeterms;
    TextView txtVersion;
    TextView txtRights;

    private OnFragmentInteractionListener mListener;

    public MoreDetailsFragment() {
    }


    public static MoreDetailsFragment newInstance() {
        MoreDetailsFragment fragment = new MoreDetailsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_details, container, false);
        // Binding comes first, because the listener and text calls below dereference these fields.
        findViewById(view);
        ((MainActivity) getActivity()).changeTab(R.id.bottom_nav_ll_more);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_simple, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_toolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv_toolbar.setText("More");
            }
        });
        relativeterms.setOnClickListener(this);
        relativeCurreny.setOnClickListener(this);
        relativefaq.setOnClickListener(this);
        relativecontact.setOnClickListener(this);
        PackageManager manager = getActivity().getPackageManager();
        // "1.0.0" remains the shown version if the package lookup throws; the catch takes any
        // exception. For example, an installed versionName of 2.3 displays as "Version 2.3".
        String versionName = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        txtVersion.setText("Version " + versionName);
        txtRights.setText(getResources().getString(R.string.version_details));
        return view;
    }


    private void findViewById(View view) {
        relativeCurreny = (RelativeLayout) view.findViewById(R.id.relativeCurreny);
        relativefaq = (RelativeLayout) view.findViewById(R.id.relativefaq);
        relativecontact = (RelativeLayout) view.findViewById(R.id.relativecontact);
        relativeterms = (RelativeLayout) view.findViewById(R.id.relativeterms);
        txtVersion = (TextView) view.findViewById(R.id.txtVersion);
        txtRights = (TextView) view.findViewById(R.id.txtRights );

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
    public void onClick(View v) {
        // All rows are handled here; the switch picks the target fragment and its position code.
        int id = v.getId();
        Fragment fragment=null;
        // 1200 is kept for the currency row and the default case; the terms, FAQ and contact rows
        // override it with 1500, 1300 and 1400.
        int position=1200;
        switch (id) {
            case R.id.relativeCurreny:
                fragment=new CurrencyFragment();
                break;
            case R.id.relativeterms:
                fragment=new FragmentTermsCondition() ;
                position=1500;
                break;
            case R.id.relativefaq:
                fragment=new FAQFragment();
                position=1300;
                break;
            case R.id.relativecontact:
                fragment=new FragmentContactUs();
                Bundle bundle = new Bundle ();
                bundle.putBoolean("flag",true);
                fragment.setArguments(bundle);
                position=1400;
                break;
            // An unmatched id still navigates: it opens the home fragment at position 1200.
            default:
                fragment=HomeFragmentV2.newInstance();
            break;
        }

        // Every branch above assigns fragment, so setArguments here never meets null. The final
        // arguments are always a Bundle with "flag" set to true.
        Bundle bundle = new Bundle ();
        bundle.putBoolean("flag",true);
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragment(position,"",fragment);
    }
    /**
     * Callback type for mListener; onButtonPressed forwards URIs to it when one is set.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
}
