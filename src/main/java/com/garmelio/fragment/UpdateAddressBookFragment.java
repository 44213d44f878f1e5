/*
 * Edits an existing address book entry. The entry arrives as a JSON string under the "BOOK_ID"
 * argument, prefills the form, and the Update button sends the changes to the server through
 * Network. onCreateView binds the views, prefills them from the arguments, starts an asynchronous
 * city fetch that fills cityList, and wires the click listeners. Location and city are picked from
 * bottom-sheet dialogs built around a WheelView, and the city sheet shows whatever cityList holds
 * at the moment it opens. When the server reports success, a CustomDialogFeedback receives this
 * fragment as its DialogCallback, and success() goes back through MainActivity.backTO.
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

public class UpdateAddressBookFragment extends Fragment implements View.OnClickListener, DialogCallback {
    EditText et_name,et_address_1,et_address_2,et_mobile;
    /**
     * City and location are TextViews that the bottom-sheet pickers fill, rather than fields the
     * user types into.
     */
    TextView et_country,et_city,et_location;
    Button btn_save,btn_cancel;
    /**
     * Filled by getCities() once the server reply arrives, so it is empty until then. Entries are
     * only appended to it.
     */
    List<String> cityList = new ArrayList<>();

    /**
     * Id of the entry being edited, taken from the arguments and sent as address_book_id. It stays
     * 0 if the arguments cannot be parsed.
     */
    int BOOK_ID = 0;

    public UpdateAddressBookFragment() {
        // Required empty public constructor
    }

    public static UpdateAddressBookFragment newInstance() {
        UpdateAddressBookFragment fragment = new UpdateAddressBookFragment();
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
        View view = inflater.inflate(R.layout.fragment_add_address_book, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details,false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv_title.setText("Address Book");

                // Replaces the title's layout params so that it sits centred horizontally and
                // vertically in its RelativeLayout parent.
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                llp.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_title.setLayoutParams(llp);

                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(),new AddressBookFragment());
                    }
                });
            }
        });

        findViewById(view);

        // The add-address layout is reused here, so the save button is relabelled for editing.
        btn_save.setText("Update");

        // Any failure here is caught and printed: a missing argument bundle, invalid JSON or a
        // missing key. Because BOOK_ID is parsed first, a bad id leaves every field as the layout
        // set it. A later failing key keeps the fields that were already filled.
        try {
            Bundle args = getArguments();
            String data = args.getString("BOOK_ID");
            JSONObject jo = new JSONObject(data);


            // The id is read as a string and then parsed, so "42" gives 42, while a non-numeric
            // value throws into the catch below.
            BOOK_ID = Integer.parseInt(jo.getString("address_book_id"));
            et_name.setText(jo.getString("gift_recipient"));
            et_address_1.setText(jo.getString("street"));
            et_address_2.setText(jo.getString("suburb"));
            et_city.setText(jo.getString("city"));
            et_location.setText(jo.getString("location"));
            et_mobile.setText(jo.getString("mobile"));

        } catch (Exception e){
            e.printStackTrace();
        }

        // The fetch starts on every view creation and its reply comes later, so a city sheet
        // opened before the reply arrives has no cities to show.
        getCities();

        et_location.setOnClickListener(this);
        et_city.setOnClickListener(this);

        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view){
        et_name = (EditText) view.findViewById(R.id.et_name);
        et_address_1 = (EditText) view.findViewById(R.id.et_address_1);
        et_address_2 = (EditText) view.findViewById(R.id.et_address_2);
        et_city = (TextView) view.findViewById(R.id.et_city);
        et_location = (TextView) view.findViewById(R.id.et_location);
        et_country = (TextView) view.findViewById(R.id.et_country);
        et_mobile = (EditText) view.findViewById(R.id.et_mobile);

        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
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
    public void onClick(View v) {
        // Cancel, save and both pickers are registered with this listener. Cancel returns to
        // AddressBookFragment without sending anything.
        switch (v.getId()){
            case R.id.btn_cancel: {
                ((MainActivity)getActivity()).backTO(getActivity(),new AddressBookFragment());
                break;
            }
            case R.id.btn_save: {
                String name = et_name.getText().toString().trim();
                String address1 = et_address_1.getText().toString().trim();
                String address2 = et_address_2.getText().toString().trim();
                String location = et_location.getText().toString().trim();
                String country = et_country.getText().toString().trim();
                String mobile = et_mobile.getText().toString().trim();
                String city = et_city.getText().toString().trim();

                // The first failing check wins, in the order name, address 1, address 2, location,
                // mobile, city. Country is not checked and is sent exactly as the view shows it.
                String err = null;

                if(TextUtils.isEmpty(name)){
                    err = "Please Enter Name";
                } else if(TextUtils.isEmpty(address1)){
                    err = "Please Enter Address 1";
                } else if(TextUtils.isEmpty(address2)){
                    err = "Please Enter Address 2";
                } else if(TextUtils.isEmpty(location)){
                    err = "Please Select Location";
                } else if(TextUtils.isEmpty(mobile)){
                    err = "Please Enter Mobile Number";
                } else if(TextUtils.isEmpty(city)){
                    err = "Please Select City";
                }

                if(err == null) {
                    save(name,address1,address2,mobile,city,country,location);
                } else {
                    CustomDialog dlg = new CustomDialog(getActivity());
                    dlg.setTitle("Garmelio");
                    dlg.setMessage(err);
                    dlg.show();
                }
                break;
            }

            case R.id.et_location: {
                bottomSheetLocations();
                break;
            }
            case R.id.et_city:{
                setCities();
                break;
            }
        }
    }

    /**
     * Sends the update action with the book id and the form values, with postcode, relationship
     * and telephone always sent empty. The reply is handled in output() on the callback.
     */
    private void save(String firstname,String address1, String address2, String mobile, String city, String country, String location){
        Prefs prefs = new Prefs(getActivity());

        Map<String, String> data = new HashMap<String, String>();
        data.put("action", Network.M_UPDATE_ADDRESS_BOOK);
        data.put("customer_id",prefs.getUID());
        // Concatenation turns the int id into text, so an entry whose arguments failed to parse
        // sends "0".
        data.put("address_book_id", "" + BOOK_ID);
        data.put("first_name",firstname);
        data.put("street_address1",address1);
        data.put("street_address2",address2);
        data.put("city", city);
        data.put("country", country);
        data.put("mobile", mobile);
        data.put("location_type", location);
        data.put("postcode", "");
        data.put("relationship", "");
        data.put("telephone", "");

        Network nt = new Network(getActivity());
        nt.execute(data, new VResponse() {
            @Override
            public void output(String msg) {
                try{
                    JSONObject response = new JSONObject(msg);
                    String message = response.getString("response");
                    // Only a result string equal to "true", ignoring case, counts as success;
                    // anything else shows the server message in a plain dialog.
                    boolean result = Boolean.parseBoolean(response.getString("result"));
                    if(result) {
                        CustomDialogFeedback dlg = new CustomDialogFeedback(getActivity(),UpdateAddressBookFragment.this);
                        dlg.setTitle("Garmelio");
                        dlg.setMessage(message);
                        dlg.show();
                    } else {
                        CustomDialog dlg = new CustomDialog(getActivity());
                        dlg.setTitle("Garmelio");
                        dlg.setMessage(message);
                        dlg.show();
                    }

                }catch (Exception e){
                    // Parse errors or missing keys print a stack trace and show a generic
                    // message.
                    e.printStackTrace();
                    CustomDialog dlg = new CustomDialog(getActivity());
                    dlg.setTitle("Garmelio");
                    dlg.setMessage("Unable to update address. Please try again.");
                    dlg.show();
                }
            }
        });
    }

    /**
     * Shows a full-width dialog pinned to the bottom of the screen, with a fixed list of five
     * location types on a WheelView. Done copies the chosen label into et_location.
     */
    public void bottomSheetLocations(){
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView tv = (TextView) rootView.findViewById(R.id.heading);
        tv.setText("Please Select Location");

        final WheelView wheelview = (WheelView) rootView.findViewById(R.id.wheelview);
        final List<String> data = new ArrayList<>();

        data.add("Office");
        data.add("Home");
        data.add("Hospital");
        data.add("School");
        data.add("Others");

        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(data);

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seletedIndex = wheelview.getSeletedIndex();
                Log.d("__DATA__", "SI : " + seletedIndex);

                // Clamps the wheel index into the list. With five items, 7 becomes 4 ("Others")
                // and -1 becomes 0 ("Office").
                if(seletedIndex >= data.size()){ seletedIndex = data.size() - 1; }
                if(seletedIndex == -1){ seletedIndex = 0; }

                String vehicle_name = data.get(seletedIndex);
                et_location.setText(vehicle_name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Works like bottomSheetLocations() but reads cityList, which is shared with getCities(). The
     * wheel therefore shows only the cities received before the sheet opened.
     */
    public void setCities(){
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);

        dialog.setContentView(rootView);
        dialog.setCancelable(true);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        final WheelView wheelview = (WheelView) rootView.findViewById(R.id.wheelview);
        TextView tv = (TextView) rootView.findViewById(R.id.heading);
        tv.setText("Please Select City");

        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(cityList);

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int seletedIndex = wheelview.getSeletedIndex();
                Log.d("__DATA__", "SI : " + seletedIndex);

                // This check must come before the clamping. With an empty list, index 0 would
                // become size-1 = -1, then be reset to 0, and get(0) would throw.
                if(cityList.isEmpty()){ dialog.dismiss(); return; }
                if(seletedIndex >= cityList.size()){ seletedIndex = cityList.size() - 1; }
                if(seletedIndex == -1){ seletedIndex = 0; }

                String vehicle_name = cityList.get(seletedIndex);
                et_city.setText(vehicle_name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Requests the city list. When the result is true, each string in the reply's cityList array
     * is appended in order. Failures are only printed, and the list is left as it was.
     */
    private void getCities(){
        Map<String, String> data = new HashMap<String, String>();
        data.put("action", Network.M_CITY);

        Network nt = new Network(getActivity());
        nt.execute(data, new VResponse() {
            @Override
            public void output(String msg) {
                try{
                    JSONObject response = new JSONObject(msg);

                    boolean result = Boolean.parseBoolean(response.getString("result"));
                    if(result) {
                        JSONArray ja = response.getJSONArray("cityList");
                        for(int i = 0; i < ja.length(); i++){

                            cityList.add(ja.getString(i));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called through this fragment's DialogCallback role. It goes back with the one-argument
     * backTO rather than naming a target fragment.
     */
    @Override
    public void success() {
        ((MainActivity)getActivity()).backTO(getActivity());
    }
}
