/*
 * Lists the customer's saved delivery addresses. onCreateView switches MainActivity's toolbar to a
 * bar with a centered title and a back button that leads to DeliveryAddressesFragment, then binds
 * the RecyclerView and calls init. init posts the stored customer id, parses each returned address
 * into the shared list and attaches a new SavedAddressesAdapter. When the server reports no
 * result, a CustomDialogFeedback is shown with this fragment as its DialogCallback, which ties it
 * to success().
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.SavedAddressesAdapter;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.SavedAddresses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedAddressesFragment extends Fragment implements View.OnClickListener, DialogCallback {
    RecyclerView recycler_view;
    SavedAddressesAdapter adapter;

    /**
     * Cleared at the start of every response, so a reload never duplicates entries.
     */
    List<SavedAddresses> list = new ArrayList<>();

    public SavedAddressesFragment() {
        // Required empty public constructor
    }

    public static SavedAddressesFragment newInstance() {
        return new SavedAddressesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_saved_addresses, container, false);
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView toolbar_title = (TextView)toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Saved Addresses");

                //----Setting Layout Params
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // These new params replace the title's previous ones. Centering on both axes keeps
                // the title in the middle of the bar whatever its text width.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                toolbar_title.setLayoutParams(layoutParams);

                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty Bundle is attached so the target fragment's getArguments()
                        // returns a non-null bundle.
                        Fragment fragment = new DeliveryAddressesFragment();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);
                        ((MainActivity)getActivity()).backTO(getActivity(), fragment);
                    }
                });
            }
        }, true);
        findViewById(view);
        init();
        return view;
    }

    private void findViewById(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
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
     * This is the DialogCallback given to the feedback dialog in init's no-result branch, and it
     * moves to a new DeliveryAddressesFragment.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new DeliveryAddressesFragment());
    }

    public void onButtonPressed(Uri uri) {

    }

    private void init(){
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_SAVES_ADDRESS);
        // The lookup is keyed by the stored user id, and the same fixed country_id is sent with
        // every request.
        params.put("customer_id", prefs.getUID());
        params.put("country_id", "221");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try{
                    // The list is cleared before parsing, even when the result turns out not to be
                    // true.
                    list.clear();
                    JSONObject object = new JSONObject(response);
                    // Only a result whose text is "true" in any letter case counts as success.
                    // Anything else takes the dialog branch.
                    if(Boolean.parseBoolean(object.getString("result"))){

                        JSONArray orders = object.getJSONArray("customerAddresses");
                        for(int i = 0; i < orders.length(); i++){
                            JSONObject item = orders.getJSONObject(i);
                            String recipientType = item.getString("location_type");

                            String location_type = item.getString("location_type");
                            String relationship = item.getString("relationship");
                            String recipient_type = "";
                            String relationship_value = "";

                            // Known location types keep their fields; otherwise the two values are swapped
                            if(recipientType.equals("Office") || recipientType.equals("Home") || recipientType.equals("Hospital") || recipientType.equals("School") || recipientType.equals("Others")){
                                recipient_type = item.getString("location_type");
                                relationship_value = item.getString("relationship");
                            }else{
                                // Example: location_type "Uncle" with relationship "Home" matches
                                // none of the five names, because the comparison is
                                // case-sensitive. This entry therefore gets recipient_type "Home"
                                // and relationship "Uncle".
                                recipient_type = item.getString("relationship");
                                relationship_value = item.getString("location_type");
                            }

                            // address_book_id arrives as text and is parsed here. A non-numeric id
                            // throws and aborts the loop, so no adapter is attached in this call.
                            // The last argument is true only for the first address in the server's
                            // order (i == 0).
                            list.add(new SavedAddresses(Integer.parseInt(item.getString("address_book_id")),
                                    item.getString("recipient_name"),
                                    recipient_type,
                                    relationship_value,
                                    item.getString("address_line1"),
                                    item.getString("address_line2"),
                                    item.getString("city"),
                                    item.getString("mobile_number"),
                                    item.getString("country_name"),
                                    item.getString("postcode"),
                                    item.getString("telephone"),
                                    (i == 0)?true:false
                            ));
                        }

                        // The adapter is rebuilt on every successful load, and the one-column
                        // GridLayoutManager gives a plain vertical list.
                        adapter = new SavedAddressesAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(),1));
                    }else{
                        // Passing this fragment as the DialogCallback links the dialog to
                        // success().
                        CustomDialogFeedback d = new CustomDialogFeedback(getActivity(), SavedAddressesFragment.this);
                        d.setTitle("Garmelio");
                        d.setMessage("No Saved Address Found");
                        d.show();
                    }
                } catch (Exception e){
                    // Malformed JSON, missing keys or a bad id end up here and are only logged,
                    // and no dialog is shown for them.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
