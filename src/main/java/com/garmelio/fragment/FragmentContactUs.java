/*
 * Contact screen with three rows: a phone call, an email, and an in-app help chat. The toolbar
 * back arrow goes to MoreDetailsFragment when this fragment was given arguments and otherwise
 * takes a plain back step. The call row first needs the call permission, the email row opens a
 * chooser of mail apps, and the help row opens ChatFragment with its "flag" argument set to true.
 */
package com.garmelio.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialogCall;
import com.garmelio.classes.MarshMallowPermission;
import com.garmelio.classes.ToolbarActionListener;

public class FragmentContactUs extends Fragment implements View.OnClickListener {
    LinearLayout lineCall, lineEmail, lineHelp;
    private OnFragmentInteractionListener mListener;

    public static FragmentContactUs newInstance() {
        FragmentContactUs fragment = new FragmentContactUs();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contactus, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The value read is ignored; with no arguments getArguments() returns
                            // null and this line throws, which sends control to the catch and the
                            // plain back step instead.
                            getArguments().getBoolean("flag");
                            ((MainActivity) getActivity()).backTO(getActivity(), new MoreDetailsFragment());
                        } catch (Exception e) {
                            ((MainActivity) getActivity()).backTO(getActivity());
                        }
                    }
                });
            }
        });

        findViewById(view);

        lineCall.setOnClickListener(this);
        lineEmail.setOnClickListener(this);
        lineHelp.setOnClickListener(this);


        return view;
    }

    private void findViewById(View view) {
        lineCall = view.findViewById(R.id.lineCall);
        lineEmail = view.findViewById(R.id.lineEmail);
        lineHelp = view.findViewById(R.id.lineHelp);
    }

    /**
     * Does nothing while no listener is held.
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
        // Cleared on detach so the fragment does not keep a reference to an object from its old
        // host.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lineCall:
                try {
                    // Without the permission this tap only requests it and no dialog appears; the
                    // call dialog opens only on a tap made while the permission is already held.
                    MarshMallowPermission permission = new MarshMallowPermission(getActivity());
                    if (!permission.checkPermissionForCall()) {
                        permission.requestPermissionForCall(true);
                    } else {
                        new CustomDialogCall(getActivity()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lineEmail:
                Intent email = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email, and the
                // catch below shows a toast when no app can take the intent.
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"customerservice@store.example"});


                try {
                    startActivity(Intent.createChooser(email, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lineHelp:
                Fragment fragment = new ChatFragment();
                Bundle bundle = new Bundle();
                // Tells ChatFragment it was opened from this screen with "flag" set to true, the
                // same key this fragment's own back arrow checks for.
                bundle.putBoolean("flag", true);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).changeFragment(1100, "", fragment);
                break;
            default:
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
