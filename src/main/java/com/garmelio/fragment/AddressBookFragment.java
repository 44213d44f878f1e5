/*
 * Shows the signed-in customer's saved addresses in a one-column list that a search box filters,
 * with a button that opens the add-address screen. When the view is built, the toolbar is swapped
 * for a titled one. Its back control returns either to the account screen or to the previous
 * screen, depending on a back-history flag held in Prefs. A user who is not logged in gets a
 * feedback dialog instead of a fetch, and its success callback sends them back. Otherwise init
 * sends a request carrying the customer id and fills the list and adapter from the JSON reply.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.AddressBookAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.AddressBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DialogCallback so that the login prompt created in onCreateView can report back
 * through success().
 */
public class AddressBookFragment extends Fragment implements View.OnClickListener, DialogCallback {
    RecyclerView recycler_view;
    Button address_btn_add;
    /**
     * Null until init's first accepted reply, and always null for a logged-out user, which is why
     * the search watcher checks it before filtering.
     */
    AddressBookAdapter adapter;
    /**
     * Backing list handed to the adapter; init's callback clears and refills it on every reply.
     */
    List<AddressBook> list = new ArrayList<>();
    ImageView background_search_image;
    EditText et_search;

    public AddressBookFragment() {
        // Required empty public constructor
    }

    public static AddressBookFragment newInstance() {
        AddressBookFragment fragment = new AddressBookFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_book, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView txt = (TextView) toolbar.findViewById(R.id.toolbar_title);
                txt.setText("Address Book");
                RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layParams.addRule(RelativeLayout.CENTER_VERTICAL);
                txt.setLayoutParams(layParams);
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Prefs prefs = new Prefs(getActivity());
                            // Only when the flag equals MyAccountFragment's flag does back open a
                            // fresh MyAccountFragment; any other value, including an empty one,
                            // does plain back navigation.
                            if (prefs.getBackHistory().equals(MyAccountFragment.FLAG_BACK_TO_ACCOUNT)) {
                                ((MainActivity) getActivity()).backTO(getActivity(), new MyAccountFragment());
                            } else {
                                ((MainActivity) getActivity()).backTO(getActivity());
                            }
                            // Reset after either branch, so a later back press from here takes the
                            // plain path unless the flag is set again.
                            prefs.setBackHistory("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Views must be bound before the login check and the listeners below, all of which use
        // them.
        findViewById(view);

        if (!new Prefs(getActivity()).isLoggedIn()) {
            // Passing this as the callback routes the dialog's success into success() at the end
            // of this class, which navigates back.
            CustomDialogFeedback customDialogFeedback = new CustomDialogFeedback(getActivity(), this);
            customDialogFeedback.setTitle("Garmelio");
            customDialogFeedback.setMessage("Please Login to access");
            customDialogFeedback.show();
        } else {
            init();
        }

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until init's reply creates the adapter, typing only toggles the background
                // image.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
                // The background image is visible only while the box is empty: typing "a" hides
                // it, and deleting back to nothing shows it again.
                if (s.toString().length() == 0) {
                    if (background_search_image.getVisibility() == View.INVISIBLE) {
                        background_search_image.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (background_search_image.getVisibility() == View.VISIBLE) {
                        background_search_image.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        recycler_view.addItemDecoration(new SpacesItemDecoration(5));
        address_btn_add.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        address_btn_add = (Button) view.findViewById(R.id.address_btn_add);
        et_search = (EditText) view.findViewById(R.id.et_search);
        background_search_image = (ImageView) view.findViewById(R.id.background_search_image);
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the request map from the get-address-book action and the customer id held in Prefs,
     * then hands it to Network with a callback that rebuilds the list.
     */
    private void init() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> m = new HashMap<>();
        m.put("action", Network.M_GET_ADDRESS_BOOK);
        m.put("customer_id", prefs.getUID());

        new Network(getActivity()).execute(m, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    // Cleared first, so entries from an earlier reply never survive, even when the
                    // new reply is rejected.
                    list.clear();
                    JSONObject object = new JSONObject(response);
                    // result arrives as a string; Boolean.parseBoolean gives true only for "true"
                    // in any letter case, so any other value leaves the list empty and sets no
                    // adapter.
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        JSONArray array = object.getJSONArray("addresses");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject addressObject = array.getJSONObject(i);
                            // Every field is read with getString, so a missing key or a
                            // non-numeric address_book_id throws into the catch below, which ends
                            // parsing before any adapter is set.
                            list.add(new AddressBook(
                                    Integer.parseInt(addressObject.getString("address_book_id")),
                                    addressObject.getString("gift_recipient"),
                                    addressObject.getString("city"),
                                    addressObject.getString("street"),
                                    addressObject.getString("suburb"),
                                    addressObject.getString("location"),
                                    addressObject.getString("mobile")
                            ));
                        }
                        adapter = new AddressBookAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // A GridLayoutManager with one column lays the entries out as a plain
                        // vertical list.
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, in onCreateView.
        if (v.getId() == R.id.address_btn_add) {
            ((MainActivity) getActivity()).changeFragment(200, new AddAddressBookFragment());
        }
    }

    /**
     * Reached from the login dialog shown to logged-out users; it returns to the previous screen.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity());
    }
}
