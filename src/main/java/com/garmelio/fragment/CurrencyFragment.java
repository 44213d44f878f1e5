/*
 * Shows a list of currencies and stores the one the user picks. On view creation it installs a
 * toolbar with a back arrow, loads two parallel string arrays of entries and symbols, and
 * preselects the currency already held in Prefs. Tapping a row highlights it, saves the entry
 * minus its first character together with the symbol at the same index, then shows a confirmation
 * dialog.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CustomListViewAdapter;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.stickyadapter.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Arrays;

public class CurrencyFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private ArrayList<String> currencyList;
    /**
     * Read by index alongside currencyList, so the two resource arrays must keep the same order
     * and length.
     */
    private ArrayList<String> currencySymbol;
    private StickyListHeadersListView listView;
    public static final String CURRENCY_TOOLBAR = "CURRENCY_TOOLBAR";
    private CustomListViewAdapter adapter;
    Prefs pref;

    public static CurrencyFragment newInstance() {
        CurrencyFragment fragment = new CurrencyFragment();
        return fragment;
    }
    public CurrencyFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View contentView = inflater.inflate(R.layout.fragment_currency, container, false);
        // Created before the click listener is set, because both the preselection below and every
        // row tap read or write through it.
        pref = new Prefs(getActivity());
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_currency,false, new ToolbarActionListener() {

            Toolbar  toolbar;
            @Override
            public void actionPerformed(Toolbar m_actionToolbar) {
                toolbar = m_actionToolbar;

                View backbtn = toolbar.findViewById(R.id.currency_img_backarrow);
                backbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the fragment has an arguments bundle, back goes to a new
                        // MoreDetailsFragment. Otherwise getArguments() returns null, the call
                        // throws, and the catch falls back to the one-argument backTO.
                        try {
                            boolean flag=getArguments().getBoolean("flag");
                            ((MainActivity)getActivity()).backTO(getActivity(), new MoreDetailsFragment());

                        }
                        catch (Exception e){
                            ((MainActivity)getActivity()).backTO(getActivity());
                        }
                    }
                });
               }
        });

            listView=(StickyListHeadersListView) contentView.findViewById(R.id.list);

            currencyList=new ArrayList<String>();
            currencySymbol=new ArrayList<String>();

            currencyList.addAll(Arrays.asList(getResources().getStringArray(R.array.currency_array)));
            currencySymbol.addAll(Arrays.asList(getResources().getStringArray(R.array.currency_array_values)));

            adapter=new CustomListViewAdapter(getActivity(), currencyList);
            listView.setAdapter(adapter);

            // An empty stored currency skips preselection, leaving no row highlighted.
            String cur_cur= pref.getCurrency();
            if(!cur_cur.isEmpty()){
                // Entries carry a one-letter prefix, so a stored "USD" is looked up first as
                // "aUSD" and only then as "bUSD".
                if(currencyList.contains("a" +cur_cur)) {
                    int position=0;
                    for(String cur:currencyList){
                        if(cur.equalsIgnoreCase("a" + cur_cur))
                            adapter.setSelectedPosition(position);
                            // Despite the indentation, this runs on every iteration, so position
                            // always equals the current index. The loop does not stop at a match,
                            // so a later case-insensitive match overrides an earlier one.
                            position++;
                    }
                }
                else if(currencyList.contains("b" + cur_cur)) {
                    int position=0;
                    for(String cur:currencyList){
                        if(cur.equalsIgnoreCase("b" +cur_cur))
                            adapter.setSelectedPosition(position);
                        position++;
                    }
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The adapter only redraws the highlight after notifyDataSetChanged.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();

                    // substring(1) strips the prefix, for example "aUSD" becomes "USD". That is
                    // the form the preselection above expects to read back.
                    pref.setCurrency(currencyList.get(position).substring(1),currencySymbol.get(position));

                    CustomDialog alert = new CustomDialog(getActivity());
                    alert.setTitle(getResources().getString(R.string.currency_alert));
                    // The message shows the stripped code, not the prefixed entry.
                    alert.setMessage(getResources().getString(R.string.currency_title)+" "+currencyList.get(position).substring(1));
                    alert.show();
                }
            });



        return contentView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        // Dropping the listener here means a detached fragment keeps no reference to a host
        // callback.
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
