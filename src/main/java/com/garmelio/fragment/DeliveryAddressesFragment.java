/*
 * Shows a delivery-address form, prefills it from a JSON "selected_address" argument or, if that
 * fails, from the address kept in Prefs, and lets the user pick relationship, location and city
 * from bottom-sheet wheel dialogs. Each picker builds a fresh Dialog, clamps the wheel's index
 * into the item list and writes the chosen text into its TextView. On submit the fields are
 * checked in a fixed order and the first empty one is reported in a CustomDialog; otherwise the
 * values are saved to Prefs and MainActivity moves on to DeliveryFragment. City choices come from
 * a network request whose callback appends to city_list, the same list object the city picker is
 * given.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.models.SavedAddresses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryAddressesFragment extends Fragment implements View.OnClickListener {


  EditText et_name, et_address_1, et_address_2, et_phone;
  TextView tv_relationship, tv_location, tv_country, tv_previous_address,tv_city;
  RelativeLayout rl_submit;
  Prefs prefs;
  /**
   * Filled only by the getCities callback and never cleared here, so every response appends its
   * cities to whatever the list already holds.
   */
  List<String> city_list = new ArrayList<>();

  public static DeliveryAddressesFragment newInstance() {
    DeliveryAddressesFragment fragment = new DeliveryAddressesFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_delivery_addresses, container, false);
    prefs = new Prefs(getActivity());
    ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
      @Override
      public void actionPerformed(Toolbar view) {
        TextView title = view.findViewById(R.id.toolbar_title);
        title.setText("Delivery Address");

        // Fresh layout params replace the title's existing ones so it is centred both ways within
        // the RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        title.setLayoutParams(layoutParams);


        view.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ((MainActivity) getActivity()).backTO(getActivity(), new YourInformationFragment());
          }
        });
      }
    }, true);

    // Must run before the prefill below, which writes to every field this assigns.
    findViewById(view);
    try {
      // newInstance attaches no arguments, so getArguments() returns null there and the
      // NullPointerException lands in the catch; the empty default or malformed JSON makes the
      // JSONObject constructor throw and also falls back.
      String address_str = getArguments().getString("selected_address", "");
      SavedAddresses addresses = new SavedAddresses(new JSONObject(address_str));
      et_name.setText(addresses.getName());
      tv_relationship.setText(addresses.getRelation());
      tv_location.setText(addresses.getLocation());
      et_address_1.setText(addresses.getAddress_line1());
      et_address_2.setText(addresses.getAddress_line2());
      tv_location.setText(addresses.getLocation());
      tv_city.setText(addresses.getCity());
      et_phone.setText(addresses.getMobile_number());
    } catch (Exception e) {
      e.printStackTrace();
      // Reads positions 0 to 5 and then 7, skipping 6, which in the submit call's argument order
      // is the country; the list needs at least eight entries or get throws here, outside any
      // handler.
      List<String> deliveryAddress = prefs.getDeliveryAddress();
      et_name.setText(deliveryAddress.get(0));
      tv_relationship.setText(deliveryAddress.get(1));
      tv_location.setText(deliveryAddress.get(2));
      et_address_1.setText(deliveryAddress.get(3));
      et_address_2.setText(deliveryAddress.get(4));
      tv_city.setText(deliveryAddress.get(5));
      et_phone.setText(deliveryAddress.get(7));
    }
    // Started after the prefill, so the city text shown comes from saved data, not from the
    // fetched list.
    getCities();

    tv_relationship.setOnClickListener(this);
    tv_location.setOnClickListener(this);
    tv_previous_address.setOnClickListener(this);
    rl_submit.setOnClickListener(this);
    tv_city.setOnClickListener(this);

    return view;
  }

  private void findViewById(View view) {
    et_name = view.findViewById(R.id.et_name);
    et_address_1 = view.findViewById(R.id.et_address_1);
    et_address_2 = view.findViewById(R.id.et_address_2);
    et_phone = view.findViewById(R.id.et_phone);

    // textView
    tv_relationship = view.findViewById(R.id.tv_relationship);
    tv_location = view.findViewById(R.id.tv_location);
    tv_country = view.findViewById(R.id.tv_country);
    tv_previous_address = view.findViewById(R.id.tv_previous_address);
    tv_city = view.findViewById(R.id.tv_city);
    rl_submit = view.findViewById(R.id.rl_submit);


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
    // One listener serves all five clickable views; the branch is chosen by the clicked view's id.
    switch (view.getId()) {
      case R.id.rl_submit:
        String tv_name = et_name.getText().toString().trim();
        String tv_address1 = et_address_1.getText().toString().trim();
        String tv_address2 = et_address_2.getText().toString().trim();
        String tv_phone = et_phone.getText().toString().trim();
        String tv_relation = tv_relationship.getText().toString().trim();
        String tv_loc = tv_location.getText().toString().trim();
        String city = tv_city.getText().toString().trim();
        // Not trimmed and not validated, and nothing in this fragment sets tv_country, so whatever
        // the layout holds is saved.
        String country = tv_country.getText().toString();


        // The chain stops at the first empty field, so with both name and phone blank only "Please
        // Enter Recipient Name" is shown.
        String error = null;
        if (TextUtils.isEmpty(tv_name)) {
          error = "Please Enter Recipient Name";
        } else if (TextUtils.isEmpty(tv_address1)) {
          error = "Please Enter Address 1";
        } else if (TextUtils.isEmpty(tv_address2)) {
          error = "Please Enter Address 2";
        }else if (TextUtils.isEmpty(tv_relation)) {
          error = "Please Select Relationship.";
        } else if (TextUtils.isEmpty(tv_loc)) {
          error = "Please Select Location.";
        }
        else if (TextUtils.isEmpty(city)) {
          error = "Please Select City.";
        }
        else if (TextUtils.isEmpty(tv_phone)) {
          error = "Please enter mobile number";
        }
        if (error != null) {
          CustomDialog dialog = new CustomDialog(getActivity());
          dialog.setTitle("Garmelio");
          dialog.setMessage(error);
          dialog.show();
        } else {
          // Values are saved before navigating, so the next screen and a later visit to this form
          // can read them back from Prefs.
          prefs.setDeliveryAddress(tv_name, tv_relation, tv_loc, tv_address1, tv_address2, city, country, tv_phone);
          ((MainActivity) getActivity()).changeFragment(100, new DeliveryFragment());
        }
        break;
      case R.id.tv_relationship:

        bottomSheetRelationship();

        break;

      case R.id.tv_location:

        bottomSheetLocations();

        break;

      case R.id.tv_city:

        bottomSheetCity();

        break;

      // Opens the saved-address list, which can return here with a "selected_address" argument for
      // the prefill above.
      case R.id.tv_previous_address:
        ((MainActivity) getActivity()).changeFragment(100, new SavedAddressesFragment());

        break;
    }
  }

  /**
   * Each call inflates a new bottom_sheet view and Dialog, so no wheel state carries over between
   * openings.
   */
  public void bottomSheetLocations() {
    final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
    final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
    dialog.setContentView(view);
    dialog.setCancelable(true);
    // Full width with wrap-content height, pinned to the bottom of the window.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    TextView heading = view.findViewById(R.id.heading);
    heading.setText("Please Select Location");

    final WheelView wheelview = view.findViewById(R.id.wheelview);

    final List<String> items = new ArrayList<>();
    items.add("Office");
    items.add("Home");
    items.add("Hospital");
    items.add("School");
    items.add("Others");

    wheelview.setOffset(2);
    wheelview.setSeletion(0);
    wheelview.setItems(items);

    view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        String value = null;
        // The index is clamped before use: with five items an index of 7 becomes 4, and -1 becomes
        // 0; other negative values pass through unchanged.
        int seletedIndex = wheelview.getSeletedIndex();

        if (seletedIndex >= items.size())
          seletedIndex = items.size() - 1;
        if (seletedIndex == -1)
          seletedIndex = 0;

        value = items.get(seletedIndex);
        tv_location.setText(value);
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Same layout and index clamping as the location picker, but with relationship items, and any
   * exception shows a retry toast instead of reaching the caller.
   */
  public void bottomSheetRelationship() {
    final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
    final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    TextView heading = view.findViewById(R.id.heading);
    heading.setText("Select Relationship");

    final WheelView wheelview = view.findViewById(R.id.wheelview);

    final List<String> items = new ArrayList<>();
    items.add("Husband");
    items.add("Wife");
    items.add("Myself");
    items.add("Business Colleague");
    items.add("Friend");
    items.add("Boyfriend");
    items.add("Girlfriend");
    items.add("Father");
    items.add("Mother");
    items.add("Other");

    wheelview.setOffset(2);
    wheelview.setSeletion(0);
    wheelview.setItems(items);

    view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // If anything inside throws, the dialog stays open and a toast asks the user to try again.
        try {
          String value = null;
          int seletedIndex = wheelview.getSeletedIndex();
          if (seletedIndex >= items.size())
            seletedIndex = items.size() - 1;
          if (seletedIndex == -1)
            seletedIndex = 0;

          value = items.get(seletedIndex);
          tv_relationship.setText(value);
          dialog.dismiss();

        } catch (Exception e) {
          Toast.makeText(getActivity().getApplicationContext(), "Please try again...", Toast.LENGTH_LONG).show();
        }
      }
    });
    dialog.show();
  }

  /**
   * Lists whatever city_list holds when the sheet opens, which depends on how far the getCities
   * response has filled it.
   */
  public void bottomSheetCity() {
    final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
    final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.BOTTOM);

    TextView heading = view.findViewById(R.id.heading);
    heading.setText("Select City");

    final WheelView wheelview = view.findViewById(R.id.wheelview);

    // Not a copy: later appends from the network callback go into the same list the wheel was
    // given.
    final List<String> items = city_list;
    wheelview.setOffset(2);
    wheelview.setSeletion(0);
    wheelview.setItems(items);

    view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        String value = null;
        int seletedIndex = wheelview.getSeletedIndex();
        // Checked before clamping, since an empty list would turn the index into -1 and get(-1)
        // would throw; the sheet just closes and the city text stays unchanged.
        if (items.isEmpty()) {
          dialog.dismiss();
          return;
        }
        if (seletedIndex >= items.size())
          seletedIndex = items.size() - 1;
        if (seletedIndex == -1)
          seletedIndex = 0;

        value = items.get(seletedIndex);
        tv_city.setText(value);

        // Each confirmed city pick also calls setDeliveryTime on prefs, before the sheet is
        // dismissed.
        prefs.setDeliveryTime();
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  /**
   * Sends one request with action M_CITY and appends each entry of the "cityList" array to
   * city_list.
   */
  private void getCities(){
    Map<String, String> params = new HashMap<>();
    params.put("action",Network.M_CITY);

    new Network(getActivity()).execute(params, new VResponse() {
      @Override
      public void output(String response) {
        try{
          JSONObject object = new JSONObject(response);
          // parseBoolean gives true only for the text "true", ignoring case, so any other value or
          // a JSON boolean false skips the list entirely.
          boolean result = Boolean.parseBoolean(object.getString("result"));
          if(result){
            JSONArray cityList = object.getJSONArray("cityList");
            for (int i = 0; i <cityList.length() ; i++) {
              city_list.add(cityList.getString(i));
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }
      }
    });
  }
}
