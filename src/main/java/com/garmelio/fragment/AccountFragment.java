/*
 * Builds the account-information screen: it inflates its layout, swaps the host activity's toolbar
 * for one with a centered "Your Information" title, and returns the view. The toolbar's back
 * control reads a back-history flag from Prefs to pick between reopening MyAccountFragment and a
 * plain step back, then clears the flag. A private routine posts an address-book request for the
 * stored customer id and walks the "addresses" array of the reply when its "result" is true.
 */
package com.garmelio.fragment;

import android.content.Context;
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
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener {

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);

        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        MainActivity ma = (MainActivity) getActivity();
        ma.changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolBar) {
                TextView tv = toolBar.findViewById(R.id.toolbar_title);
                tv.setText("Your Information");
                // RelativeLayout rules only take effect when the title's parent is a
                // RelativeLayout; WRAP_CONTENT plus both centering rules puts the title in the
                // middle of the toolbar.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tv.setLayoutParams(layoutParams);
                toolBar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Prefs prefs = new Prefs(getActivity());
                            // A matching flag rebuilds MyAccountFragment as the target; any other
                            // value, including an empty one, takes the generic back step. A null
                            // history would throw here and be caught below, so no navigation and
                            // no flag reset happen.
                            if (prefs.getBackHistory().equals(MyAccountFragment.FLAG_BACK_TO_ACCOUNT)) {
                                MainActivity ma = (MainActivity) getActivity();
                                ma.backTO(getActivity(), new MyAccountFragment());
                            } else {
                                MainActivity ma = (MainActivity) getActivity();
                                ma.backTO(getActivity());
                            }
                            // Clearing the flag after navigating means the next read of it returns
                            // an empty value rather than the account flag.
                            prefs.setBackHistory("");
                        } catch (Exception e) {
                            // Any failure in reading prefs or navigating is only printed, leaving
                            // the user on this screen.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        findViewById(view);
        return view;
    }

    /**
     * Builds the address-book request from the action constant and the customer id saved in Prefs.
     */
    private void init() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("action", Network.M_GET_ADDRESS_BOOK);
        mHashMap.put("customer_id", prefs.getUID());

        // The network call delivers the raw response text to output(), so all JSON parsing happens
        // in this callback.
        new Network(getActivity()).execute(mHashMap, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("result");
                    // Boolean.parseBoolean is true only for "true" in any case; "1", "yes" or an
                    // empty string skip the address array.
                    if (Boolean.parseBoolean(result)) {
                        JSONArray jsonArray = jObj.getJSONArray("addresses");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing "result" or "addresses" key throws
                    // JSONException, which is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        });

    }

    private void findViewById(View view) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onClick(View view) {

    }
}
