/*
 * Inflates the static privacy layout and puts up the currency toolbar through
 * MainActivity.changeToolbar. The toolbar's callback makes its back arrow return to the terms, so
 * the host must be a MainActivity.
 */
package com.garmelio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ToolbarActionListener;

/**
 * The privacy statement, opened from its link in the terms. Back returns to the terms.
 */
public class PrivacyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_currency, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // A new FragmentTermsCondition is built on each tap and handed to
                // MainActivity.backTO, with getActivity read at that moment.
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new FragmentTermsCondition());
                    }
                });
            }
        });
        return view;
    }
}
