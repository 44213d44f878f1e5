/*
 * Shows two payment choices, pay later and pay in instalments, and enables each one only when a
 * checkout session reports that product as available. On view creation the toolbar is set up, then
 * loadTabbyData makes two chained Network requests: checkout totals and products first, then the
 * customer's purchase history. It combines both answers into a JSON body stored in tabby_body and
 * hands that body to a SessionViewModel. Success events from that model set the two availability
 * flags through handleAvailableProducts. The row click handlers read those flags and tabby_body,
 * so until a Success event arrives both rows only show a toast.
 */
package com.garmelio.tabby;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.fragment.PaymentMethodFragment;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabbyPaymentFragment extends Fragment {
    private LinearLayout llPayLater;
    private LinearLayout llPayInInstallment;
    /**
     * Both flags start false and turn true only in handleAvailableProducts. An Error event sets
     * both back to false.
     */
    private boolean isPayLaterAvailable=false;
    private boolean isInstallmentAvailable=false;
    private Prefs prefs;
    /**
     * Stays null until the second response is parsed. It is assigned before the view model is
     * created, so by the time either flag can be true it already holds the body.
     */
    private String tabby_body;
    /**
     * Created once in onCreateView and reused by showpopup, so showpopup needs the view to have
     * been created first, and each call replaces the previous message and title.
     */
    AlertDialog.Builder builder;

    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    private SessionViewModel sessionViewModel;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view = inflater.inflate(R.layout.fragment_tabby_payment, container, false);

        llPayLater = root_view.findViewById(R.id.ll_pay_later);

        llPayInInstallment = root_view.findViewById(R.id.ll_pay_in_installment);

        // Must be set before loadTabbyData runs, because that method reads delivery, address,
        // coupon and user data from it straight away.
        prefs = new Prefs(getActivity());
        builder = new AlertDialog.Builder(getActivity());


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // The shared toolbar layout is filled in for this screen: the title is set, the
                // back label reads Cancel and the done button is hidden.
                TextView tvTitle = toolbar.findViewById(R.id.toolbar_tv_title);
                tvTitle.setText("Payment Method");

                TextView tv_back = toolbar.findViewById(R.id.toolbar_back);
                tv_back.setText("Cancel");
                TextView tvDone = toolbar.findViewById(R.id.toolbar_tv_done);
                tvDone.setVisibility(View.GONE);

                // Cancel returns to a new PaymentMethodFragment through MainActivity.backTO rather
                // than popping this fragment.
                tv_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());

                    }
                });
            }
        }, true);

        // Only starts the asynchronous requests and returns at once. The click listeners below are
        // attached while both flags are still false.
        loadTabbyData();

        llPayLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tabby body paylater", String.valueOf(tabby_body));
                // When available, CheckoutFragment is opened with the product key "pay_later" and
                // the same body sent to the session. That key matches the one
                // handleAvailableProducts looks for.
                if (isPayLaterAvailable) {
                    ((MainActivity) getActivity()).changeFragment(100, CheckoutFragment.Companion.newInstance("pay_later",tabby_body));
                } else {
                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try another method 123", Toast.LENGTH_LONG).show();
                }
            }
        });

        llPayInInstallment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as pay later, with the product key "installments".
                if (isInstallmentAvailable) {
                    ((MainActivity) getActivity()).changeFragment(100, CheckoutFragment.Companion.newInstance("installments",tabby_body));
                } else {
                    Toast.makeText(getActivity(), "Sorry, something went wrong. Please try another method", Toast.LENGTH_LONG).show();
                }
            }
        });

        return root_view;
    }

    /**
     * Shows the given text in a dialog titled "Json Data" that cannot be dismissed by back or an
     * outside tap. Its only button, Copy, puts the text on the clipboard, and the standard
     * AlertDialog behaviour closes the dialog on that click.
     */
    public void showpopup(String tabbydata) {
        builder.setMessage(tabbydata).setTitle("Json Data");

        //Setting message manually and performing action on button click
        builder.setCancelable(false)
                .setPositiveButton("Copy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText("Tabbydata", tabbydata);
                        clipboard.setPrimaryClip(clip);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds the first request from stored preferences. The delivery list needs at least eight
     * entries, with entry 0 holding three dash-separated parts (year, month, day), and the address
     * list needs at least six entries. Shorter lists throw here, outside any try block, before any
     * request is sent.
     */
    private void loadTabbyData() {
        List<String> list_address = prefs.getDeliveryAddress();
        List<String> delivery = prefs.getDelivery();
        String slot_id = delivery.get(6);
        // Parts are taken by position: a value "A-B-C" gives year A, month B and day C.
        String split_delivery_date[] = delivery.get(0).split("-");
        String day_t = split_delivery_date[2];
        String month_t = split_delivery_date[1];
        String year_t = split_delivery_date[0];
        String time = delivery.get(7);
        String delivery_year = split_delivery_date[0];
        String delivery_month = split_delivery_date[1];
        String delivery_day = split_delivery_date[2];
        String couponcode = prefs.getCouponCode();
        String city =list_address.get(5);

        Map<String, String> map_data = new HashMap<>();
        map_data.put("action", Network.M_GET_CHECKOUT);
        map_data.put("customer_id", prefs.getUID());
        map_data.put("cur", prefs.getCurrencySymbol());
        map_data.put("country_id", prefs.getCountryId() + "");
        map_data.put("delivery_time", time);
        // Rebuilds the date from its first three parts only, so any further dash-separated parts
        // in entry 0 are dropped.
        map_data.put("delivery_date", delivery_year+"-"+delivery_month+"-"+delivery_day);
        map_data.put("delivery_year", delivery_year);
        map_data.put("delivery_month", delivery_month);
        map_data.put("discount_coupon", couponcode);
        map_data.put("customer_type", prefs.getCustomerType());
        map_data.put("city", city);
        map_data.put("is_new_app", "Y");
        map_data.put("ip", Constants.EXTERNAL_IP_ADDRESS);
        map_data.put("slot_id", slot_id);
        // The callback runs later on an answer, possibly after the user has left this screen,
        // which is why it checks the view first.
        new Network(getActivity())
                .execute(map_data, new VResponse() {
                    @Override
                    public void output(String result) {
                        // The screen was left before the answer came: nothing to fill.
                        if (getView() == null) {
                            return;
                        }

                        try {
                            JSONObject resultMain = new JSONObject(result);
                            Log.e("Response Tabby", result.toString());
                            // Boolean.parseBoolean yields true only for the text "true", in any
                            // letter case. Any other value, such as "1" or "yes", silently stops
                            // here with no second request and no toast. A missing "result" key
                            // throws and shows the "2" toast.
                            boolean res = Boolean.parseBoolean(resultMain.getString("result"));

                            if (res) {
                                // Filled from stored profile data. The same object is reused later
                                // as the buyer inside the order-history entry.
                                JSONObject buyer = new JSONObject();

                                String name = prefs.getFullName();
                                String email = prefs.getEmail();
                                String phone = prefs.getPhone();

                                buyer.put("name", name);
                                buyer.put("email", email);
                                buyer.put("phone", phone);

                                JSONObject payment = new JSONObject();

                                payment.put("amount", resultMain.getString("Total_amount_for_checkoutDotcom"));
                                Log.e("amount", resultMain.getString("Total_amount_for_checkoutDotcom"));
                                payment.put("buyer", buyer);

                                JSONArray products_array = resultMain.getJSONArray("products_array");

                                JSONArray items = new JSONArray();

                                int length = products_array.length();

                                // Maps each product into an item. For example,
                                // {"quantity":"2","product_id":"15","name":"X","product_price":"10.00"}
                                // becomes
                                // {"quantity":2,"reference_id":"15","title":"X","unit_price":"10.00"}.
                                // A quantity that is not an integer throws NumberFormatException,
                                // which the outer catch turns into the "2" toast.
                                for (int i = 0; i < length; i++) {
                                    JSONObject products = products_array.getJSONObject(i);

                                    JSONObject product = new JSONObject();
                                    product.put("quantity", Integer.parseInt(products.getString("quantity")));
                                    product.put("reference_id", products.getString("product_id"));
                                    product.put("title", products.getString("name"));
                                    product.put("unit_price", products.getString("product_price"));

                                    items.put(product);
                                }

                                // The order reference is the fixed string "1" and does not depend
                                // on the first response.
                                JSONObject order = new JSONObject();
                                order.put("items", items);
                                order.put("reference_id", "1");

                                Map<String, String> map_data1 = new HashMap<>();

                                map_data1.put("action", Network.M_GET_TABBY_HISTORY);

                                map_data1.put("customer_id", prefs.getUID());
                                // Nested inside the first callback so that payment, buyer, order,
                                // city and list_address from the first step are captured and still
                                // available when the history answer arrives.
                                new Network(getActivity())
                                        .execute(map_data1, new VResponse() {
                                            @Override
                                            public void output(String result) {
                                                if (getView() == null) {
                                                    return;
                                                }
                                                try {
                                                    JSONObject resultMain1 = new JSONObject(result);

                                                    JSONObject buyer_history = new JSONObject();
                                                    // All history keys are read before the "history"
                                                    // flag is checked, so they must be present even for
                                                    // customers without history. A missing key throws
                                                    // and shows the "1" toast.
                                                    String registered_since = resultMain1.getString("customer_regdate");
                                                    buyer_history.put("registered_since", registered_since);

                                                    JSONObject shipping_address = new JSONObject();
                                                    Object auto_delivery_address = resultMain1.get("history_address");
                                                    Object auto_delivery_city = resultMain1.get("history_city");
                                                    shipping_address.put("address", auto_delivery_address);
                                                    shipping_address.put("city", auto_delivery_city);

                                                    JSONArray order_history = new JSONArray();
                                                    JSONObject order_history_item = new JSONObject();
                                                    // Appending an empty string turns any JSON value
                                                    // into text, so a number 250.5 is sent as "250.5".
                                                    String amount_total_item_original = resultMain1.get("history_orders_total") + "";
                                                    order_history_item.put("amount", amount_total_item_original);
                                                    order_history_item.put("buyer", buyer);
                                                    order_history_item.put("payment_method", resultMain1.get("history_payment_method"));
                                                    order_history_item.put("purchased_at", resultMain1.getString("history_purchased"));
                                                    // Every history entry is marked complete whatever
                                                    // the response holds.
                                                    String history_status="complete";
                                                    order_history_item.put("status", history_status);
                                                    order_history_item.put("shipping_address", shipping_address);
                                                    // The history products array is passed through
                                                    // unchanged, unlike the first response's products,
                                                    // which are remapped field by field.
                                                    order_history_item.put("items", resultMain1.getJSONArray("products_array"));
                                                    order_history.put(order_history_item);

                                                    // The current delivery address joins address entries
                                                    // 3 and 4 with ", " and uses the city from entry 5
                                                    // that was also sent in the first request.
                                                    JSONObject shipping_address_1 = new JSONObject();
                                                    shipping_address_1.put("address", list_address.get(3) + ", " + list_address.get(4));
                                                    shipping_address_1.put("city", city);

                                                    payment.put("buyer_history", buyer_history);
                                                    // Currency is the fixed code AED, independent of the
                                                    // currency symbol sent in the first request.
                                                    payment.put("currency", "AED");
                                                    payment.put("order", order);
                                                    payment.put("shipping_address", shipping_address_1);

                                                    // order history is only sent when the customer has one
                                                    boolean res1 = Boolean.parseBoolean(resultMain1.getString("history"));
                                                    if (res1) {
                                                        // The history entry is always built but only
                                                        // attached when the flag parses as true.
                                                        payment.put("order_history", order_history);
                                                    }


                                                    // Top-level body with fixed language "en" and
                                                    // merchant code "default" wrapped around the payment
                                                    // object. The same string goes to tabby_body and to
                                                    // the view model factory, so checkout receives
                                                    // exactly what the session was created with.
                                                    JSONObject tabbyData = new JSONObject();
                                                    String lang = "en";
                                                    tabbyData.put("lang", lang);
                                                    String merchant_code = "default";
                                                    tabbyData.put("merchant_code", merchant_code);
                                                    tabbyData.put("payment", payment);
                                                    tabby_body = tabbyData.toString();
                                                    // WebView remote debugging is a process-wide
                                                    // setting, switched on here only when the app's
                                                    // debuggable flag is set.
                                                    WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                                                Log.e("tabyy_data",tabbyData.toString());
                                                // The factory is used only when this fragment's
                                                // ViewModelStore has no SessionViewModel yet. On a
                                                // later call, the existing model built from the
                                                // earlier body is returned instead.
                                                sessionViewModel = ViewModelProviders.of(TabbyPaymentFragment.this, new MyViewModelFactory(tabbyData.toString()))
                                                        .get(SessionViewModel.class);

                                                // A single spinner instance is shared by every event
                                                // from this observer.
                                                final KProgressHUD progress = KProgressHUD.create(getActivity())
                                                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

                                                // Tied to the view lifecycle owner, so the observer
                                                // is removed when the fragment's view is destroyed
                                                // and never touches views that are gone.
                                                sessionViewModel.data().observe(getViewLifecycleOwner(), new Observer<Event<CheckoutSession>>() {
                                                    @Override
                                                    public void onChanged(Event<CheckoutSession> event) {
                                                        Log.e("EVent",event.toString());
                                                        // Loading shows the spinner and any other event
                                                        // hides it. Success then updates the flags, Error
                                                        // clears both, and any other event type leaves the
                                                        // flags unchanged.
                                                        if (event instanceof Event.Loading) {
                                                            progress.show();

                                                        } else {
                                                            progress.dismiss();
                                                            if (event instanceof Event.Success) {
                                                                Log.e("Log1","Log1");
                                                                handleAvailableProducts(((Event.Success<CheckoutSession>) event).getData());
                                                            } else if (event instanceof Event.Error) {
                                                                Log.e("Log2","Log2");
                                                                isPayLaterAvailable = false;
                                                                isInstallmentAvailable = false;
                                                            }
                                                        }
                                                    }
                                                });

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(getActivity(), "Something went wrong 1!", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong 2!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    /**
     * Each flag depends only on whether its key is present in the available-products map, and the
     * mapped value is ignored. For example, a map holding only "installments" leaves pay later
     * false and instalments true. Each call overwrites both flags, so a later session can turn an
     * option off again.
     */
    private void handleAvailableProducts(CheckoutSession checkoutSession) {
        Map<String, Object> products = checkoutSession.getConfiguration().getAvailableProducts();
        Log.e("products",products.toString());

        if(products.containsKey("pay_later")){
            isPayLaterAvailable = true;
        }else{
            isPayLaterAvailable = false;
        }

        if(products.containsKey("installments")){
            isInstallmentAvailable = true;
        }else{
            isInstallmentAvailable = false;
        }
    }
}
