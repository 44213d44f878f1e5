/*
 * Edits the delivery details of one order and sends them to the server. Its inputs are an order
 * id, a status and the order as a JSON string in the fragment arguments. The JSON fills the form
 * fields. The save button validates the fields in a fixed order and calls updateOrder, which posts
 * a Network request. On a true result, updateOrder writes the new values back into the shared
 * JSONObject. Both the toolbar back arrow and the success callback rebuild ChangeOrCancelOrder
 * from the current order id, status and JSONObject, so a successful edit is carried back to that
 * screen. The delivery date field opens a month-by-month date picker sheet instead of a keyboard.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CustomDatePicker;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.CustomDatePickerModal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateOrderDetailFragment extends Fragment implements View.OnClickListener, DialogCallback {


    EditText uo_et_name;
    EditText uo_et_date;
    EditText uo_et_address_1;
    EditText uo_et_address_2;
    EditText uo_et_mobile;
    EditText uo_et_message;
    Button uo_btn_save;

    /**
     * Keep these defaults only if reading the arguments throws before the assignment; a missing
     * key in a present Bundle yields null or 0 from the Bundle getters.
     */
    private String ORDER_ID = "";
    private int ORDER_STATUS = 0;
    /**
     * Starts as an empty object, so the optString reads in onClick return empty strings instead of
     * failing when the argument JSON could not be parsed.
     */
    JSONObject object = new JSONObject();

    public UpdateOrderDetailFragment() {

    }

    public static UpdateOrderDetailFragment newInstance() {

        UpdateOrderDetailFragment fragment = new UpdateOrderDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update_order_detail, container, false);

        try {
            ORDER_ID = getArguments().getString("order_id");
            ORDER_STATUS = getArguments().getInt("order_status");
            object = new JSONObject(getArguments().getString("order_object"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar topToolBar) {

                TextView title = topToolBar.findViewById(R.id.toolbar_title);
                title.setText("Update Order");
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parms.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(parms);
                topToolBar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rebuilds the previous screen's arguments from the current state of
                        // object, which already holds any edits saved in this session.
                        try {
                            Fragment fragment = new ChangeOrCancelOrder();
                            Bundle args = new Bundle();
                            args.putString("order_id", ORDER_ID);
                            args.putInt("order_status", ORDER_STATUS);
                            args.putString("order_object", object.toString());
                            fragment.setArguments(args);
                            ((MainActivity)getActivity()).changeFragment(200, fragment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        findViewById(view);
        // Each getString throws on a missing key, so one absent field leaves it and every later
        // field unfilled.
        try {
            uo_et_name.setText(object.getString("delivered_to"));
            uo_et_date.setText(object.getString("date_delivery"));
            uo_et_address_1.setText(object.getString("delivery_street_addr"));
            uo_et_address_2.setText(object.getString("delivery_suburb_addr"));
            uo_et_mobile.setText(object.getString("delivery_mobile"));
            uo_et_message.setText(object.getString("gift_message"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The date EditText gets a click listener so that tapping it opens bottomSheetDatePicker.
        uo_btn_save.setOnClickListener(this);
        uo_et_date.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        uo_btn_save = view.findViewById(R.id.uo_btn_save);
        uo_et_name = view.findViewById(R.id.uo_et_name);
        uo_et_date = view.findViewById(R.id.uo_et_date);
        uo_et_address_1 = view.findViewById(R.id.uo_et_address_1);
        uo_et_address_2 = view.findViewById(R.id.uo_et_address_2);
        uo_et_mobile = view.findViewById(R.id.uo_et_mobile);
        uo_et_message = view.findViewById(R.id.uo_et_message);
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

    /**
     * Assembles the form body for the order update, adding the customer id, e-mail and name from
     * Prefs. Network.execute reports the reply through the VResponse callback.
     */
    private void updateOrder(String addrId, final String _name, final String _address_1, final String _address_2,
                             final String _date, final String _mobile, final String _message, String _payment_method) {

        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_UPDATE_ORDER_DETAILS);
        params.put("customer_id", prefs.getUID());
        params.put("order_id", ORDER_ID);
        params.put("select_key", "edit");
        params.put("delivery_address_id", addrId);
        params.put("delivery_name", _name);
        params.put("delivery_street_address", _address_1);
        params.put("delivery_suburb", _address_2);
        params.put("date_delivery", _date);
        params.put("delivery_mobile", _mobile);
        params.put("orders_card_message", _message);
        params.put("customers_email_address", prefs.getEmail());
        params.put("customers_name", prefs.getFullName());
        params.put("payment_method", _payment_method);

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject resp = new JSONObject(response);
                    // Boolean.parseBoolean is true only for the text "true" in any case. Any other
                    // value, or a missing key that throws, leaves the form as it is with no
                    // message.
                    Boolean _result = Boolean.parseBoolean(resp.getString("result"));
                    if (_result) {

                        // Mirrors the saved values into the shared order object under the keys
                        // onCreateView reads, so navigation back passes the updated order on.
                        object.put("delivered_to", _name);
                        object.put("date_delivery", _date);
                        object.put("delivery_street_addr", _address_1);
                        object.put("delivery_suburb_addr", _address_2);
                        object.put("delivery_mobile", _mobile);
                        object.put("gift_message", _message);

                        // Show Congrats dialog
                        final CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), UpdateOrderDetailFragment.this);
                        dialog.setTitle("Garmelio");
                        dialog.setMessage("Order successfully updated");
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.uo_et_date:
                bottomSheetDatePicker();
                break;

            case R.id.uo_btn_save:

                // The address id and payment method are not editable here; optString passes them
                // through from the original order, or as empty strings when absent.
                String addrId = object.optString("delivery_address_id");
                String _name = uo_et_name.getText().toString().trim();
                String _address_1 = uo_et_address_1.getText().toString().trim();
                String _address_2 = uo_et_address_2.getText().toString().trim();
                String _date = uo_et_date.getText().toString().trim();
                String _mobile = uo_et_mobile.getText().toString().trim();
                String _message = uo_et_message.getText().toString().trim();
                String _payment_method = object.optString("payment_method");
                String error = null;

                // Only the first failing check is reported. The order is name, both address lines,
                // date, mobile presence, mobile length, then gift message.
                if (TextUtils.isEmpty(_name)) {
                    error = "Please enter recipient name";
                } else if (TextUtils.isEmpty(_address_1)) {
                    error = "Please enter address 1";
                } else if (TextUtils.isEmpty(_address_2)) {
                    error = "Please enter address 2";
                } else if (TextUtils.isEmpty(_date)) {
                    error = "Please enter delivery date";
                } else if (TextUtils.isEmpty(_mobile)) {
                    error = "Please enter mobile number";
                } else if (_mobile.length() < 9 || _mobile.length() > 15) {
                    error = "Please enter valid mobile number";
                } else if (TextUtils.isEmpty(_message)) {
                    error = "Please enter gift message";
                }

                if (error == null) {

                    updateOrder(addrId, _name, _address_1, _address_2, _date, _mobile, _message, _payment_method);

                } else {
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage(error);
                    dialog.show();
                }

                break;
        }

    }

    /**
     * Opens a bottom sheet listing one entry per month from 2017 through 2050 and scrolls it to
     * the month of the current field value, or else the current month. The Done button copies the
     * adapter's selected date back into the field.
     */
    public void bottomSheetDatePicker() {

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);
        final Dialog mBottomSheetDialog2 = new Dialog(getActivity(),
                R.style.MaterialDialogSheet);
        mBottomSheetDialog2.setContentView(dialogView);
        mBottomSheetDialog2.setCancelable(true);
        mBottomSheetDialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog2.getWindow().setGravity(Gravity.BOTTOM);


        RecyclerView mRecyclerView = (RecyclerView) dialogView.findViewById(R.id.recycler_view);
        Button btnDateSelector = (Button) dialogView.findViewById(R.id.date_selector);
        List<CustomDatePickerModal> mList = new ArrayList<>();


        Calendar c = Calendar.getInstance();

        int yyyy = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare it with the one-based month in
        // the saved text.
        int MM = c.get(Calendar.MONTH) + 1;
        int dd = c.get(Calendar.DAY_OF_MONTH);

        // If the field text does not split into three numeric parts, these stay 0, and no loop
        // entry matches the saved date.
        int savedYear = 0;
        int savedMonth = 0;
        int savedDay = 0;

        // Date text is expected as "YYYY-MM-DD"

        String temp = uo_et_date.getText().toString();

        try {
            String[] myTempDate = temp.split("-");
            savedYear = Integer.parseInt(myTempDate[0]);
            savedMonth = Integer.parseInt(myTempDate[1]);
            savedDay = Integer.parseInt(myTempDate[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String myDate = uo_et_date.getText().toString();
        int i = 0, count = 0;
        // Produces 34 years times 12 months, 408 entries. Entry i for year y and zero-based month
        // m sits at index (y - 2017) * 12 + m, so m = 5 in the second year lands at 17.
        for (int y = 2017; y <= 2050; y++) {
            for (int m = 0; m <= 11; m++) {
                // Both matches overwrite count as the loop advances, so the later of the current
                // month and the saved month wins. A saved month before the current one leaves the
                // list on the current month.
                if (MM == m + 1 && yyyy == y) {
                    count = i;
                }
                if (!myDate.isEmpty()) {
                    if (savedYear == y && savedMonth == m + 1) {
                        count = i;
                    }
                }
                i = i + 1;
                // getNumberOfDays receives the zero-based month. The raw field text goes to every
                // entry.
                mList.add(new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(m, y), m, y, myDate));
            }
        }
        CustomDatePicker adapter = new CustomDatePicker(getActivity(), mList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // Scrolls with the single-column grid so that the chosen month's entry is brought into
        // view.
        mRecyclerView.scrollToPosition(count);

        btnDateSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever getSelectedDate returns replaces the field text as it is; it is not
                // validated until Save.
                uo_et_date.setText(adapter.getSelectedDate());
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();
    }

    /**
     * DialogCallback hook for the success dialog; it sends the updated order object back to
     * ChangeOrCancelOrder with the same id and status.
     */
    @Override
    public void success() {
        Fragment fragment = new ChangeOrCancelOrder();
        Bundle args = new Bundle();
        args.putString("order_id", ORDER_ID);
        args.putInt("order_status", ORDER_STATUS);
        args.putString("order_object", object.toString());
        fragment.setArguments(args);
        ((MainActivity)getActivity()).changeFragment(200, fragment);
    }
}
