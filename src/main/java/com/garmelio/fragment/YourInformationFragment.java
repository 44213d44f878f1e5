/*
 * Shows and edits the customer's name, email, country and phone before checkout. On view creation
 * it fills the fields from Prefs, sets up the toolbar and requests the country list from the
 * server. A bottom wheel dialog then picks a country into SELECTED_COUNTRY. The submit control
 * checks the inputs in a fixed order and shows the first failing message in a dialog. Otherwise it
 * posts the values to the server, and on success stores them in Prefs and moves to the delivery
 * address screen. country_list is shared by the loader, the picker and both id lookups.
 */
package com.garmelio.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.garmelio.adapters.CountryWheelAdapter;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomLoopView;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelViewImage;
import com.garmelio.models.CountryModel;
import com.wx.wheelview.widget.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YourInformationFragment extends Fragment implements View.OnClickListener {

    Prefs prefs;
    WheelView wheelview;
    /**
     * Countries offered by the picker: index 0 holds the "Select" placeholder added in
     * onCreateView, and server countries are appended after it.
     */
    List<CountryModel> country_list = new ArrayList<>();
    /**
     * Id of the chosen country; validation treats 0 as no selection.
     */
    int SELECTED_COUNTRY = 0;

    EditText et_name, et_email, et_phone;
    TextView tv_country;
    RelativeLayout pd_ll_add_to_cart;

    CustomLoopView loop_country;
    WheelViewImage wheelView;


    public static YourInformationFragment newInstance() {
        return new YourInformationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);

        prefs = new Prefs(getActivity());
        country_list.add(new CountryModel("Select"));
        // When no full name is stored, one is built from first and last name, so "Ann" and "Lee"
        // give "Ann Lee" and the name field does not open blank.
        if (prefs.getFullName().trim().isEmpty())
            prefs.setFullName(prefs.getFName() + " " + prefs.getLName());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_title = toolbar.findViewById(R.id.toolbar_title);
                tv_title.setText("Your Information");
                // Centres the title both horizontally and vertically within the toolbar's
                // RelativeLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                tv_title.setLayoutParams(params);

                // The toolbar's back control returns to the cart screen.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity)getActivity()).backTO(getActivity(),new CartFragment());
                    }
                });
            }
        },true);


        // Views must be bound before the fields are filled and before getCountry, whose callback
        // writes tv_country.
        findViewById(view);
        et_name.setText(prefs.getFullName());
        et_email.setText(prefs.getEmail());
        et_phone.setText(prefs.getPhone());

        getCountry();

        pd_ll_add_to_cart.setOnClickListener(this);
        tv_country.setOnClickListener(this);


        return view;

    }

    /**
     * Returns the name of the first model whose id matches, or an empty string when none does,
     * which leaves the country label blank.
     */
    private String filter(List<CountryModel> list, int id) {
        for (CountryModel model : list) {
            if (model.getId() == id)
                return model.getName();
        }
        return "";
    }

    private void findViewById(View view) {
        tv_country = view.findViewById(R.id.tv_country);
        et_name = view.findViewById(R.id.et_name);
        et_email = view.findViewById(R.id.et_email);
        et_phone = view.findViewById(R.id.et_phone);
        pd_ll_add_to_cart = view.findViewById(R.id.pd_ll_add_to_cart);

    }

    /**
     * Returns the list index of the country with this id, or 0 when the id is not found, so the
     * wheel then opens on the placeholder row.
     */
    public int getCountryPosition(int id) {

        for (int i = 0; i < country_list.size(); i++) {
            if (country_list.get(i).getId() == id) {
                return i;
            }
        }
        return 0;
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
        String error = null;
        switch (view.getId()) {
            case R.id.pd_ll_add_to_cart:
                String email = et_email.getText().toString().trim();
                String txt_name = et_name.getText().toString().trim();
                String phone_number = et_phone.getText().toString();

                // Checks run in this order and only the first failure is reported. For the phone,
                // fewer than 8 or more than 15 characters gives the invalid message. Exactly 8
                // passes that check but is rejected by the next one. Only 9 to 15 characters pass.
                if (TextUtils.isEmpty(txt_name))
                    error = "Please Enter Name";
                else if (txt_name.length() < 2)
                    error = "Name must contains two or more characters.";
                else if (TextUtils.isEmpty(email))
                    error = "Please enter email address";
                else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                    error = "Please enter valid email address";
                else if (SELECTED_COUNTRY == 0)
                    error = "Please select country";
                else if (TextUtils.isEmpty(phone_number))
                    error = "Please enter mobile number";
                else if (phone_number.length() < 8 || phone_number.length() > 15)
                    error = "Please enter valid mobile number";
                else if (phone_number.length() < 9)
                    error = "Mobile No. must contains 9 or more characters.";

                if (error != null) {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage(error);
                    customDialog.show();
                } else {
                    // The country id travels as a string, so 101 becomes "101".
                    save(txt_name, SELECTED_COUNTRY + "", phone_number, email);
                }

                break;
            case R.id.tv_country:
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated without a parent because the dialog supplies its own window.
                @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.country_list_dialog, null);
                final Dialog dialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
                dialog.setContentView(dialogView);
                dialog.setCancelable(true);
                // Makes the dialog a full-width sheet anchored to the bottom of the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.BOTTOM);


                wheelview = dialogView.findViewById(R.id.wheelview);
                CountryWheelAdapter adapter = new CountryWheelAdapter(getActivity(), wheelview);
                wheelview.setWheelAdapter(adapter);

                wheelview.setSkin(WheelView.Skin.Holo);
                wheelview.setWheelData(country_list);
                // Five rows of the wheel are visible at once.
                wheelview.setWheelSize(5);
                WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
                style.backgroundColor = Color.WHITE;
                style.textColor = Color.GRAY;
                style.selectedTextColor = Color.BLACK;
                style.holoBorderColor = Color.parseColor("#dcdcdc");
                wheelview.setStyle(style);

                // Opens on the stored country, or on the placeholder row if that id is not in the
                // list.
                wheelview.setSelection(getCountryPosition(prefs.getCountryId()));

                Button btn_done = dialogView.findViewById(R.id.btn_done);

                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label and SELECTED_COUNTRY both follow the wheel's current item.
                        // Nothing is sent to the server until the submit control passes
                        // validation.
                        CountryModel model = (CountryModel) wheelview.getSelectionItem();
                        tv_country.setText(model.getName());
                        SELECTED_COUNTRY = model.getId();
                        dialog.dismiss();
                    }
                });


                dialog.show();
                break;
        }
    }

    /**
     * Requests countries from the server and appends them to country_list after the placeholder.
     */
    private void getCountry() {

        Map<String, String> request = new HashMap<>();
        request.put("action", Network.M_GET_COUNTRY);

        new Network(getContext()).execute(request, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!Boolean.parseBoolean(jsonObject.getString("result"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("countryList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String countryImage = jsonObject1.getString("country_iso_code_2");
                            // The label joins dial code and name, so dail_code "44" and
                            // country_name "United Kingdom" give "+44 United Kingdom". The flag
                            // URL uses the lower-cased two-letter code, so "GB" ends in "gb.png".
                            // If country_id does not parse as an integer, the loop stops at that
                            // row and later rows are not added.
                            country_list.add(new CountryModel("+" + jsonObject1.getString("dail_code") + " " + jsonObject1.getString("country_name"), Integer.parseInt(jsonObject1.getString("country_id")), jsonObject1.getString("country_iso_code_2"), jsonObject1.getString("country_iso_code_3"), jsonObject1.getString("dail_code"), "http://www.shop.example/assets/app_country/" + countryImage.toLowerCase() + ".png"));
                        }
                        // Preselects the stored country so a returning user passes the country
                        // check without opening the picker. SELECTED_COUNTRY takes the stored id
                        // even when the label stays empty.
                        tv_country.setText(filter(country_list, prefs.getCountry()));
                        SELECTED_COUNTRY = prefs.getCountry();

                    }


                } catch (Exception e) {
                    // Failures are only logged; the list keeps whatever rows were added before the
                    // error.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the validated fields, together with the stored customer id, to the server.
     */
    private void save(final String fname, final String country, final String phone, final String email) {

        Map<String, String> request = new HashMap<>();
        request.put("action", Network.M_SAVE_ACCOUNT_INFO);
        request.put("customer_id", prefs.getUID());
        request.put("firstname", fname);
        request.put("country_id", country);
        request.put("telephone", phone);
        request.put("email_address", email);


        new Network(getContext()).execute(request, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a result that parses as true stores the values and moves on. Any other
                    // result leaves the screen as it is, without a message.
                    if (Boolean.parseBoolean(jsonObject.getString("result"))) {

                        // country is parsed back to the int it came from, so Prefs holds the id as
                        // a number.
                        prefs.setYourInformation(fname, email, Integer.parseInt(country), phone);

                        ((MainActivity) getActivity()).changeFragment(200, new DeliveryAddressesFragment());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing field shows a retry message instead of moving
                    // on.
                    CustomDialog dlg = new CustomDialog(getActivity());
                    dlg.setTitle("Garmelio");
                    dlg.setMessage("Unable to save your information. Please try again.");
                    dlg.show();
                }
            }
        });
    }

    private class DownloadFilesTask extends AsyncTask<String, Void, Bitmap> {

        int position;

        public DownloadFilesTask(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Bitmap bm = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();

                bm = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            country_list.get(position).setImage(bitmap);
        }
    }
}
