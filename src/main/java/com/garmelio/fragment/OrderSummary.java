/*
 * Builds the order summary step of checkout: it reads the saved recipient and delivery details
 * from Prefs, fills the summary labels, and asks the server for a priced checkout of the cart.
 * Every price refresh goes through getCheckOutDetails. It is called once from onCreateView and
 * again whenever a coupon is applied or rewards are applied or removed. Its callback rebuilds the
 * product list, totals and discount rows, and writes the payable amounts and coupon state back to
 * Prefs. checkRewards chooses between the coupon-only layout and the tabbed rewards-and-coupon
 * layout, and the send button goes through checkBlockDates, which opens payment only when the
 * server reports the slot available. The date parts, the two preference lists, CART_TOTAL and the
 * reward strings are fields shared by all these steps, and onCreateView fills them before any
 * click listener is attached.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CheckoutProductListAdapter;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCommunicator;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.CheckOutModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for every button and tab, and as the ProductListener handed to
 * the product list adapter.
 */
public class OrderSummary extends Fragment implements View.OnClickListener, ProductListener {

    //region static fields and flasgs
    private static final int CONTENT_COUPON = 0;
    /**
     * Together with CONTENT_COUPON (0), selects the layout in setRewardsAndCouponContent: 0 shows
     * the coupon-only box, 1 the tabbed rewards-and-coupon box.
     */
    private static final int CONTENT_REWARDS_COUPON = 1;
    /**
     * Tab ids for tabAction; onClick passes the literal 1 for the rewards tab and 2 for the coupon
     * tab, so these values and those calls must stay in step.
     */
    public static final int TAB_COUPON = 2;
    public static final int TAB_REWARD = 1;
    //endregion static fields and flasgs


    //region elements
    TextView os_name, os_address, os_mobile, os_location, os_delivery,
            os_occ, os_message, os_sign, os_total_items,tv_discount_amount,tv_discount;
    /**
     * Coupon field of the coupon-only layout; tab_content_et_coupon is its twin in the tabbed
     * layout, and both get a stored coupon on start.
     */
    EditText et_coupon;
    Button btn_coupon, os_btn_send,btn_tab_reward;
    TextView tv_shipping_amount, tv_subtotal_amount, tv_total_amount,
            tab_tv_reward,tab_content_tv_reward,tab_tv_coupon;
    CheckoutProductListAdapter adapter;
    RecyclerView recycler_view;
    LinearLayout ll_only_coupon, ll_reward_coupon,
            tab_ll_rewards, tab_ll_coupon,tab_ll_chk_coupon,tab_ll_chk_reward,ll_tab_content_reward,ll_tab_content_coupon;

    //vat
    TextView tv_vat,tv_vat_amount, tv_vat_excl,tv_vat_excl_amount;


    /**
     * Coupon field and button inside the coupon tab; they send the same checkout request as
     * et_coupon and btn_coupon.
     */
    EditText tab_content_et_coupon;
    Button tab_content_btn_coupon;
    /**
     * Indicator images under the rewards tab (1) and the coupon tab (2); tabAction shows one and
     * hides the other.
     */
    ImageView tab_img_1,tab_img_2;


    /**
     * Same-day dispatch fee label and amount, shown only when the checkout response flags the fee.
     */
    TextView tv_disp_fee, tv_disp_amount;

    //endregion elements

    //region variables
    List<String> list_address = new ArrayList<>(), list_delivery = new ArrayList<>();
    /**
     * Rebuilt from products_array on each checkout response; the adapter is given this same list.
     */
    List<CheckOutModal> list_checkout_products = new ArrayList<>();
    Prefs prefs;
    /**
     * Numeric cart total from cart_total_int; it stays 0 until the first successful checkout
     * response and is sent as the cart total when checking blocked dates.
     */
    double CART_TOTAL = 0;
    /**
     * Date parts split from the stored delivery date and reused by every checkout request;
     * REWARD_POINTS holds the server's point_check_100 text and REWARD_POINTS_STRING the balance
     * text, both empty until checkRewards finds a non-zero balance.
     */
    String DD, MM, YYYY,REWARD_POINTS="",REWARD_POINTS_STRING="";
    //endregion variables

    //region flags
    boolean hasEnteredCoupon = false;
    //endregion flags

    public OrderSummary() {
        // Start as empty strings so the date concatenation in getCheckOutDetails never sees null
        // before onCreateView parses the delivery date.
        DD = "";
        MM = "";
        YYYY = "";
    }

