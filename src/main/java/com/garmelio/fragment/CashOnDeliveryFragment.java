/*
 * Shows the checkout summary for a cash-on-delivery order and sends it to the server. onCreateView
 * reads the saved address and delivery lists from Prefs and fills the address form. It then asks
 * the server for totals through getCheckOutDetails and loads the city picker list through
 * getCities. The two tabs switch between the saved address and an editable second address, and the
 * static IsSameDeliveryAddress flag records which one is chosen. Pressing submit checks the form,
 * then calls submitOrder; on success clearCart empties the cart and opens OrderProcessedFragment.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own clicks: onClick handles the two tabs, the submit button and the two picker
 * fields.
 */
public class CashOnDeliveryFragment extends Fragment implements View.OnClickListener {

    /**
     * tabAction takes one of these two values; TAB_REWARD selects tab_1 (saved address) and
     * TAB_COUPON selects tab_2 (a different address).
     */
    public static final int TAB_REWARD = 1, TAB_COUPON = 2;
    /**
     * Shown when the order response is not a success and carries no "response" text, and when that
     * response cannot be parsed.
     */
    private static final String ORDER_NOT_PLACED = "Unable to place your order. Please try again.";
    /**
     * Static, so every instance shares it; onCreateView and the tab_1 click set it to true and the
     * tab_2 click sets it to false. onClick and submitOrder both read it.
     */
    public static boolean IsSameDeliveryAddress = true;
    Button btn_submit;
    Prefs prefs;
    LinearLayout tab_content, tab_1, tab_2, tab_3, ll_disp_fee;
    TextView tab_tv_same, tab_tv_diff, cod_tv_discount, cod_tv_shipping, cod_tv_order_total, tv_product_total, tv_product_total_amount, tv_vat_label;
    TextView cod_tv_disp_amt, tv_discount_text, tv_vat_label_excl;
    TextView cod_tv_vat, cod_tv_vat_excl;
    RelativeLayout rr_vat, rr_vat_excl;
    ImageView tab_img_1, tab_img_2;

    /**
     * Read from Prefs in onCreateView. Index 0 is the name, 1 the relationship, 2 the location, 3
     * and 4 the address lines, 5 the city and 7 the mobile number. It needs at least eight
     * entries, or the get calls throw.
     */
    List<String> list_address = new ArrayList<>();
    /**
     * Also read from Prefs. Index 0 is a date of the form year-month-day, 3 the message, 4 the
     * signature, 5 the occasion, 6 the slot and 7 the time.
     */
    List<String> list_delivery = new ArrayList<>();
    /**
     * Starts empty and is filled asynchronously by getCities, so the city picker is empty until
     * that response arrives.
     */
    List<String> city_list = new ArrayList<String>();

