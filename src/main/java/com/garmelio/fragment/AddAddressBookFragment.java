/*
 * Shows a form for a new address-book entry with name, mobile, two address lines, a country field,
 * a location type picked from a fixed wheel and a city picked from a wheel filled by a server city
 * list. onCreateView inflates the layout, sets up the activity toolbar, binds the views, starts
 * the city request and wires the click handlers, and onClick routes each control to its action.
 * Saving checks the fields in a fixed order and posts them with the stored customer id. A
 * successful reply shows a feedback dialog that gets this fragment as its DialogCallback, and its
 * success() steps back. cityList is shared between the asynchronous city request that fills it and
 * the city picker that reads it.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAddressBookFragment extends Fragment implements View.OnClickListener, DialogCallback {

    /**
     * Bound in findViewById; each stays null until onCreateView has run it.
     */
    EditText et_name, et_mobile, et_address_1, et_address_2;
    /**
     * Country, city and location are TextViews; city and location get their text from the wheel
     * pickers, not from typing.
     */
    TextView et_country, et_city, et_location;
    Button btn_save, btn_cancel;
    /**
     * Filled by the getCities reply and read by setCities. It starts empty and is only ever
     * appended to, so a second getCities call on the same instance adds the cities again after the
     * first set.
     */
    List<String> cityList = new ArrayList<>();

    public static AddAddressBookFragment newInstance() {
        return new AddAddressBookFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_address_book, container, false);

        // The cast requires the hosting activity to be a MainActivity.
        MainActivity ma = (MainActivity) getActivity();
        ma.changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolBar) {
                TextView tv = toolBar.findViewById(R.id.toolbar_title);
                tv.setText("Address Book");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tv.setLayoutParams(layoutParams);
                toolBar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity ma = (MainActivity) getActivity();
                        // The toolbar's back control always opens a fresh AddressBookFragment
                        // instead of popping to whatever screen came before.
                        ma.backTO(getActivity(), new AddressBookFragment());
                    }
                });
            }
        });

        // Views must be bound before the listeners below are set, or the setOnClickListener calls
        // would throw NullPointerException.
        findViewById(view);

        // The city request is asynchronous, so the city picker can be opened before cityList has
        // any entries.
        getCities();

        et_location.setOnClickListener(this);
        et_city.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        return view;
    }

    private void findViewById(View view) {
        et_name = view.findViewById(R.id.et_name);
        et_address_1 = view.findViewById(R.id.et_address_1);
        et_address_2 = view.findViewById(R.id.et_address_2);
        et_city = view.findViewById(R.id.et_city);
        et_location = view.findViewById(R.id.et_location);
        et_country = view.findViewById(R.id.et_country);
        et_mobile = view.findViewById(R.id.et_mobile);
        btn_save = view.findViewById(R.id.btn_save);
        btn_cancel = view.findViewById(R.id.btn_cancel);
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
        // Save, the location field, the city field and cancel each have a case; clicks from any
        // other view fall through with no action.
        switch (view.getId()) {
            case R.id.btn_save: {
                // get Data
                String name = et_name.getText().toString().trim();
                String address1 = et_address_1.getText().toString().trim();
                String address2 = et_address_2.getText().toString().trim();
                String location = et_location.getText().toString().trim();
                String country = et_country.getText().toString().trim();
                String mobileNumber = et_mobile.getText().toString().trim();
                String city = et_city.getText().toString().trim();

                // validate input
                String errorMessage = null;
                // The checks run in order and only the first empty field is reported, for example
                // a blank name hides a blank mobile number. Country is not checked and is sent as
                // read, even when empty.
                if (TextUtils.isEmpty(name)) {
                    errorMessage = "Please Enter Name";
                } else if (TextUtils.isEmpty(address1)) {
                    errorMessage = "Please Enter Address 1";
                } else if (TextUtils.isEmpty(address2)) {
                    errorMessage = "Please Enter Address 2";
                } else if (TextUtils.isEmpty(location)) {
                    errorMessage = "Please Select Location";
                } else if (TextUtils.isEmpty(mobileNumber)) {
                    errorMessage = "Please Enter Mobile Number";
                } else if (TextUtils.isEmpty(city)) {
                    errorMessage = "Please Select City";
                }

                // A null message means every check passed, so the form is posted instead of
                // showing the error dialog.
                if (errorMessage == null) {
                    save(name, address1, address2, mobileNumber, city, country, location);
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage(errorMessage);
                    customDialog.show();
                }
            }
            break;
            case R.id.et_location: {
                bottomSheetLocations();
            }
            break;
            case R.id.et_city: {
                setCities();
            }
            break;
            case R.id.btn_cancel: {
                MainActivity ma = (MainActivity) getActivity();
                // Cancel goes to a new AddressBookFragment, the same target as the toolbar's back
                // control.
                ma.backTO(getActivity(), new AddressBookFragment());
            }
            break;
        }
    }

    /**
     * Posts the entry to the add-address action; the arguments are passed on as form fields, with
     * the customer id taken from Prefs.
     */
    private void save(String name, String address1, String address2, String mobileNumber, String city, String country, String location) {
        Prefs prefs = new Prefs(getActivity());

        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("action", Network.M_ADD_ADDRESS_BOOK);
        mHashMap.put("customer_id", prefs.getUID());

        mHashMap.put("first_name", name);
        mHashMap.put("street_address1", address1);
        mHashMap.put("street_address2", address2);
        mHashMap.put("city", city);
        mHashMap.put("country", country);
        mHashMap.put("mobile", mobileNumber);

        // The location picker's label, such as "Home", is sent as location_type; postcode,
        // relationship and telephone go out as empty strings.
        mHashMap.put("location_type", location);
        mHashMap.put("postcode", "");
        mHashMap.put("relationship", "");
        mHashMap.put("telephone", "");

        new Network(getActivity()).execute(mHashMap, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // "response" is read before "result" is checked, so a reply without a
                    // "response" key throws and ends in the generic error dialog even when the
                    // save worked.
                    String store_response = jObj.getString("response");
                    String result = jObj.getString("result");
                    if (Boolean.parseBoolean(result)) {
                        // This fragment is passed as the DialogCallback, and its success() below
                        // steps back once the user acknowledges the message.
                        CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), AddAddressBookFragment.this);
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage(store_response);
                        customDialog.show();
                    } else {
                        // A false or unparseable "result" shows the server's message in a plain
                        // dialog, and the form stays filled so the user can try again.
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage(store_response);
                        customDialog.show();
                    }
                } catch (Exception e) {
                    // Any parsing failure, or a reply that is not JSON, ends here with a fixed
                    // retry message.
                    e.printStackTrace();
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("Unable to save address. Please try again.");
                    customDialog.show();
                }
            }
        });

    }

    /*-----------------------------------------------WHEEL PICKER------------------------------------------------*/
    public void bottomSheetLocations() {
        // Inflating with a null parent drops the layout's root parameters; the window size set
        // below decides the sheet's width and height.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width, content height and bottom gravity make the plain Dialog behave like a bottom
        // sheet.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // heading
        TextView tv_heading = view.findViewById(R.id.heading);
        tv_heading.setText("Please Select Location");

        // wheel view
        final WheelView wheelview = view.findViewById(R.id.wheelview);
        // The five labels are fixed, so this picker never needs the empty-list guard used for
        // cities.
        final List<String> list = new ArrayList<String>();

        // set data list
        list.add("Office");
        list.add("Home");
        list.add("Hospital");
        list.add("School");
        list.add("Others");

        // setup data for wheel
        int offset = 2;
        wheelview.setOffset(offset);
        wheelview.setSeletion(0);
        wheelview.setItems(list);

        // set Done listener
        final View btn_done = view.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is clamped to the list before use: with 5 labels, 7 becomes 4
                // ("Others") and -1 becomes 0 ("Office").
                int selectedIndex = wheelview.getSeletedIndex();
                Log.d("__DATA__", "SI : " + selectedIndex);
                if (selectedIndex >= list.size()) {
                    selectedIndex = list.size() - 1;
                }
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                String selectedLocation = list.get(selectedIndex);
                // The label shown here is what the save step later sends as location_type.
                et_location.setText(selectedLocation);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    public void setCities() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // wheel view
        final WheelView wheelview = view.findViewById(R.id.wheelview);

        // header
        TextView tv_heading=view.findViewById(R.id.heading);
        tv_heading.setText("Please Select City");

        // setup data for wheel
        int offset = 2;
        wheelview.setOffset(offset);
        wheelview.setSeletion(0);
        // The wheel gets cityList as it stands when the picker opens; cities that arrive
        // afterwards need the picker to be opened again.
        wheelview.setItems(cityList);

        // set Done listener
        final View btn_done = view.findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = wheelview.getSeletedIndex();
                Log.d("__DATA__", "SI : " + selectedIndex);
                // The emptiness check comes before indexing because cityList.get(0) on an empty
                // list would throw; this happens when the city request has not answered or has
                // failed.
                if (cityList.isEmpty()) {
                    mBottomSheetDialog.dismiss();
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("Cities not available");
                    customDialog.show();
                    return;
                }
                // The same clamping as the location picker: with 3 cities an index of 5 becomes 2,
                // and -1 becomes 0.
                if (selectedIndex >= cityList.size()) {
                    selectedIndex = cityList.size() - 1;
                }
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                String selectedLocation = cityList.get(selectedIndex);
                et_city.setText(selectedLocation);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }
    /*-----------------------------------------------------------------------------------------------------------*/

    private void getCities() {
        // The city request carries only the action, with no customer id.
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("action", Network.M_CITY);

        new Network(getActivity()).execute(mHashMap, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String result = jObj.getString("result");
                    // Only a "true" result appends the array's strings to cityList; a false result
                    // or an exception leaves the list unchanged, and the picker then reports that
                    // no cities are available.
                    if (Boolean.parseBoolean(result)) {
                        JSONArray cityList_arr = jObj.getJSONArray("cityList");
                        for (int i = 0; i < cityList_arr.length(); i++) {
                            cityList.add(cityList_arr.getString(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called through DialogCallback after a successful save; it takes the generic back step,
     * unlike cancel and the toolbar, which open a new AddressBookFragment.
     */
    @Override
    public void success() {
        MainActivity ma = (MainActivity) getActivity();
        ma.backTO(getActivity());
    }

    public void onButtonPressed(Uri uri) {

    }
}
