/*
 * Lets the user pick a country from a server-supplied list and stores the choice in Prefs. init
 * requests the list through Network and builds one CountryModel per entry. An entry is marked
 * selected when its id matches the stored country id. Only after that does init create the adapter
 * and attach it to the RecyclerView. The search box filters that adapter as the text changes, and
 * the toolbar Done button saves the selected country's name and id before returning to
 * UpdateAccountInfo. Because the adapter exists only once the reply arrives, both the filter and
 * Done check it for null first.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CountryAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.CountryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryListFragment extends Fragment implements View.OnClickListener {
    RecyclerView recycler_view;
    /**
     * init appends to this list, and nothing in this class clears it.
     */
    List<CountryModel> list = new ArrayList<>();
    CountryAdapter adapter;
    EditText et_search;
    /**
     * Created in onCreateView before init runs, because init's reply reads the stored country id
     * from it.
     */
    Prefs prefs;

    public CountryListFragment() {
    }

    public static CountryListFragment newInstance() {
        CountryListFragment fragment = new CountryListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_country_list, container, false);
        // Must come before init and before the Done handler, since both read prefs.
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView back_title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                back_title.setText("Country List");
                toolbar.findViewById(R.id.toolbar_ll_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       ((MainActivity) getActivity()).backTO(getActivity(), new UpdateAccountInfo());
                    }
                });

                toolbar.findViewById(R.id.toolbar_tv_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter is null until the list reply arrives. A tap before then, or
                        // after a failed load, gets the same prompt as having nothing selected.
                        CountryModel model = adapter != null ? adapter.getSelectedCountry() : null;
                        if(model == null){
                            CustomDialog dialog = new CustomDialog(getActivity());
                            dialog.setTitle("Garmelio");
                            dialog.setMessage("Please Select Country");
                            dialog.show();
                        }else {
                            // Both name and id are stored. The id is what marks the entry as
                            // selected the next time the list loads.
                            prefs.setCountryName(model.getName());
                            prefs.setCountryId(model.getId());
                            ((MainActivity) getActivity()).backTO(getActivity(), new UpdateAccountInfo());
                        }
                    }
                });
            }
        });
        findViewById(view);
        // init runs before the text watcher is added. The adapter arrives later, which is why the
        // watcher checks it for null.
        this.init();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing before the list has loaded does nothing, and that text is not applied
                // once the adapter is created.
                if (adapter != null) {
                    adapter.filter(editable.toString());
                }

            }
        });

        return view;
    }

    private void findViewById(View view){
        recycler_view = (RecyclerView)view.findViewById(R.id.recycler_view);
        et_search = (EditText) view.findViewById(R.id.et_search);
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

    private void init(){
        // The request carries only the M_GET_COUNTRY action. The reply is read as a JSON object
        // holding "result" and "countryList".
        Map<String, String>paramsCurrency = new HashMap<String, String>();
        paramsCurrency.put("action", Network.M_GET_COUNTRY);

        Network connection = new Network(getContext());
        connection.execute(paramsCurrency, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    boolean bool = Boolean.parseBoolean(jsonRootObject.getString("result"));

                    if(!bool) {
                        JSONArray jsonArray = jsonRootObject.getJSONArray("countryList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String pri = object.getString("country_iso_code_2");
                            // country_id arrives as a string and is parsed. A non-numeric value
                            // throws and jumps to the catch, so no list appears.
                            int id = Integer.parseInt(object.getString("country_id"));
                            // The last argument is true only for an entry whose id equals the
                            // stored country id. For example, a stored id of 14 marks the country
                            // with id 14.
                            CountryModel model = new CountryModel(id, object.getString("country_name"),
                                    pri, object.getString("country_iso_code_3"),
                                    object.getString("dail_code"),prefs.getCountryId() == id ? true : false);

                            list.add(model);
                        }
                        // The adapter and layout are set up only after the loop. A parse failure
                        // part way through leaves the RecyclerView without an adapter, even though
                        // some models were already added to the list.
                        adapter = new CountryAdapter(getActivity(), list);
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                        recycler_view.addItemDecoration(new SpacesItemDecoration(5));
                        recycler_view.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The reply can arrive after the fragment has lost its activity; in that case
                    // the error is only logged and no dialog is shown.
                    if (getActivity() != null) {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle("Garmelio");
                        dialog.setMessage("Unable to load country list");
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