    EditText cod_et_name, cod_et_loc, cod_et_add_1, cod_et_add_2, cod_et_city, cod_et_mobile;
    public static CashOnDeliveryFragment newInstance() {
        return new CashOnDeliveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and prefs created before anything else, since every later step
        // reads prefs or the view fields.
        View layout = inflater.inflate(R.layout.fragment_cod, container,
                false);
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity())
                .changeToolbar(R.layout.toolbar_product_details, false,
                        new ToolbarActionListener() {
                            @Override
                            public void actionPerformed(Toolbar toolbar) {
                                // Centres the toolbar title by replacing its layout params with
                                // CENTER_HORIZONTAL and CENTER_VERTICAL rules.
                                TextView tvTitle = (TextView) toolbar
                                        .findViewById(R.id.toolbar_title);
                                tvTitle.setText("Cash on Delivery");
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                params.addRule(RelativeLayout.CENTER_VERTICAL);
                                tvTitle.setLayoutParams(params);

                                // The toolbar back button goes to PaymentMethodFragment through
                                // MainActivity.backTO instead of popping the back stack.
                                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((MainActivity) getActivity()).backTO(getActivity(),
                                                        new PaymentMethodFragment());
                                            }
                                        });

                            }
                        }, true);

        // Must run before setAddress and the listener calls below, which all use the fields this
        // binds.
        findViewById(layout);
        list_address = prefs.getDeliveryAddress();
        list_delivery = prefs.getDelivery();
        // Splits the saved date on "-". A value such as YYYY-MM-DD gives three parts; fewer than
        // three parts throws ArrayIndexOutOfBoundsException at parts[2].
        String[] parts = list_delivery.get(0).split("-");
        String delivery_year = parts[0];
        String delivery_month = parts[1];
        String delivery_date = parts[2];

        // Index 7 of the delivery list goes in as the first argument, which getCheckOutDetails
        // sends as delivery_time. The saved city (address index 5) is sent as the city.
        getCheckOutDetails(list_delivery.get(7), delivery_year, delivery_month, delivery_date, prefs.getCouponCode(), list_address.get(5));
        getCities();

        // Starts on the saved-address view: the fields are filled and locked, matching the default
        // tab and the flag set on the next line.
        setAddress();
        IsSameDeliveryAddress = true;

        // Only tab_1 and tab_2 get listeners here. tab_3, which the checkout response may show in
        // place of tab_2, has none.
        btn_submit.setOnClickListener(this);
        tab_1.setOnClickListener(this);
        tab_2.setOnClickListener(this);
        cod_et_loc.setOnClickListener(this);
        cod_et_city.setOnClickListener(this);
        return layout;
    }

    /**
     * Fills the form from list_address and makes every field non-focusable, so the saved address
     * is shown read-only. Index 1 and index 6 are not shown.
     */
    private void setAddress() {
        cod_et_name.setFocusable(false);
        cod_et_loc.setFocusable(false);
        cod_et_add_1.setFocusable(false);
        cod_et_add_2.setFocusable(false);
        cod_et_city.setFocusable(false);
        cod_et_mobile.setFocusable(false);

        cod_et_name.setText(list_address.get(0));
        cod_et_loc.setText(list_address.get(2));
        cod_et_add_1.setText(list_address.get(3));
        cod_et_add_2.setText(list_address.get(4));
        cod_et_city.setText(list_address.get(5));
        cod_et_mobile.setText(list_address.get(7));
    }

    /**
     * Empties every field for a new address and makes only name, both address lines and mobile
     * typeable again. Location and city stay non-focusable and are filled through the bottom-sheet
     * pickers opened from onClick.
     */
    public void setEnableAndClear() {
        cod_et_name.setFocusableInTouchMode(true);
        cod_et_add_1.setFocusableInTouchMode(true);
        cod_et_add_2.setFocusableInTouchMode(true);
        cod_et_mobile.setFocusableInTouchMode(true);

        cod_et_name.setText("");
        cod_et_loc.setText("");
        cod_et_add_1.setText("");
        cod_et_add_2.setText("");
        cod_et_city.setText("");
        cod_et_mobile.setText("");
    }

    /**
     * Binds every view field from the inflated layout. Each cast assumes the layout uses that
     * widget type for the id.
     */
    private void findViewById(View layout) {

        btn_submit = (Button) layout.findViewById(R.id.btn_submit);
        tab_1 = (LinearLayout) layout.findViewById(R.id.tab_1);
        tab_2 = (LinearLayout) layout.findViewById(R.id.tab_2);
        tab_3 = (LinearLayout) layout.findViewById(R.id.tab_3);
        tab_content = (LinearLayout) layout.findViewById(R.id.tab_content);
        tv_product_total = (TextView) layout.findViewById(R.id.tv_product_total);
        tv_product_total_amount = (TextView) layout.findViewById(R.id.tv_product_total_amount);
        cod_tv_discount = (TextView) layout.findViewById(R.id.cod_tv_discount);
        cod_tv_shipping = (TextView) layout.findViewById(R.id.cod_tv_shipping);
        cod_tv_order_total = (TextView) layout.findViewById(R.id.cod_tv_order_total);

        cod_et_name = (EditText) layout.findViewById(R.id.cod_et_name);
        cod_et_loc = (EditText) layout.findViewById(R.id.cod_et_loc);
        cod_et_add_1 = (EditText) layout.findViewById(R.id.cod_et_add_1);
        cod_et_add_2 = (EditText) layout.findViewById(R.id.cod_et_add_2);
        cod_et_city = (EditText) layout.findViewById(R.id.cod_et_city);
        cod_et_mobile = (EditText) layout.findViewById(R.id.cod_et_mobile);

        tab_img_1 = (ImageView) layout.findViewById(R.id.tab_img_1);
        tab_img_2 = (ImageView) layout.findViewById(R.id.tab_img_2);
        tab_tv_same = (TextView) layout.findViewById(R.id.tab_tv_same);
        tab_tv_diff = (TextView) layout.findViewById(R.id.tab_tv_diff);
        tv_discount_text = (TextView) layout.findViewById(R.id.tv_discount_text);

        rr_vat = (RelativeLayout) layout.findViewById(R.id.rr_vat);
        tv_vat_label = (TextView) layout.findViewById(R.id.tv_vat_label);
        cod_tv_vat = (TextView) layout.findViewById(R.id.cod_tv_vat);
        tv_vat_label_excl = (TextView) layout.findViewById(R.id.tv_vat_label_excl);
        cod_tv_vat_excl = (TextView) layout.findViewById(R.id.cod_tv_vat_excl);
        rr_vat_excl = (RelativeLayout) layout.findViewById(R.id.rr_vat_excl);

        ll_disp_fee = (LinearLayout) layout.findViewById(R.id.ll_disp_fee);
        cod_tv_disp_amt = (TextView) layout.findViewById(R.id.cod_tv_disp_amt);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the checkout-details request and fills the price summary from its JSON response.
     * Arguments come from onCreateView. A failed result or a parse error leaves the summary views
     * as the layout set them.
     */
    private void getCheckOutDetails(String mobile_number, String delivery_year, String delivery_month, String delivery_date, String discount_coupon,
                                    String city_name) {
        // The slot id is read again from Prefs (delivery list index 6) rather than passed in.
        String slot_nm = prefs.getDelivery().get(6);

        final Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_CHECKOUT);
        map.put("customer_id", prefs.getUID());
        map.put("cur", prefs.getCurrencySymbol());
        map.put("country_id", prefs.getCountryId() + "");
        map.put("delivery_time", mobile_number);
        // The date is rebuilt from its three split parts, so it has the same form as the saved
        // value.
        map.put("delivery_date", delivery_year + "-" + delivery_month + "-" + delivery_date);

        map.put("delivery_year", delivery_year);
        map.put("delivery_month", delivery_month);
        map.put("discount_coupon", discount_coupon);
        map.put("customer_type", prefs.getCustomerType());
        map.put("city", city_name);
        map.put("is_new_app", "Y");
        // Starts as Constants.EXTERNAL_IP_ADDRESS; the thread below may replace it with a
        // looked-up value.
        map.put("ip", Constants.EXTERNAL_IP_ADDRESS);

        map.put("slot_id", slot_nm);
        Log.e("TAG", "getCheckOutDetails:map: "+map.toString());


        // Looks up the public IP address and puts it into the request parameters
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> lines = new ArrayList<>();
                HttpURLConnection urlConnection = null;
                try {
                    // The URL is built by Constants.onServer from the ipify address, with a
                    // 60-second connect timeout. Every response line is collected, and only the
                    // first is used.
                    URL whatismyip = new URL(Constants.onServer("https://api.ipify.org/"));
                    urlConnection = (HttpURLConnection) whatismyip.openConnection();
                    urlConnection.setConnectTimeout(60000);

                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String ip;
                    try {
                        while ((ip = in.readLine()) != null) {
                            lines.add(ip);
                        }
                    } finally {
                        in.close();
                    }
                    Log.e("TAG", "run: My Id Address is: " + lines.get(0));
                    // The thread writes into the same map that the Network call below receives,
                    // and both run at the same time. The request carries this value only if the
                    // lookup finishes before the map is read. Any failure, including an empty
                    // response that makes lines.get(0) throw, is logged and the earlier ip stays.
                    map.put("ip", lines.get(0));
                } catch (Exception e) {
                    Log.e("TAG", "exception:" + e.toString());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
        thread.start();

        // The checkout-details request is sent without waiting for the IP thread.
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject res = new JSONObject(json);
                    Log.e("CashOnDeliveryFragment", "output: object:" + res);
                    // "result" is read as a string and parsed, so only the text "true" (any case)
                    // counts as success.
                    if (Boolean.parseBoolean(res.getString("result"))) {
                        String item_count = res.getString("item_count");

                        // With instant delivery, tab_3 takes the place of tab_2, so no
                        // different-address tab is shown.
                        if (res.getBoolean("instantdelivery")) {
                            tab_2.setVisibility(View.GONE);
                            tab_3.setVisibility(View.VISIBLE);
                        } else {
                            tab_2.setVisibility(View.VISIBLE);
                            tab_3.setVisibility(View.GONE);
                        }

                        // The product count is formatted into the os_head_rev_products string
                        // resource; the amounts are shown exactly as the server's strings.
                        tv_product_total.setText(getResources().getString(R.string.os_head_rev_products,
                                item_count));
                        tv_product_total_amount.setText(res.getString("cart_total"));
                        cod_tv_discount.setText(res.getString("discount"));
                        cod_tv_shipping.setText(res.getString("shipping"));
                        cod_tv_order_total.setText(res.getString("FinalTotal"));

                        // optString returns "" for a missing key, so the dispatch-fee row is
                        // hidden unless the flag is "Y" in any case.
                        if (res.optString("is_same_day_dispatch_fee").equalsIgnoreCase("Y")) {
                            ll_disp_fee.setVisibility(View.VISIBLE);
                            cod_tv_disp_amt.setText(res.optString("dispatch_fee"));
                        } else {
                            ll_disp_fee.setVisibility(View.GONE);
                        }


                        // The discount label depends on the saved coupon code, not the response. A
                        // code of "rewards_discount" in any case gives "Rewards Discount", an
                        // empty code gives "Discount", and anything else gives "Coupon Discount".
                        if (prefs.getCouponCode().toUpperCase(Locale.ROOT).equals("REWARDS_DISCOUNT") == true) {
                            tv_discount_text.setText("Rewards Discount");
                        } else if (prefs.getCouponCode().toUpperCase().isEmpty() == true) {
                            tv_discount_text.setText("Discount");
                        } else {
                            tv_discount_text.setText("Coupon Discount");
                        }

                        // Both VAT rows are only made visible here. When vat_enable is not "true",
                        // they keep whatever visibility the layout gives them.
                        if (Boolean.parseBoolean(res.getString("vat_enable"))) {
                            rr_vat.setVisibility(View.VISIBLE);
                            tv_vat_label.setText(res.getString("vat_label"));
                            cod_tv_vat.setText(res.getString("vat_amt"));

                            rr_vat_excl.setVisibility(View.VISIBLE);
                            cod_tv_vat_excl.setText(res.optString("total_exclusive_vat"));
                        }

                    }
                } catch (Exception e) {
                    // Errors are only printed, so a malformed response leaves the summary
                    // unchanged with no message to the user.
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onClick(View view) {
        // Defaults are empty strings. msg stays null unless a validation check fails, and a
        // non-null msg blocks the order.
        String name = "", loc = "", add1 = "", add2 = "", city = "", mobile = "", country = "";
        String msg = null;
        switch (view.getId()) {
            // Selecting tab_1 reloads and locks the saved address, discarding anything typed on
            // the other tab.
            case R.id.tab_1:
                tabAction(TAB_REWARD);
                setAddress();

                IsSameDeliveryAddress = true;
                break;
            // Selecting tab_2 clears all fields, so switching back and forth loses what was
            // entered.
            case R.id.tab_2:
                tabAction(TAB_COUPON);

                setEnableAndClear();
                IsSameDeliveryAddress = false;

                break;
            case R.id.btn_submit:

                name = cod_et_name.getText().toString().trim();
                loc = cod_et_loc.getText().toString().trim();
                add1 = cod_et_add_1.getText().toString().trim();
                add2 = cod_et_add_2.getText().toString().trim();
                city = cod_et_city.getText().toString().trim();
                mobile = cod_et_mobile.getText().toString().trim();


                // Checks are made in order, and only the first failure is reported. For example,
                // an empty name is reported even if mobile is also empty.
                if (!IsSameDeliveryAddress) {
                    if (TextUtils.isEmpty(name)) {
                        msg = "Please enter name";
                    } else if (TextUtils.isEmpty(loc)) {
                        msg = "Please enter location";
                    } else if (TextUtils.isEmpty(add1)) {
                        msg = "Please enter address 1";
                    } else if (TextUtils.isEmpty(add2)) {
                        msg = "Please enter address 2";
                    } else if (TextUtils.isEmpty(city)) {
                        msg = "Please enter city";
                    } else if (TextUtils.isEmpty(mobile)) {
                        msg = "Please enter mobile number";
                    } else if (mobile.length() < 8 || mobile.length() > 15) {
                        msg = "Please enter valid mobile number";
                    } else {
                        // The country for the second address is set only when every check passes.
                        country = "221";
                    }
                } else {
                    // On the saved-address tab, the second-address values are cleared so the
                    // request carries empty strings for them.
                    name = "";
                    add1 = "";
                    add2 = "";
                    city = "";
                    loc = "";
                    country = "";
                    mobile = "";
                }

                if (msg == null) {
                    // The saved address and delivery values are always sent as the main address.
                    // The second set of values is either the validated form or empty strings, and
                    // check_different_delivery is "0" for the saved address and "1" otherwise.
                    submitOrder(list_address.get(0),
                            list_address.get(3),
                            list_address.get(4),
                            list_address.get(5),
                            list_address.get(2),
                            list_address.get(1),
                            list_address.get(7),
                            list_delivery.get(0),
                            list_delivery.get(7),
                            list_delivery.get(5),
                            list_delivery.get(3),
                            list_delivery.get(4),
                            prefs.isAnno() ? "Y" : "N",
                            prefs.getCouponCode(),
                            name,
                            add1, add2,
                            city,
                            loc,
                            "", country, mobile,
                            IsSameDeliveryAddress ? "0" : "1", list_delivery.get(6));
                } else {
                    showMessage(msg);
                }
                break;
            case R.id.cod_et_loc:
                bottomSheetLocations();
                break;
            case R.id.cod_et_city:
                bottomSheetCity();
                break;
        }
    }

    /**
     * Styles the two tabs as selected or not. The image visibilities 0 and 8 are View.VISIBLE and
     * View.GONE. Any value other than the two tab constants returns before changing a view.
     */
    private void tabAction(int index) {
        int bg_1 = 0, bg_2 = 0;
        int txt_c_1 = 0, txt_c_2 = 0;
        int img_1 = 0, img_2 = 0;

        switch (index) {
            case TAB_REWARD:

                bg_1 = R.drawable.tab_selection;
                bg_2 = R.drawable.tab_fill;

                txt_c_1 = Color.RED;
                txt_c_2 = Color.BLACK;

                img_1 = 0;
                img_2 = 8;

                break;
            case TAB_COUPON:
                bg_1 = R.drawable.tab_fill;
                bg_2 = R.drawable.tab_selection;

                txt_c_1 = Color.BLACK;
                txt_c_2 = Color.RED;

                img_1 = 8;
                img_2 = 0;

                break;
            default:
                return;
        }

        tab_img_1.setVisibility(img_1);
        tab_img_2.setVisibility(img_2);

        tab_1.setBackgroundResource(bg_1);
        tab_2.setBackgroundResource(bg_2);

        tab_tv_same.setTextColor(txt_c_1);
        tab_tv_diff.setTextColor(txt_c_2);
    }

    /**
     * Opens a bottom-anchored dialog with a wheel of five fixed location names and writes the
     * chosen one into cod_et_loc.
     */
    public void bottomSheetLocations() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(),
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText("Please Select Location");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);

        final List<String> list = new ArrayList<>();
        list.add("Office");
        list.add("Home");
        list.add("Hospital");
        list.add("School");
        list.add("Others");
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(list);
        view.findViewById(R.id.btn_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wheel index is clamped to the list before use. An index of 7 with
                        // five items becomes 4, and -1 becomes 0.
                        int i = wheelview.getSeletedIndex();
                        if (i >= list.size()) {
                            i = list.size() - 1;
                        }
                        if (i == -1) {
                            i = 0;
                        }
                        String location_name = list.get(i);
                        cod_et_loc.setText(location_name);
                        mBottomSheetDialog.dismiss();

                    }
                });
        mBottomSheetDialog.show();

    }

    /**
     * Same dialog as bottomSheetLocations, but the wheel shows city_list, which may still be empty
     * if getCities has not answered.
     */
    public void bottomSheetCity() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(),
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText("Select City");
        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);

        wheelview.setItems(city_list);
        view.findViewById(R.id.btn_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The empty check must come before city_list.get. With an empty list,
                        // index 0 is clamped to -1, then reset to 0, and get(0) would throw;
                        // returning first just closes the dialog.
                        int i = wheelview.getSeletedIndex();
                        if (i >= city_list.size()) {
                            i = city_list.size() - 1;
                        }
                        if (i == -1) {
                            i = 0;
                        }
                        if (city_list.isEmpty()) {
                            mBottomSheetDialog.dismiss();
                            return;
                        }
                        String res_city = city_list.get(i);
                        cod_et_city.setText(res_city);
                        mBottomSheetDialog.dismiss();

                    }
                });
        mBottomSheetDialog.show();
    }

    /**
     * Requests the city list and appends each entry to city_list. Nothing is cleared first, and
     * failures are only printed, leaving the list as it was.
     */
    private void getCities() {
        final Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_CITY);

        new Network(getActivity()).execute(map, new VResponse() {

            @Override
            public void output(String json) {
                try {
                    JSONObject res = new JSONObject(json);
                    if (Boolean.parseBoolean(res.getString("result"))) {
                        JSONArray arrayCities = res.getJSONArray("cityList");
                        for (int i = 0; i < arrayCities.length(); i++) {
                            city_list.add(arrayCities.getString(i));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the final cash-on-delivery order. The first group of parameters is the saved address
     * and delivery data, and the names ending in 2 are the optional second address. On success the
     * order is recorded and the cart is cleared; otherwise a message is shown.
     */
    private void submitOrder(String fname, String saddress, String ssurb, String scity, String slocation,
                             String srelationship, String smobile, String date, String time, String occassion,
                             String message, String signature, String anonymous, String discount_coupon,
                             String fname2, String saddress2, String ssurb2, String scity2, String slocation2,
                             String srelationship2, String scountry2, String smobile2,
                             String check_different_delivery, String slot_nm) {
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_FINAL_CHECKOUT);
        map.put("customer_id", prefs.getUID());
        // Many keys are sent with fixed values, such as the country fields, which are always 221
        // for the main address, and blank names and phone numbers.
        map.put("sendtoaddress", "0");
        map.put("customer_type", "1");
        map.put("custfirstname", "");
        map.put("custlastname", "");
        map.put("custcountry", "" + 221);
        map.put("custtelephone", "");
        map.put("email_address", "");
        map.put("firstname", fname);
        map.put("lastname", "");
        map.put("street_address", saddress);
        map.put("suburb", ssurb);
        map.put("postcode", "");
        map.put("city", scity);
        map.put("location", slocation);
        map.put("relationship", srelationship);
        map.put("country", "" + 221);
        map.put("telephone", "");
        map.put("mobile", smobile);
        map.put("delivery_date", date);

        map.put("ajkx_time", time);
        map.put("occasion", occassion);
        map.put("yourMessage", message);
        map.put("yourSignature", signature);
        map.put("sendAnonymously", anonymous);
        map.put("payment_method", "Cash On Delivery");
        map.put("ip_addr", "");
        map.put("product_objects", "");

        map.put("country_id", "" + 221);
        // The same time value goes out under both "ajkx_time" and "delivery_time".
        map.put("delivery_time", time);


        // delivery_year and delivery_month are fixed strings here, not taken from the date
        // argument, which goes separately as delivery_date.
        map.put("delivery_year", "2015");
        map.put("delivery_month", "09");
        map.put("discount_coupon", discount_coupon);

        map.put("billing", "");

        map.put("firstname2", fname2);
        map.put("lastname2", "");
        map.put("street_address2", saddress2);
        map.put("suburb2", ssurb2);
        map.put("postcode2", "");
        map.put("city2", scity2);
        map.put("location2", slocation2);
        map.put("relationship2", srelationship2);
        map.put("country2", scountry2);
        map.put("telephone2", "");
        map.put("mobile2", smobile2);

        map.put("check_different_delivery", check_different_delivery);

        map.put("os", "android");
        map.put("is_new_app", "Y");
        map.put("slot_id", slot_nm);
        // The currency is added only when a different delivery address is used; otherwise the
        // request has no "cur" key.
        if (!IsSameDeliveryAddress) {
            map.put("cur", prefs.getCurrencySymbol());
        }

        // Unlike getCheckOutDetails, no lookup runs here, so the ip is always the Constants value.
        map.put("ip", Constants.EXTERNAL_IP_ADDRESS);
        map.put("apps_vers", Constants.APP_VERSION);
        map.put("os_vers", Constants.OS_VERSION);


        Log.e("TAG", "submitOrder: params:"+map.toString());

        new Network(getActivity()).
                execute(map, new VResponse() {
                    @Override
                    public void output(String json) {
                        try {
                            JSONObject res = new JSONObject(json);
                            // On success, the whole response is turned into a Bundle and passed to
                            // sendOrderData. The order id and customer points are stored before
                            // the cart is cleared.
                            if (Boolean.parseBoolean(res.getString("result"))) {
                                Bundle params = ((MainActivity) getActivity()).jsonToBundle(res);
                                ((MainActivity) getActivity()).fbLogin.sendOrderData(params);

                                prefs.setOrders(res.getString("order_id"), res.getString("customer_points"));
                                clearCart();
                            } else {
                                // The server's own "response" text is shown when present;
                                // otherwise the default failure text is shown.
                                showMessage(res.optString("response", ORDER_NOT_PLACED));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(ORDER_NOT_PLACED);
                        }

                    }
                });
    }

    private void showMessage(String message) {
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitle("Garmelio");
        customDialog.setMessage(message);
        customDialog.show();
    }

    /**
     * Asks the server to empty the cart. Only a successful result resets the badge and opens
     * OrderProcessedFragment. A failed result or parse error does nothing visible, even though the
     * order was already stored.
     */
    private void clearCart() {
        // A new Prefs instance is built here, shadowing the field; both are built from
        // getActivity().
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_CLEAR_CART);
        map.put("customer_id", prefs.getUID());
        map.put("customer_type", prefs.getCustomerType());
        new Network(getActivity()).
                execute(map, new VResponse() {
                    @Override
                    public void output(String json) {
                        try {
                            JSONObject res = new JSONObject(json);
                            if (Boolean.parseBoolean(res.getString("result"))) {
                                ((MainActivity) getActivity()).updateCartBadge(0);
                                OrderProcessedFragment processedFragment = new OrderProcessedFragment();
                                ((MainActivity) getActivity()).changeFragment(100, processedFragment);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
