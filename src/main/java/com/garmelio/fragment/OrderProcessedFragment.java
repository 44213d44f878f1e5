/*
 * Shows the screen after an order is placed, where the customer can pick two delivery preferences,
 * write a delivery message and enter a message per cake product before going on to the thank-you
 * screen. onCreateView replaces the toolbar, binds the views, wires the click handlers and builds
 * one input field for each cart item flagged for a cake message. Two bottom-sheet wheel pickers
 * write the chosen label into tv_1 and tv_2. On save those labels are turned back into codes "0"
 * to "3" and posted with the message. Only if the server answers with a true result are the cake
 * messages posted, one request per field, and the thank-you screen shown; skip goes there straight
 * away.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.models.CartModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProcessedFragment extends Fragment implements View.OnClickListener {

    /**
     * Tapping these rows opens the pickers, and tv_1 and tv_2 hold the picked label text, which is
     * the only record of each choice that save reads.
     */
    RelativeLayout rr_optional_1, rr_optional_2;
    TextView tv_1, tv_2;

    Button btn_skip, btn_save;

    EditText et_message_1;
    LinearLayout ll_cake, ll_cake_item;
    /**
     * Filled by getCartDetail; each EditText carries its product id as its tag, which the save
     * callback reads to post one cake message per field.
     */
    List<EditText> et_cake_list = new ArrayList<>();

    public OrderProcessedFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so the fragment gets no bundle state and reads everything from Prefs and
     * the shared cart array.
     */
    public static OrderProcessedFragment newInstance() {
        OrderProcessedFragment fragment = new OrderProcessedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order_processed, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false,
                new ToolbarActionListener() {
                    @Override
                    public void actionPerformed(Toolbar view) {
                        // Runs on the inflated toolbar; the title is centred horizontally and
                        // vertically, and the view with id linereview_Back is hidden.
                        TextView tv_title = (TextView) view.findViewById(R.id.toolbar_title);
                        tv_title.setText("Order processed successfully!");
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        tv_title.setLayoutParams(lp);
                        view.findViewById(R.id.linereview_Back).setVisibility(View.GONE);
                    }
                }, true);

        // Must come before the listener calls below and before getCartDetail, because the view
        // fields stay null until this lookup fills them.
        findViewById(view);

        btn_skip.setOnClickListener(this);
        rr_optional_1.setOnClickListener(this);
        rr_optional_2.setOnClickListener(this);
        btn_save.setOnClickListener(this);

        // The cart fields are rebuilt each time the view is created; getCartDetail clears both the
        // container and et_cake_list first, so a rebuilt view does not repeat fields.
        getCartDetail();

        return view;
    }

    private void findViewById(View view) {
        rr_optional_1 = (RelativeLayout) view.findViewById(R.id.rr_optional_1);
        rr_optional_2 = (RelativeLayout) view.findViewById(R.id.rr_optional_2);
        tv_1 = (TextView) view.findViewById(R.id.tv_1);
        tv_2 = (TextView) view.findViewById(R.id.tv_2);
        btn_skip = (Button) view.findViewById(R.id.btn_skip);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        et_message_1 = (EditText) view.findViewById(R.id.et_message_1);
        ll_cake = (LinearLayout) view.findViewById(R.id.ll_cake);
        ll_cake_item = (LinearLayout) view.findViewById(R.id.ll_cake_item);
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
        switch (v.getId()) {
            // Goes on without sending delivery options or cake messages.
            case R.id.btn_skip:
                ((MainActivity) getActivity()).changeFragment(200, new ThankYouFreagment());
                break;
            case R.id.rr_optional_1:
                Optional1();
                break;
            case R.id.rr_optional_2:
                Optional2();
                break;
            case R.id.btn_save:

                // Both labels are upper-cased before each compare, so case does not matter. For
                // example, "Leave gift with reception" becomes "LEAVE GIFT WITH RECEPTION" and
                // maps to "1".
                String deliveryRecipient = tv_1.getText().toString().trim();
                String deliveryCall = tv_2.getText().toString().trim();
                // Every "&" is replaced, so "Tom & Ann" is sent as "Tom and Ann".
                String deliveryMessage = et_message_1.getText().toString().trim().replace("&", "and");
                // Each code equals the label's index in Optional1's list: "Select" gives "0", and
                // the last entry gives "3". Once a label has been replaced by a digit, none of the
                // later checks can match.
                if (deliveryRecipient.toUpperCase().equals("SELECT")) {
                    deliveryRecipient = "0";
                }
                if (deliveryRecipient.toUpperCase(Locale.ROOT).equals("LEAVE GIFT WITH RECEPTION")) {
                    deliveryRecipient = "1";
                }
                if (deliveryRecipient.toUpperCase(Locale.ROOT).equals("LEAVE GIFT AT DOOR STEP (HOME DELIVERIES ONLY)")) {
                    deliveryRecipient = "2";
                }
                if (deliveryRecipient.toUpperCase(Locale.ROOT).equals("NO-HAND-DELIVER DIRECTLY TO THE RECIPIENT...")) {
                    deliveryRecipient = "3";
                }

                // Same mapping for Optional2's list. "Call the recipient" is index 3, so it is
                // sent as "3".
                if (deliveryCall.toUpperCase().equals("SELECT")) {
                    deliveryCall = "0";
                }
                if (deliveryCall.toUpperCase(Locale.ROOT).equals("CALL ME (SENDER) DO NOT CALL THE RECIPIENT")) {
                    deliveryCall = "1";
                }
                if (deliveryCall.toUpperCase(Locale.ROOT).equals("CALL ME (SENDER) IF I AM NOT AVAILABLE THEN CALL RECIPIENT")) {
                    deliveryCall = "2";
                }
                if (deliveryCall.toUpperCase(Locale.ROOT).equals("CALL THE RECIPIENT")) {
                    deliveryCall = "3";
                }
                save(deliveryRecipient, deliveryCall, deliveryMessage);
                break;
        }
    }

    /**
     * Builds a new dialog on each tap, stretched to full width and placed at the bottom. The wheel
     * starts at index 0, which is "Select".
     */
    public void Optional1() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        view.findViewById(R.id.heading).setVisibility(View.GONE);
        WheelView wheelview = view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        // The order of these labels and their exact text must stay in step with the checks in
        // onClick, because save maps the label text, not the index, to a code.
        final List<String> items = new ArrayList<>();

        items.add("Select");
        items.add("Leave gift with reception");
        items.add("Leave gift at door step (Home Deliveries Only)");
        items.add("No-hand-deliver directly to the recipient...");

        wheelview.setItems(items);
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps the wheel's index into the list. A value of 5 becomes 3 (the last item)
                // and -1 becomes 0 ("Select").
                int index = wheelview.getSeletedIndex();
                if (index >= items.size()) {
                    index = items.size() - 1;
                }
                if (index == -1) {
                    index = 0;
                }
                String value = items.get(index);
                tv_1.setText(value);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Works the same as Optional1, but offers the calling preference and writes the choice to
     * tv_2.
     */
    public void Optional2() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        view.findViewById(R.id.heading).setVisibility(View.GONE);
        WheelView wheelview = view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        final List<String> items = new ArrayList<>();

        items.add("Select");
        items.add("Call me (sender) Do NOT call the recipient");
        items.add("Call me (sender) If I am not available then call recipient");
        items.add("Call the recipient");

        wheelview.setItems(items);
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = wheelview.getSeletedIndex();
                if (index >= items.size()) {
                    index = items.size() - 1;
                }
                if (index == -1) {
                    index = 0;
                }
                String value = items.get(index);
                tv_2.setText(value);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }


    /**
     * Posts the delivery options with the customer id and order id stored in Prefs. stemsize is
     * always sent empty. Nothing else happens until the callback gets the reply.
     */
    private void save(String rec_not, String call_me, String special_inst) {

        Map<String, String> param = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());
        param.put("action", Network.M_ADV_DEL_OPTIONS);
        param.put("customer_id", prefs.getUID());
        param.put("order_id", prefs.getOrderId());
        param.put("rec_not", rec_not);
        param.put("call_me", call_me);
        param.put("special_instructions", special_inst);
        param.put("stemsize", "");
        new Network(getActivity()).execute(param, new VResponse() {
            @Override
            public void output(String string) {
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Boolean.parseBoolean is true only for "true" in any case, so any other value
                    // leaves the user on this screen. A missing key or a reply that is not JSON
                    // throws, and the catch only prints it.
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));
                    if (result) {
                        // Cake messages are sent only after the delivery options succeed. Each
                        // saveCake runs on its own, and the fragment changes without waiting for
                        // their replies.
                        for (int i = 0; i < et_cake_list.size(); i++) {
                            saveCake(et_cake_list.get(i).getTag().toString(), et_cake_list.get(i).getText().toString());
                        }
                        ((MainActivity) getActivity()).changeFragment(200, new ThankYouFreagment());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads the cart from the static CartModal.getAllItemCartJsonArray rather than from the
     * server.
     */
    private void getCartDetail() {
        JSONArray array = CartModal.getAllItemCartJsonArray;
        Log.e("getCartDetail", "output: array:" + array.toString());
        ll_cake_item.removeAllViews();
        et_cake_list.clear();
        try {
            // Any JSON error, such as a missing key or a product_id that is not an int, ends the
            // loop in the catch. Fields built before that point stay on screen.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String category_id_for_cake_message = jsonObject.getString("category_id_for_cake_message");
                String name = jsonObject.getString("name");
                String product_id = String.valueOf(jsonObject.getInt("product_id"));
                Log.e("getCartDetail", "output: product_id:" + product_id);

                // Products that take a cake message get their own input field
                if (category_id_for_cake_message.equals("1")) {
                    // The cake section is made visible only when at least one item qualifies;
                    // otherwise it keeps whatever visibility the layout gives it.
                    ll_cake.setVisibility(View.VISIBLE);
                    EditText textView = new EditText(getActivity());
                    // The id is the cart index, so the third cart item's field gets id 2 even if
                    // earlier items got no field. The tag keeps product_id as a string for
                    // saveCake.
                    textView.setId(i);
                    textView.setHint(name);
                    textView.setTag(product_id);
                    textView.setGravity(Gravity.TOP | Gravity.START);
                    textView.setTextColor(getResources().getColor(R.color.text_black));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 10, 0, 10);
                    textView.setLayoutParams(params);
                    et_cake_list.add(textView);
                    ll_cake_item.addView(textView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one cake message for the stored order, keyed by product id. The message text is sent
     * as typed, with no "&" replacement.
     */
    private void saveCake(String product_id, String cake_msg) {

        Map<String, String> param = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());
        param.put("action", Network.M_INSERT_CAKE_MSG);
        param.put("order_id", prefs.getOrderId());
        param.put("productID", product_id);
        param.put("cakemsg", cake_msg);

        Log.e("saveCake", "saveCake:param: " + param.toString());

        new Network(getActivity()).execute(param, new VResponse() {
            @Override
            public void output(String string) {
                try {
                    // Parse errors in the reply are only printed, and no screen change or message
                    // depends on this reply.
                    JSONObject jsonObject = new JSONObject(string);
                    boolean result = Boolean.parseBoolean(jsonObject.getString("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
