/*
 * Lists the credit cards stored in Prefs for the current user in a single-column RecyclerView,
 * followed by one extra empty CreditCard entry. onCreateView rebuilds the list from Prefs each
 * time the view is created and hands it to a new CreditCardAdapter. The toolbar back button
 * returns to MyAccountFragment. No network call is made here.
 */
package com.garmelio.fragment;

import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CreditCardAdapter;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.models.CreditCard;

import java.util.ArrayList;
import java.util.List;

public class CreditCardsFragment extends Fragment implements View.OnClickListener {
    RecyclerView recycler_view;
    CreditCardAdapter adapter;
    /**
     * Field initialised once per instance. onCreateView clears and refills it on each call.
     */
    List<CreditCard> list = new ArrayList<>();
    LinearLayout add_new;

    public CreditCardsFragment() {
    }

    public static CreditCardsFragment newInstance() {
        CreditCardsFragment fragment = new CreditCardsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_credit_cards, container, false);


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView back_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                back_title.setText("Credit Cards");
                RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
                back_title.setLayoutParams(titleParam);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception from this navigation is logged and the current screen
                        // stays.
                        try {
                            ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        findViewById(view);


        Prefs prefs = new Prefs(getActivity());
        // The list field outlives the view, so without this clear every return to the screen would
        // repeat the stored cards.
        list.clear();
        // Cards are read for the id returned by getUID, so only that user's stored cards appear.
        list.addAll(prefs.getCreditCard(prefs.getUID()));
        // The blank CreditCard is always last, after the stored cards. For example, two saved
        // cards give a list of three items.
        list.add(new CreditCard());
        adapter = new CreditCardAdapter(getActivity(),list);
        recycler_view.setAdapter(adapter);
        // A grid with one column lays the items out as a plain vertical list.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(),1));

        return view;
    }

    private void findViewById(View view){
        recycler_view = (RecyclerView)view.findViewById(R.id.recycler_view);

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