    public static OrderSummary newInstance() {
        return new OrderSummary();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_summary, container, false);
        // Prefs must exist before checkRewards and the try block below, since both read from it.
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false,
                new ToolbarActionListener() {
                    @Override
                    public void actionPerformed(Toolbar toolbar) {
                        // Centers the title in the toolbar's RelativeLayout and wires its back
                        // control.
                        TextView tv = toolbar.findViewById(R.id.toolbar_title);
                        tv.setText("Order Summary");
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                        tv.setLayoutParams(params);
                        toolbar.findViewById(R.id.linereview_Back).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Going back drops the stored coupon, so on return to this
                                        // screen prefs.isCoupon() is false and the first request
                                        // carries no coupon.
                                        new Prefs(getActivity()).setCoupon(false,"");
                                        ((MainActivity) getActivity()).
                                                backTO(getActivity(), new DeliveryFragment());
                                    }
                                });
                    }
                }, true);

        // Must run before checkRewards and the try block, because the code below and both request
        // callbacks write into these views.
        findViewById(view);
        //if user has entered coupon or reward then this will also specify that
        checkRewards();


        // Any failure in here, such as a saved list shorter than the positions read or a date
        // without two dashes, is caught and printed; that skips the remaining labels and the
        // initial checkout request, but the click listeners below are still attached.
        try {
            list_address = prefs.getDeliveryAddress();
            list_delivery = prefs.getDelivery();
            // Fixed positions in the saved address list: 0 name, 3 address, 7 mobile, 2 location;
            // position 5 is sent as the city in every request.
            os_name.setText(list_address.get(0));
            os_address.setText(list_address.get(3));
            os_mobile.setText(list_address.get(7));
            os_location.setText(list_address.get(2));
            // Delivery list positions: 0 and 1 are joined for os_delivery, 5 fills os_occ, 3
            // os_message and 4 os_sign; elsewhere 6 is sent as the slot id and 7 as the delivery
            // time.
            os_delivery.setText(list_delivery.get(0) + ", " + list_delivery.get(1));
            os_occ.setText(list_delivery.get(5));
            os_message.setText(list_delivery.get(3));
            os_sign.setText(list_delivery.get(4));

            String date = list_delivery.get(0);
            // The date is split on dashes into year at index 0, month at 1 and day at 2, so a
            // value with fewer than two dashes throws at the index reads below.
            String split[] = date.split("-");

            DD = split[2];
            MM=split[1];
            YYYY = split[0];

            // A coupon saved in Prefs by an earlier response is copied into both coupon fields and
            // re-sent, so the first priced result already includes it.
            if (prefs.isCoupon()) {
                tab_content_et_coupon.setText(prefs.getCouponCode());
                et_coupon.setText(prefs.getCouponCode());
                getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD,
                        prefs.getCouponCode(),list_address.get(5));

                //the stored coupon skips the coupon message dialog and selects the coupon tab
                hasEnteredCoupon = true;
            }else {
                getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD, "",
                        list_address.get(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are attached after the try block, so when it succeeds every handler can rely
        // on list_address, list_delivery and the date parts already being read.
        os_btn_send.setOnClickListener(this);
        tab_ll_rewards.setOnClickListener(this);
        tab_ll_coupon.setOnClickListener(this);

        btn_tab_reward.setOnClickListener(this);
        tab_content_btn_coupon.setOnClickListener(this);
        btn_coupon.setOnClickListener(this);

        return view;
    }

    /**
     * Binds every view field from the inflated layout; the rest of the class assumes each of these
     * ids exists in fragment_order_summary.
     */
    private void findViewById(View view) {
        os_name = view.findViewById(R.id.os_name);
        os_address = view.findViewById(R.id.os_address);
        os_mobile = view.findViewById(R.id.os_mobile);
        os_location = view.findViewById(R.id.os_location);
        os_delivery = view.findViewById(R.id.os_delivery);
        os_occ = view.findViewById(R.id.os_occ);
        os_message = view.findViewById(R.id.os_message);
        os_sign = view.findViewById(R.id.os_sign);
        tv_subtotal_amount = view.findViewById(R.id.tv_subtotal_amount);
        tv_shipping_amount = view.findViewById(R.id.tv_shipping_amount);
        tv_total_amount = view.findViewById(R.id.tv_total_amount);
        et_coupon = view.findViewById(R.id.et_coupon);
        btn_coupon = view.findViewById(R.id.btn_coupon);
        os_btn_send = view.findViewById(R.id.os_btn_send);
        recycler_view = view.findViewById(R.id.recycler_view);
        os_total_items = view.findViewById(R.id.os_total_items);
        ll_only_coupon = view.findViewById(R.id.ll_only_coupon);
        ll_reward_coupon = view.findViewById(R.id.ll_reward_coupon);
        tab_ll_rewards = view.findViewById(R.id.tab_ll_rewards);
        tab_ll_coupon = view.findViewById(R.id.tab_ll_coupon);
        tab_ll_chk_coupon = view.findViewById(R.id.tab_ll_chk_coupon);
        tab_ll_chk_reward = view.findViewById(R.id.tab_ll_chk_reward);

        tab_img_1 = view.findViewById(R.id.tab_img_1);
        tab_img_2 = view.findViewById(R.id.tab_img_2);

        tab_tv_reward = view.findViewById(R.id.tab_tv_reward);
        tab_tv_coupon = view.findViewById(R.id.tab_tv_coupon);

        ll_tab_content_reward = view.findViewById(R.id.ll_tab_content_reward);
        ll_tab_content_coupon = view.findViewById(R.id.ll_tab_content_coupon);

        tab_content_et_coupon = view.findViewById(R.id.tab_content_et_coupon);
        tab_content_btn_coupon = view.findViewById(R.id.tab_content_btn_coupon);
        tab_content_tv_reward=view.findViewById(R.id.tab_content_tv_reward);

        btn_tab_reward = view.findViewById(R.id.btn_tab_reward);
        tv_discount_amount=view.findViewById(R.id.tv_discount_amount);
        tv_discount=view.findViewById(R.id.tv_discount);

        //vat
        tv_vat=view.findViewById(R.id.tv_vat);
        tv_vat_amount=view.findViewById(R.id.tv_vat_amount);
        tv_vat_excl=view.findViewById(R.id.tv_vat_excl);
        tv_vat_excl_amount=view.findViewById(R.id.tv_vat_excl_amount);

        tv_disp_amount=view.findViewById(R.id.tv_disp_amount);
        tv_disp_fee=view.findViewById(R.id.tv_disp_fee);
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
     * ProductListener callback that the adapter can invoke; it is empty, so no product-level
     * action changes this summary.
     */
    @Override
    public void actionPerformed(int flag, String data) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_coupon:
                // Both coupon branches work the same way: a blank or whitespace-only code shows a
                // prompt dialog, anything else is trimmed and sent as the coupon of a new checkout
                // request.
                String coupon = et_coupon.getText().toString().trim();
                if (TextUtils.isEmpty(coupon)) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage("Please enter Coupon Code");
                    dialog.show();
                } else {
                    getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD, coupon,list_address.get(5));
                }

                break;

            case R.id.tab_content_btn_coupon:
                String seconedCoupon = tab_content_et_coupon.getText().toString().trim();
                if (TextUtils.isEmpty(seconedCoupon)) {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage("Please enter Coupon Code");
                    dialog.show();
                } else {
                    getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD, seconedCoupon,list_address.get(5));
                }
                break;

            case R.id.os_btn_send:
                // Reads the same fixed positions as onCreateView: delivery date, city at address
                // index 5, time at delivery index 7 and slot id at delivery index 6.
                String deliveryDate = list_delivery.get(0);
                String city=list_address.get(5);
                String timeslot =  list_delivery.get(7);
                String us_slot_id =  list_delivery.get(6);
                // CART_TOTAL goes out as the text of a double, so a cart_total_int of 150 is sent
                // as 150.0.
                checkBlockDates(deliveryDate,city,timeslot,""+CART_TOTAL , us_slot_id);
                break;
            // REWARD_POINTS is compared upper-cased, so the text LESS THEN 100 in any letter case
            // blocks the request, while an empty value lets it through. The button's own text
            // records whether rewards are applied: the apply text sends the rewards_discount
            // marker as the coupon, and any other text sends an empty coupon to remove the
            // discount.
            case R.id.btn_tab_reward:
                //check if reward points are more then 100
                if(REWARD_POINTS.toUpperCase().equals("LESS THEN 100")){
                    //system does not allow using this feature as reward points are less them 100
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage("Points are less than 100");
                    dialog.show();
                    break;
                }

                //check if the view is REFUND or APPLY
                if(btn_tab_reward.getText().toString().toUpperCase()
                        .equals(getResources()
                        .getString(R.string.os_btn_apply_reward).toUpperCase())){
                    //user hasn't applied rewards yet so apply them
                    getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD, "rewards_discount",list_address.get(5));

                }else{
                    //rewards are application on the screen remove them
                        getCheckOutDetails(list_delivery.get(7), YYYY, MM, DD, "",list_address.get(5));

                }
                break;
            // Tab clicks only switch the visible content through tabAction; they send no request.
            case R.id.tab_ll_rewards:
                tabAction(1);
                break;
            case R.id.tab_ll_coupon:
                tabAction(2);
                break;
        }
    }

    /**
     * TAB_REWARD (1) shows the rewards content, the red rewards label and the selection background
     * on the rewards tab; TAB_COUPON (2) mirrors this for coupons. Any other value leaves every
     * view unchanged.
     */
    private void tabAction(int i) {
        if (i == TAB_COUPON || i == TAB_REWARD) {
            // These starting values are overwritten in both switch cases; they only give the
            // locals a definite value.
            int tab_1_txt_color = Color.BLACK, tab_2_txt_color = Color.RED;
            int tab_1_res = 0, tab_2_res = 0;
            int _tab_2_res_fill = R.drawable.tab_fill;
            int _tab_2_res_selection = R.drawable.tab_selection;

            int COUPONS_VISIBILITY = View.VISIBLE;
            int REWARDS_VISIBILITY = View.GONE;

            switch (i) {
                case TAB_COUPON://case COUPONS
                    COUPONS_VISIBILITY = View.VISIBLE;
                    REWARDS_VISIBILITY = View.GONE;


                    //update tab views
                    tab_img_1.setVisibility(REWARDS_VISIBILITY);
                    tab_img_2.setVisibility(COUPONS_VISIBILITY);

                    //set colors
                    tab_1_txt_color = Color.BLACK;
                    tab_2_txt_color = Color.RED;

                    //tab colors
                    tab_1_res = _tab_2_res_fill;
                    tab_2_res = _tab_2_res_selection;
                    break;
                case TAB_REWARD://case REWARD
                    COUPONS_VISIBILITY = View.GONE;
                    REWARDS_VISIBILITY = View.VISIBLE;


                    //update tab views
                    tab_img_1.setVisibility(REWARDS_VISIBILITY);
                    tab_img_2.setVisibility(COUPONS_VISIBILITY);

                    //set colors
                    tab_1_txt_color = Color.RED;
                    tab_2_txt_color = Color.BLACK;

                    //tab colors
                    tab_1_res = _tab_2_res_selection;
                    tab_2_res = _tab_2_res_fill;
                    break;
            }

            //update contents visibility
            ll_tab_content_coupon.setVisibility(COUPONS_VISIBILITY);
            ll_tab_content_reward.setVisibility(REWARDS_VISIBILITY);

            //update tabs
            tab_ll_rewards.setBackgroundResource(tab_1_res);
            tab_ll_coupon.setBackgroundResource(tab_2_res);

            //update text colors
            tab_tv_reward.setTextColor(tab_1_txt_color);
            tab_tv_coupon.setTextColor(tab_2_txt_color);

        }
    }

    /**
     * Builds and posts the checkout request, then applies the response to the screen. The coupon
     * argument does three jobs: a real code applies a coupon, the marker rewards_discount applies
     * reward points, and an empty string asks for a plain total and clears any stored coupon.
     */
    private void getCheckOutDetails(String time, String year, String mm, String dd, String coupon,String city) {
        // Reads the slot id from position 6 of the delivery list stored in Prefs.
        String us_slot_id = prefs.getDelivery().get(6);
        Map<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_CHECKOUT);
        map.put("customer_id", prefs.getUID());
        map.put("cur", prefs.getCurrencySymbol());
        map.put("country_id", "" + prefs.getCountryId());
        map.put("delivery_time", time);
        // delivery_date is rebuilt from the split parts, so it keeps the year-month-day shape of
        // the stored date.
        map.put("delivery_date", year + "-" + mm + "-" + dd);
        map.put("delivery_year", year);
        map.put("delivery_month", mm);
        map.put("discount_coupon", coupon);
        map.put("customer_type", prefs.getCustomerType());
        map.put("city",city);
        map.put("is_new_app", "Y");
        map.put("ip", Constants.EXTERNAL_IP_ADDRESS);
        map.put("slot_id",us_slot_id);
        Log.e("TAG", "getCheckOutDetails: map:" + map.toString());
        // Every field read with getString or getJSONArray must be present; if one is missing the
        // exception is caught and the rest of the update is skipped, leaving earlier values on
        // screen.
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject object = new JSONObject(json);

                        // parseBoolean is true only for the text true in any letter case, so any
                        // other result value ignores the whole response.
                        boolean result = Boolean.parseBoolean(object.getString("result"));
                        if (result) {
                            String item_count = object.getString("item_count");
                            os_total_items.setText(getResources().
                                    getString(R.string.os_head_rev_products, item_count));
                            JSONArray array_products = object.getJSONArray("products_array");
                            // Clearing first keeps repeated requests from duplicating products; a
                            // new adapter and layout manager are then set on every response.
                            list_checkout_products.clear();
                            for (int i = 0; i < array_products.length(); i++) {
                                JSONObject obj = array_products.getJSONObject(i);
                                list_checkout_products.add(new CheckOutModal(obj.getString("product_id"),
                                        obj.getString("product_id_string"), obj.getString("name"),
                                        obj.getString("model"), obj.getString("image"),
                                        obj.getString("image_url"), obj.getString("image_type_id"),
                                        obj.getString("item_price"), obj.getString("subtotal"),
                                        obj.getString("quantity"), obj.getString("weight"),
                                        obj.getString("holiday"), obj.getString("delivery_days"),
                                        obj.getString("product_price"),
                                        obj.getString("cost"),
                                        obj.getString("tax_class_id"),
                                        obj.getString("attributes"),
                                        obj.getString("product_ads_on")));
                            }
                            adapter = new CheckoutProductListAdapter(
                                    getActivity(), list_checkout_products,
                                    OrderSummary.this);
                            recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                            recycler_view.setAdapter(adapter);

                            String cart_total = object.getString("cart_total");
                            // cart_total is display text, while cart_total_int is parsed as a
                            // number for the blocked-dates check.
                            CART_TOTAL = Double.parseDouble(object.getString("cart_total_int"));
                            String shipping = object.getString("shipping");
                            // The minus sign is added for display only: a discount of 20.00 shows
                            // as -20.00.
                            String discount = "-" + object.getString("discount");
                            //discount double
                            double discountDouble = Double.parseDouble(object.getString("discount_int"));

                            //get discount message
                            String discountMsg = object.getString("discount_msg");

                            //check if rewards are being applied
                            if (coupon.equals("rewards_discount")) {
                                //check if button text == apply reward if it is do this
                                if(btn_tab_reward.getText().toString().toUpperCase()
                                        .equals(getResources()
                                        .getString(R.string.os_btn_apply_reward).toUpperCase())){
                                    // After a rewards request the button flips between the apply
                                    // and refund texts; because onClick sends the marker only
                                    // while the button shows apply, a normal request turns it to
                                    // refund, and the next click sends an empty coupon.
                                    btn_tab_reward.setText(getResources().getString(R.string.os_btn_refund_to_account));
                                }else{
                                    //so then on user click system will again apply discount or reward coupon
                                    btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));
                                }


                                // Rewards and a coupon are exclusive: the discount row is labelled
                                // REWARDS, the balance is shown as zero, and the stored coupon is
                                // cleared just below.
                                tv_discount.setText("REWARDS");
                                tab_content_tv_reward.setText("Balance : 0 points worth AED 0");

                                tv_discount.setVisibility(View.VISIBLE);
                                tv_discount_amount.setVisibility(View.VISIBLE);
                                tv_discount_amount.setText(discount);

                                //set coupons in prefs
                                prefs.setCoupon(false,"");

                            } else {
                                //no rewards discounts therefore these -show layouts
                                if(!coupon.isEmpty()){
                                    // A real coupon code resets the rewards button to apply and
                                    // restores the balance text from REWARD_POINTS_STRING.
                                    tv_discount.setText("COUPON");
                                    tab_content_tv_reward.setText("Balance : "+REWARD_POINTS_STRING);
                                    btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));

                                    //show message
                                    if(!hasEnteredCoupon) {
                                        // hasEnteredCoupon is not reset anywhere in this class, so
                                        // once a stored coupon was found at start, later coupon
                                        // responses show no message dialog either.
                                        CustomDialog dialog = new CustomDialog(getActivity());
                                        dialog.setTitle("Garmelio");
                                        dialog.setMessage(discountMsg);
                                        dialog.show();
                                    }

                                    // The discount row is only made visible when discount_int is
                                    // above zero; with a discount of 0 its visibility is left as
                                    // it was.
                                    if(discountDouble>0) {
                                        tv_discount.setVisibility(View.VISIBLE);
                                        tv_discount_amount.setVisibility(View.VISIBLE);
                                        tv_discount_amount.setText(discount);
                                    }

                                    //set coupons in prefs
                                    prefs.setCoupon(true,coupon);

                                }else {
                                    // An empty coupon hides the discount row, resets the rewards
                                    // button and balance text, and drops the stored coupon; this
                                    // path serves both the plain initial request and removing
                                    // rewards.
                                    tv_discount.setVisibility(View.GONE);
                                    tv_discount_amount.setVisibility(View.GONE);
                                    btn_tab_reward.setText(getResources().getString(R.string.os_btn_apply_reward));
                                    tab_content_tv_reward.setText("Balance : "+REWARD_POINTS_STRING);

                                    //no coupon entered, clear any stored coupon
                                    prefs.removeCoupons();
                                }

                            }


                            // getDouble throws if redeemPointsPrice is missing or not numeric,
                            // which would skip every update below.
                            double redeemPointsPrice = object.getDouble("redeemPointsPrice");

                            // FinalTotal is the displayed total; the other two totals are only
                            // saved to Prefs below.
                            String total = object.getString("FinalTotal");
                            String Final_total_for_checkout = object.getString("Final_total_for_checkout");
                            String Total_amount_for_checkoutDotcom = object.getString("Total_amount_for_checkoutDotcom");


                            // same day dispatch fee
                            String dispatchFreeCheck=object.optString("is_same_day_dispatch_fee");



                            // optString returns an empty string for a missing key, so an absent
                            // flag hides the fee row just like any value other than Y.
                            if(dispatchFreeCheck.equalsIgnoreCase("Y")) {


                                tv_disp_amount.setVisibility(View.VISIBLE);
                                tv_disp_fee.setVisibility(View.VISIBLE);
                                tv_disp_amount.setText(object.optString("dispatch_fee"));
                            }
                            else{
                                tv_disp_amount.setVisibility(View.GONE);
                                tv_disp_fee.setVisibility(View.GONE);
                            }


                            prefs.setCheckoutAmount(Total_amount_for_checkoutDotcom);
                            prefs.setPAYPALCheckoutAmout(Final_total_for_checkout);

                            //check if vat is anabled
                            boolean vatEnabled = Boolean.parseBoolean(object.getString("vat_enable"));
                            // VAT rows are only made visible here when vat_enable parses as true;
                            // otherwise their visibility stays as the layout or an earlier
                            // response set it.
                            if(vatEnabled){
                                tv_vat.setVisibility(View.VISIBLE);
                                tv_vat.setText(object.getString("vat_label"));
                                tv_vat_amount.setVisibility(View.VISIBLE);
                                tv_vat_amount.setText(object.getString("vat_amt"));

                                tv_vat_excl.setVisibility(View.VISIBLE);
                                tv_vat_excl_amount.setVisibility(View.VISIBLE);
                                tv_vat_excl_amount.setText(object.optString("total_exclusive_vat"));
                            }
                            // These three labels are written last, so an exception anywhere above
                            // leaves the previous subtotal, shipping and total on screen.
                            tv_subtotal_amount.setText(cart_total);
                            tv_shipping_amount.setText(shipping);
                            tv_total_amount.setText(total);
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    //region web services

    //loads the reward points balance and shows the matching coupon or rewards layout
    private void checkRewards(){
        // Looks up rewards by the email saved in Prefs.
        Map<String,String> map = new HashMap<>();
        map.put("action",Network.M_GET_REWARDS);
        map.put("email_address",prefs.getEmail());
        // In the callback, a balance text equal to 0 POINTS WORTH AED 0 in any letter case shows
        // the coupon-only layout; any other balance stores the reward strings, fills the balance
        // label and shows the tabbed layout.
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if(result) {
                        String pointsBalance = object.getString("points_balance");
                        if(pointsBalance.toUpperCase(Locale.ROOT).equals("0 POINTS WORTH AED 0")){
                            setRewardsAndCouponContent(CONTENT_COUPON);
                        }else{
                            REWARD_POINTS = object.getString("point_check_100");
                            REWARD_POINTS_STRING = pointsBalance;
                            tab_content_tv_reward.setText("Balance : "+pointsBalance);
                            setRewardsAndCouponContent(CONTENT_REWARDS_COUPON);
                            // The rewards tab is the default; when hasEnteredCoupon is set for a
                            // stored coupon, the view switches straight on to the coupon tab.
                            tabAction(TAB_REWARD);

                            //check if user has entered a coupon already then the tab should be on coupon
                            if(hasEnteredCoupon){
                                tabAction(TAB_COUPON);
                            }
                        }
                    }else{
                        // A failed rewards lookup hides both coupon layouts, so no coupon field is
                        // visible on this screen.
                        ll_only_coupon.setVisibility(View.GONE);
                        ll_reward_coupon.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server whether the chosen date, city and slot can still be delivered for this cart
     * total, then either opens the payment screen or shows the server's message.
     */
    private void checkBlockDates(String selectedDate,String selectedCity,String timeslot,String totalAmount , String Slot_id)
    {
        Map<String,String> map = new HashMap<>();
        map.put("action", Network.M_BLOCK_DATES);
        map.put("date", selectedDate);
        map.put("city", selectedCity);
        // Sends getUserId as the customer id and a fixed customer type of 1, unlike the checkout
        // request, which sends getUID and the stored customer type.
        map.put("customer_id",""+prefs.getUserId());
        map.put("customer_type","1");
        map.put("timeslot",timeslot);
        map.put("cartTotal",totalAmount);
        map.put("slot_id",Slot_id);
        Log.e("TAG", "checkBlockDates: map:"+map.toString());
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String json) {
                try{
                    JSONObject object = new JSONObject(json);
                    String response = object.getString("response");
                    // Only a response equal to available with a trailing period, ignoring letter
                    // case, moves on to PaymentMethodFragment.
                    if(response.toUpperCase(Locale.ROOT).equals("AVAILABLE.")){
                        ((MainActivity) getActivity()).changeFragment(200,new PaymentMethodFragment());
                    }else{
                        // getBoolean throws if result is missing, and the catch skips the dialog.
                        // A false result gets a confirm dialog whose positive action opens
                        // FragmentProductFromPopup for valentine_popup_cid; optInt gives 0 for a
                        // missing value, and 0 closes the dialog without navigating. A true result
                        // shows a plain message dialog.
                        if(!object.getBoolean("result")) {
                            ConfirmDialog dialog = new ConfirmDialog(getActivity(), "Please Click Here", "Cancel", new DialogCommunicator() {
                                @Override
                                public void onActionComplete(boolean actionPerformed) {
                                    if (actionPerformed) {
                                        int cId = object.optInt("valentine_popup_cid");
                                        if (cId != 0) {
                                            FragmentProductFromPopup cpf = FragmentProductFromPopup.newInstance();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("id", cId);
                                            bundle.putInt("flagForView", FragmentProductFromPopup.BACK_FROM_PRODUCT_DETAIL);
                                            cpf.setArguments(bundle);
                                            ((MainActivity) getActivity()).changeFragment(cpf);
                                        }
                                    }
                                }
                            });
                            dialog.setTitle(getString(R.string.app_name));
                            dialog.setMessage(response);
                            dialog.show();
                        }else{
                            CustomDialog dialog = new CustomDialog(getActivity());
                            dialog.setTitle(getString(R.string.app_name));
                            dialog.setMessage(response);
                            dialog.show();
                        }


                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }
    //endregion web services

    private void setRewardsAndCouponContent(int rewardsCouponContent){
        // Shows one of the two coupon layouts and hides the other; any value other than the two
        // CONTENT constants changes nothing.
        if(rewardsCouponContent==CONTENT_COUPON) {
            ll_only_coupon.setVisibility(View.VISIBLE);
            ll_reward_coupon.setVisibility(View.GONE);
        } else if(rewardsCouponContent==CONTENT_REWARDS_COUPON) {
            ll_only_coupon.setVisibility(View.GONE);
            ll_reward_coupon.setVisibility(View.VISIBLE);
        }
    }
}
