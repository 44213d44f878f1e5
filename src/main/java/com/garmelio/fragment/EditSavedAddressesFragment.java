/*
 * Edits one saved delivery address. onCreateView reads the address JSON from the
 * "selected_address" argument, fills the form, keeps the address id in ID and starts loading the
 * city list. Tapping the location or city field opens a bottom-sheet wheel picker instead of
 * typing. Toolbar "done" checks the form and posts it through save. A successful save shows a
 * feedback dialog with this fragment as its DialogCallback, and success() then goes back to
 * DeliveryAddressesFragment with the edited address. Toolbar "cancel" goes back to
 * SavedAddressesFragment without saving.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.SavedAddresses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditSavedAddressesFragment extends Fragment implements View.OnClickListener, DialogCallback {

    EditText cea_et_location, cea_et_name, cea_et_address_1, cea_et_address_2, cea_et_city, cea_et_country, cea_et_mobile;
    /**
     * Filled asynchronously by getCities. It stays empty until that reply arrives, and for good if
     * the request fails or result is not "true".
     */
    List<String> city_list = new ArrayList<>();
    /**
     * Sent to the server as address_book_id. It stays "0" when the argument is missing or cannot
     * be parsed.
     */
    String ID="0";

    public static EditSavedAddressesFragment newInstance() {
        EditSavedAddressesFragment fragment = new EditSavedAddressesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_edit_address, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView heading = toolbar.findViewById(R.id.toolbar_tv_title);
                heading.setText("Edit Addresses");

                TextView back = toolbar.findViewById(R.id.toolbar_back);
                back.setText("cancel");

                toolbar.findViewById(R.id.toolbar_tv_done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every value is trimmed, so a field holding only spaces counts as empty
                        // below.
                        String name = cea_et_name.getText().toString().trim();
                        String mobile = cea_et_mobile.getText().toString().trim();
                        String address_1 = cea_et_address_1.getText().toString().trim();
                        String address_2 = cea_et_address_2.getText().toString().trim();
                        String city = cea_et_city.getText().toString().trim();
                        String location = cea_et_location.getText().toString().trim();

                        String err = null;

                        // All six fields are required. An empty one wins over a bad mobile number,
                        // so only one message is shown.
                        if (name.isEmpty() || mobile.isEmpty() || address_1.isEmpty() || address_2.isEmpty() || city.isEmpty() || location.isEmpty()) {
                            err = "Please fill required fields";
                        } else if (mobile.length() < 8 || mobile.length() > 15) {
                            err = "Please enter valid mobile number";
                        }

                        // On any error only the dialog is shown and no request is sent.
                        if (err != null) {
                            CustomDialog customDialog = new CustomDialog(getActivity());
                            customDialog.setTitle("Garmelio");
                            customDialog.setMessage(err);
                            customDialog.show();
                        } else {
                            save(name, mobile, address_1, address_2, city, location);
                        }

                    }
                });

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new SavedAddressesFragment();

                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });


            }
        });


        findViewById(view);

        try {

            // A missing key gives "", which makes the JSONObject constructor throw; a null
            // argument Bundle throws too. Both land in the catch, leaving the fields empty and ID
            // at "0".
            String selected_address = getArguments().getString("selected_address", "");
            SavedAddresses savedAddresses = new SavedAddresses(new JSONObject(selected_address));
            ID=""+savedAddresses.getId();

            cea_et_name.setText(savedAddresses.getName());
            cea_et_location.setText(savedAddresses.getLocation());
            cea_et_address_1.setText(savedAddresses.getAddress_line1());
            cea_et_address_2.setText(savedAddresses.getAddress_line2());
            cea_et_city.setText(savedAddresses.getCity());
            cea_et_mobile.setText(savedAddresses.getMobile_number());

        } catch (Exception ex) {

            try {
                ex.printStackTrace();
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }

        // Appends to city_list, which is not cleared first, every time the view is created.
        getCities();

        // The location and city fields open pickers on click. onClick routes each id to its bottom
        // sheet.
        cea_et_location.setOnClickListener(this);
        cea_et_city.setOnClickListener(this);

        return view;
    }


    private void findViewById(View view) {

        cea_et_location = view.findViewById(R.id.cea_et_location);
        cea_et_name = view.findViewById(R.id.cea_et_name);
        cea_et_address_1 = view.findViewById(R.id.cea_et_address_1);
        cea_et_address_2 = view.findViewById(R.id.cea_et_address_2);
        cea_et_city = view.findViewById(R.id.cea_et_city);
        cea_et_country = view.findViewById(R.id.cea_et_country);
        cea_et_mobile = view.findViewById(R.id.cea_et_mobile);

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


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cea_et_location:
                bottomSheetLocations();
                break;
            case R.id.cea_et_city:
                bottomSheetCity();
                break;
        }
    }

    @Override
    public void success() {

        Fragment fragment = new DeliveryAddressesFragment();

        SavedAddresses savedAddresses= new SavedAddresses();

        try {

            String selected_address = getArguments().getString("selected_address", "");
            savedAddresses = new SavedAddresses(new JSONObject(selected_address));
            savedAddresses.setName(cea_et_name.getText().toString().trim());
            savedAddresses.setAddress_line1(cea_et_address_1.getText().toString().trim());
            savedAddresses.setAddress_line2(cea_et_address_2.getText().toString().trim());
            savedAddresses.setMobile_number(cea_et_mobile.getText().toString().trim());
            savedAddresses.setCity(cea_et_city.getText().toString().trim());
            savedAddresses.setLocation(cea_et_location.getText().toString().trim());



        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        // The updated address goes forward under the same "selected_address" key that this
        // fragment reads.
        bundle.putString("selected_address", savedAddresses.getJsonObject().toString());
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
    }



    public void bottomSheetLocations() {

        View bottomSheetLayout = this.getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog bottomSheet = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        bottomSheet.setContentView(bottomSheetLayout);
        bottomSheet.setCancelable(true);
        bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheet.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = bottomSheetLayout.findViewById(R.id.heading);
        heading.setText("Please Select Location");

        final WheelView wheelview = (WheelView) bottomSheetLayout.findViewById(R.id.wheelview);
        final List<String> list = new ArrayList<>();
        // Fixed choices; the chosen text is written into the location field as it stands.
        list.add("Office");
        list.add("Home");
        list.add("Hospital");
        list.add("School");
        list.add("Others");

        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(list);
        bottomSheetLayout.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps the wheel index into the list. With these 5 items, an index of 5 becomes
                // 4, and -1 becomes 0 on the next line.
                int seleted_index = wheelview.getSeletedIndex() >= list.size() ? list.size() - 1 : wheelview.getSeletedIndex();

                seleted_index = seleted_index == -1 ? 0 : seleted_index;
                String item = list.get(seleted_index);

                cea_et_location.setText(item);

                bottomSheet.dismiss();
            }
        });

        bottomSheet.show();

    }

    public void bottomSheetCity() {

        View bottomSheetLayout = this.getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog bottomSheet = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        bottomSheet.setContentView(bottomSheetLayout);
        bottomSheet.setCancelable(true);
        bottomSheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheet.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = bottomSheetLayout.findViewById(R.id.heading);
        heading.setText("Select City");

        final WheelView wheelview = (WheelView) bottomSheetLayout.findViewById(R.id.wheelview);


        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        // Uses the shared city_list, so the wheel is empty if the cities have not loaded yet.
        wheelview.setItems(city_list);
        bottomSheetLayout.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list this yields -1, but the check below returns before that index
                // is used.
                int seleted_index = wheelview.getSeletedIndex() >= city_list.size() ? city_list.size() - 1 : wheelview.getSeletedIndex();

                // Closing without a choice keeps the city field unchanged.
                if (city_list.isEmpty()) {
                    bottomSheet.dismiss();
                    return;
                }

                seleted_index = seleted_index == -1 ? 0 : seleted_index;
                String item = city_list.get(seleted_index);

                cea_et_city.setText(item);

                bottomSheet.dismiss();
            }
        });

        bottomSheet.show();

    }

    private void getCities() {
        Map<String, String> m = new HashMap<>();
        m.put("action", Network.M_CITY);

        new Network(getActivity()).execute(m, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    // Cities are appended only when result parses as true, in the order the server
                    // sends them.
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        JSONArray res = object.getJSONArray("cityList");
                        for (int i = 0; i < res.length(); i++) {
                            city_list.add(res.getString(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Posts the edited values under the parameter keys exactly as spelled here. address_book_id
     * picks the record from ID.
     */
    private void save(String name,String mobile,String address_1,String address_2,String city,String location){

        Map<String,String> map=new HashMap<>();
        map.put("action",Network.M_UPDATE_SAVED_ADDRESS);
        map.put("customer_id",new Prefs(getActivity()).getUID());

        map.put("recipeintname",name);
        map.put("adress1",address_1);
        map.put("address2",address_2);
        map.put("city",city);
        map.put("phonenumber",mobile);
        map.put("locationtype",location);
        // Sent as a fixed value on every save and not read from cea_et_country.
        map.put("country_id","221");
        map.put("address_book_id",ID);

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String res) {

                try{
                    JSONObject object=new JSONObject(res);

                    boolean result=Boolean.parseBoolean(object.getString("result"));
                    // Only a true result shows the feedback dialog. Any other reply shows nothing
                    // and leaves the form as it is.
                    if(result){

                        CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(),EditSavedAddressesFragment.this);
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage("Record Successfully Updated");
                        customDialog.show();



                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
