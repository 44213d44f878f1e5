/*
 * Shows the confirmation screen for the order whose id is saved in Prefs. onCreateView styles the
 * toolbar, binds the views, shows the stored points and calls init. init requests the order
 * details through Network and, on a true result, fills the text views, builds the product list and
 * clears coupon and delivery data from Prefs. Taps on the five rating views post a rating for the
 * same order and highlight the chosen one. The submit button clears stored orders and returns
 * home. Views must be bound before init, because its callback writes into them.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CheckoutProductListAdapter;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.CheckOutModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThankYouFreagment extends Fragment implements View.OnClickListener, ProductListener {


    /**
     * Bound one by one in findViewById; apart from tv_points, these are filled only from the init
     * response, so they keep their layout text if the request or parsing fails.
     */
    TextView tv_points,tv_like_1,tv_like_2,tv_like_3,tv_like_4,tv_like_5,tv_name,tv_product_total,tv_shipping,tv_payment_method,tv_gift_message,tv_spc_inst,
            tv_occ_type,tv_del_pref,tv_sign,tv_mi_name,tv_mi_mobile,tv_mi_email,tv_di_recp_name,tv_di_order_date,tv_di_del_date,tv_di_del_address,tv_di_mobile,tv_order_id,tv_order_pin,tv_order_total;
    TextView tv_discount,tv_vat,tv_vat_amount,tv_vat_amount_excl,tv_disp_amount;
    /**
     * Rows for discount, VAT, VAT-exclusive total and dispatch fee, which init shows or hides from
     * the order totals.
     */
    RelativeLayout rr_discount,rr_vat,rr_vat_excl,rr_disp_fee;
    Button btn_submit;
    RecyclerView recycler_view;
    CheckoutProductListAdapter adapter;
    Prefs prefs;

    /**
     * Copied from Prefs in onCreateView and sent as order_id by init.
     */
    String ORDER_ID="";
    /**
     * Created with the fragment; init appends one entry per product and never clears the list.
     */
    List<CheckOutModal> list_products = new ArrayList< >();

    public ThankYouFreagment() {
    }


    public static ThankYouFreagment newInstance() {
        ThankYouFreagment fragment = new ThankYouFreagment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thank_you, container, false);
        // prefs must be set here, before init and the click handlers read it.
        prefs=new Prefs(getActivity());
        ( (MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // Runs on the toolbar MainActivity installs: sets the title, centers it with
                // RelativeLayout rules and hides the back control.
                TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
                toolbar_title.setText("Thank You");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                toolbar_title.setLayoutParams(layoutParams);
                toolbar.findViewById(R.id.linereview_Back).setVisibility(View.GONE);
            }
        }, true);

        // Binding comes first because tv_points is written at once and init's callback writes into
        // the other views.
        findViewById(view);
        ORDER_ID=prefs.getOrderId();
        tv_points.setText(prefs.getOrderPoints());
        init(ORDER_ID);
        // The submit button and all five rating views share the onClick handler below.
        btn_submit.setOnClickListener(this);

        tv_like_1.setOnClickListener(this);
        tv_like_2.setOnClickListener(this);
        tv_like_3.setOnClickListener(this);
        tv_like_4.setOnClickListener(this);
        tv_like_5.setOnClickListener(this);

        return view;
    }

    private void findViewById(View view) {

        tv_points= view.findViewById(R.id.tv_points);
        tv_like_1= view.findViewById(R.id.tv_like_1);
        tv_like_2= view.findViewById(R.id.tv_like_2);
        tv_like_3= view.findViewById(R.id.tv_like_3);
        tv_like_4= view.findViewById(R.id.tv_like_4);
        tv_like_5= view.findViewById(R.id.tv_like_5);
        tv_name= view.findViewById(R.id.tv_name);
        recycler_view= view.findViewById(R.id.recycler_view);
        tv_product_total= view.findViewById(R.id.tv_product_total);
        tv_shipping= view.findViewById(R.id.tv_shipping);
        tv_payment_method= view.findViewById(R.id.tv_payment_method);
        tv_gift_message= view.findViewById(R.id.tv_gift_message);
        tv_spc_inst= view.findViewById(R.id.tv_spc_inst);
        tv_occ_type= view.findViewById(R.id.tv_occ_type);
        tv_del_pref= view.findViewById(R.id.tv_del_pref);
        tv_sign= view.findViewById(R.id.tv_sign);
        tv_mi_name= view.findViewById(R.id.tv_mi_name);
        tv_mi_mobile= view.findViewById(R.id.tv_mi_mobile);
        tv_mi_email= view.findViewById(R.id.tv_mi_email);
        tv_di_recp_name= view.findViewById(R.id.tv_di_recp_name);
        tv_di_order_date= view.findViewById(R.id.tv_di_order_date);
        tv_di_del_date= view.findViewById(R.id.tv_di_del_date);
        tv_di_del_address= view.findViewById(R.id.tv_di_del_address);
        tv_di_mobile= view.findViewById(R.id.tv_di_mobile);
        btn_submit= view.findViewById(R.id.btn_submit);
        tv_order_id= view.findViewById(R.id.tv_order_id);
        tv_order_pin= view.findViewById(R.id.tv_order_pin);
        tv_order_total= view.findViewById(R.id.tv_order_total);
        tv_discount= view.findViewById(R.id.tv_discount);
        rr_discount= view.findViewById(R.id.rr_discount);
        rr_vat= view.findViewById(R.id.rr_vat);
        tv_vat= view.findViewById(R.id.tv_vat);
        tv_vat_amount= view.findViewById(R.id.tv_vat_amount);
        rr_vat_excl= view.findViewById(R.id.rr_vat_excl);
        tv_vat_amount_excl= view.findViewById(R.id.tv_vat_amount_excl);
        tv_disp_amount= view.findViewById(R.id.tv_disp_amount);
        rr_disp_fee= view.findViewById(R.id.rr_disp_fee);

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
     * Sends the saved currency symbol and is_new_app set to Y; the reply is used only when its
     * result field parses as true.
     */
    private void init(String id) {
        Map<String,String> params=new HashMap<>();
        params.put("action", Network.M_THANK_YOU);
        params.put("order_id",id);
        params.put("cur",prefs.getCurrencySymbol());
        params.put("is_new_app","Y");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject jsonObject=new JSONObject(response);
                    if (Boolean.parseBoolean(jsonObject.getString("result"))) {
                        // All five nested objects are read before any view is touched, so if one
                        // is missing getJSONObject throws, the catch only logs, and the screen
                        // keeps its layout text.
                        JSONObject order_details = jsonObject.getJSONObject("order_details");
                        JSONObject deliveryAddressInfo = order_details.getJSONObject("deliveryAddressInfo");
                        JSONObject customerInfo = order_details.getJSONObject("customerInfo");
                        JSONObject orderDetails = order_details.getJSONObject("orderDetails");
                        JSONObject orderTotals = order_details.getJSONObject("orderTotals");
                        JSONObject gift_data = order_details.getJSONObject("gift_data");

                        tv_name.setText(getResources().getString(R.string.thnx_dear, customerInfo.getString("name")));

                        tv_order_id.setText(getResources().getString(R.string.thnx_order_confirmation, orderDetails.getString("order_id")));
                        tv_order_pin.setText(getResources().getString(R.string.thnx_order_pin, orderDetails.getString("pincode")));

                        // optString gives an empty string for a missing key, so an absent flag
                        // hides the dispatch-fee row instead of throwing; the match ignores case,
                        // so 'y' also shows it.
                        if (orderTotals.optString("is_same_day_dispatch_fee").equalsIgnoreCase("Y")) {
                            rr_disp_fee.setVisibility(View.VISIBLE);
                            tv_disp_amount.setText(orderTotals.optString("dispatch_fee"));
                        } else {
                            rr_disp_fee.setVisibility(View.GONE);
                        }
                        // Subtotal, shipping and total are shown as the server formats them; no
                        // arithmetic is done here.
                        tv_product_total.setText(orderTotals.getString("subtotal"));
                        tv_shipping.setText(orderTotals.getString("shipping"));
                        // Both VAT rows become visible only when vat_enable is the text true;
                        // otherwise this code leaves them at their layout visibility.
                        if (Boolean.parseBoolean(orderTotals.getString("vat_enable"))) {
                            rr_vat.setVisibility(View.VISIBLE);
                            tv_vat.setText(orderTotals.getString("vat_label"));
                            tv_vat_amount.setText(orderTotals.getString("vat_amt"));

                            rr_vat_excl.setVisibility(View.VISIBLE);
                            tv_vat_amount_excl.setText(orderTotals.optString("total_exclusive_vat"));
                        }

                        // An empty discount string hides the row; a missing discount key throws
                        // and stops the rest of the filling.
                        String tv_discount_t = orderTotals.getString("discount");
                        if (!tv_discount_t.isEmpty()) {
                            tv_discount.setText(tv_discount_t);
                            rr_discount.setVisibility(View.VISIBLE);
                        } else {
                            rr_discount.setVisibility(View.GONE);
                        }


                        tv_order_total.setText(orderTotals.getString("total"));

                        tv_payment_method.setText(orderDetails.getString("payment_method"));
                        tv_gift_message.setText(gift_data.getString("gift_message"));
                        tv_spc_inst.setText(gift_data.getString("special_instructions"));
                        tv_occ_type.setText(gift_data.getString("occassion_type"));
                        tv_occ_type.setText(gift_data.getString("occassion_type"));
                        // Joins the two preferences with a comma and space, so 'A' and 'B' become
                        // 'A, B'.
                        tv_del_pref.setText(gift_data.getString("delivery_preference1") + ", " + gift_data.getString("delivery_preference2"));
                        tv_sign.setText(gift_data.getString("signature"));
                        tv_mi_name.setText(customerInfo.getString("name"));
                        tv_mi_mobile.setText(customerInfo.getString("mobile"));
                        tv_mi_email.setText(customerInfo.getString("email"));
                        tv_di_recp_name.setText(deliveryAddressInfo.getString("recipient_name"));
                        tv_di_order_date.setText(deliveryAddressInfo.getString("ordered_date"));
                        tv_di_del_date.setText(deliveryAddressInfo.getString("delivery_date"));
                        tv_di_del_address.setText(deliveryAddressInfo.getString("delivery_address"));
                        tv_di_mobile.setText(deliveryAddressInfo.getString("mob"));

                        // Each product becomes a CheckOutModal from nine string fields. A missing
                        // key throws partway, so products already added stay in the list, but the
                        // adapter is never set and Prefs are not cleared.
                        JSONArray productsInfo = order_details.getJSONArray("productsInfo");
                        for (int i = 0; i < productsInfo.length(); i++) {
                            JSONObject j = productsInfo.getJSONObject(i);
                            list_products.add(new CheckOutModal(j.getString("id"), j.getString("quantity"),
                                    j.getString("name"), j.getString("model"), j.getString("price"),
                                    j.getString("final_price"), j.getString("image_type_id"), j.getString("pType"),
                                    j.getString("image")
                            ));
                        }


                        // The fragment is passed as the ProductListener, whose actionPerformed
                        // here does nothing; the one-column GridLayoutManager lays the products
                        // out as a single vertical list.
                        adapter=new CheckoutProductListAdapter(getActivity(),list_products,ThankYouFreagment.this);
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(),1));
                        recycler_view.setAdapter(adapter);

                        // Coupons and delivery data are removed only after every earlier step has
                        // succeeded.
                        prefs.removeCoupons();
                        prefs.removeDeliveryAddress();
                        prefs.removeDelivery();
                    }

                } catch (Exception e) {
                    // Any JSON error ends processing here; views already set keep their values and
                    // the user sees no message.
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Clears saved orders in Prefs, then returns to the home screen through MainActivity.
            case R.id.btn_submit:
                prefs.removeOrders();
                ( (MainActivity) getActivity()).backTOHome(getActivity());
                break;
            // Each rating case sends its number and gives the tapped view the black_border
            // drawable. It resets the other four to the popcolor background, so only one view is
            // highlighted at a time. The highlight is applied whatever the server answers.
            case R.id.tv_like_1:
                feddback("1");
                tv_like_1.setBackgroundResource(R.drawable.black_border);
                tv_like_2.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_3.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_4.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_5.setBackgroundColor(getResources().getColor(R.color.popcolor));
                break;

            case R.id.tv_like_2:
                feddback("2");
                tv_like_2.setBackgroundResource(R.drawable.black_border);
                tv_like_1.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_3.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_4.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_5.setBackgroundColor(getResources().getColor(R.color.popcolor));
                break;
            case R.id.tv_like_3:
                feddback("3");
                tv_like_3.setBackgroundResource(R.drawable.black_border);
                tv_like_2.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_1.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_4.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_5.setBackgroundColor(getResources().getColor(R.color.popcolor));
                break;
            case R.id.tv_like_4:
                feddback("4");
                tv_like_4.setBackgroundResource(R.drawable.black_border);
                tv_like_2.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_3.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_1.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_5.setBackgroundColor(getResources().getColor(R.color.popcolor));
                break;
            case R.id.tv_like_5:
                feddback("5");
                tv_like_5.setBackgroundResource(R.drawable.black_border);
                tv_like_2.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_3.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_4.setBackgroundColor(getResources().getColor(R.color.popcolor));
                tv_like_1.setBackgroundColor(getResources().getColor(R.color.popcolor));
                break;
        }
    }

    /**
     * ProductListener callback from the adapter; it has no effect on this screen.
     */
    @Override
    public void actionPerformed(int position, String id) {

    }
    /**
     * Posts the rating for the order id read again from Prefs, through a local Prefs rather than
     * the field.
     */
    private void feddback(String rating){
        Map<String,String> params=new HashMap<>();
        Prefs prefs=new Prefs(getActivity());
        params.put("action",Network.M_RATTING);
        params.put("order_id",prefs.getOrderId());
        params.put("rating",rating);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A dialog with the server's message appears only on a true result; any other
                    // result or a parse error leaves the user without a message and is only
                    // logged.
                    if(Boolean.parseBoolean(object.getString("result"))){
                        CustomDialog popup=new CustomDialog(getActivity());
                        popup.setTitle("Garmelio");
                        popup.setMessage(object.getString("response"));
                        popup.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
