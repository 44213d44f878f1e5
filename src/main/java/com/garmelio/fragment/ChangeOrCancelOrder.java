/*
 * Shows one order's delivery details and lets the user either cancel the order or open an edit
 * screen for it. onCreateView reads the order id, the status and a JSON order object from the
 * arguments, fills the text views from that object, and wires the toolbar back button and both
 * actions. Cancel opens a ConfirmDialog, and cancelOrder runs only when onActionComplete receives
 * true. cancelOrder posts a cancel request through Network and shows the server's response text in
 * a dialog. The same three arguments are passed on to OrderHistoryDetailFragment and
 * UpdateOrderDetailFragment, so each screen receives the same order.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.interfaces.DialogCommunicator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeOrCancelOrder extends Fragment implements View.OnClickListener, DialogCommunicator, DialogCallback
{
    TextView tv_order_no;
    TextView od_tv_date;
    TextView od_tv_rec_name;
    TextView od_tv_delivered_address;
    TextView od_tv_city;
    TextView od_tv_country;
    TextView od_tv_mobile;
    TextView od_tv_message;
    TextView cco_tv_cancel_order;
    Button cco_btn_update;


    /**
     * Read from the arguments and passed on unchanged to the next fragment. They keep these
     * defaults if the argument read fails before reaching them.
     */
    private String ORDER_ID = "";
    private int ORDER_STATUS = 0;
    /**
     * Parsed from the "order_object" argument string. It stays null if that argument is missing or
     * is not valid JSON.
     */
    JSONObject object;


    public ChangeOrCancelOrder() {
    }


    public static ChangeOrCancelOrder newInstance() {
        ChangeOrCancelOrder fragment = new ChangeOrCancelOrder();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_or_cancel_order, container, false);

        // One try covers all three reads, so a failure stops the later ones. For example, a
        // missing "order_object" throws while parsing, but the id and status have already been
        // read by then.
        try {
            ORDER_ID = getArguments().getString("order_id");
            ORDER_STATUS = getArguments().getInt("order_status");
            object = new JSONObject(getArguments().getString("order_object"));

        }catch (Exception e){
            e.printStackTrace();
        }

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView back_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                back_title.setText("Change or Cancel");
                RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
                back_title.setLayoutParams(titleParam);
                // The back action rebuilds OrderHistoryDetailFragment with the same id, status and
                // order JSON, so that screen can show this order again.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Fragment fragment = new OrderHistoryDetailFragment();
                            Bundle args = new Bundle();
                            args.putString("order_id", ORDER_ID);
                            args.putInt("order_status", ORDER_STATUS);
                            args.putString("order_object", object.toString());

                            fragment.setArguments(args);
                            ((MainActivity) getActivity()).changeFragment(200, fragment);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        findViewById(view);


        // One try covers every field, so the first missing key or a null object stops the rest.
        // tv_order_no is set from ORDER_ID before any JSON lookup, so it still shows when object
        // is null.
        try{
            tv_order_no.setText(ORDER_ID);
            od_tv_date.setText(object.getString("date_delivery"));
            od_tv_rec_name.setText(object.getString("delivered_to"));
            // Street and suburb are joined with ", ". For example, "12 Main St" and "Northside"
            // give "12 Main St, Northside".
            od_tv_delivered_address.setText(object.getString("delivery_street_addr") + ", "+ object.getString("delivery_suburb_addr"));
            od_tv_city.setText(object.getString("delivery_city"));
            od_tv_country.setText(object.getString("delivery_country_name"));
            od_tv_message.setText(object.getString("gift_message"));
            od_tv_mobile.setText(object.getString("delivery_mobile"));

        }catch (Exception e){
            e.printStackTrace();
        }


        // Both taps go to onClick below, which picks the action from the view id.
        cco_tv_cancel_order.setOnClickListener(this);
        cco_btn_update.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view){
        tv_order_no = (TextView) view.findViewById(R.id.tv_order_no);
        od_tv_date = (TextView) view.findViewById(R.id.od_tv_date);
        od_tv_rec_name = (TextView) view.findViewById(R.id.od_tv_rec_name);
        od_tv_delivered_address = (TextView) view.findViewById(R.id.od_tv_delivered_address);
        od_tv_city = (TextView) view.findViewById(R.id.od_tv_city);
        od_tv_country = (TextView) view.findViewById(R.id.od_tv_country);
        od_tv_mobile = (TextView) view.findViewById(R.id.od_tv_mobile);
        od_tv_message = (TextView) view.findViewById(R.id.od_tv_message);
        cco_tv_cancel_order = (TextView) view.findViewById(R.id.cco_tv_cancel_order);
        cco_btn_update = (Button) view.findViewById(R.id.cco_btn_update);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onButtonPressed(Uri uri) {
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cco_tv_cancel_order:
                // This fragment is handed to the dialog. Nothing is sent here: in this class,
                // cancelOrder is called only from onActionComplete when its argument is true.
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), this);
                confirmDialog.setTitle("GarmeLio");
                confirmDialog.setMessage("Are you sure you want to Cancel the order?");
                confirmDialog.show();
                break;

            case R.id.cco_btn_update:
                // Gets the same argument set as the back path, so the update screen receives the
                // order it is to edit.
                Fragment fragment = new UpdateOrderDetailFragment();
                Bundle args = new Bundle();
                args.putString("order_id", ORDER_ID);
                args.putInt("order_status", ORDER_STATUS);
                args.putString("order_object", object.toString());

                fragment.setArguments(args);
                ((MainActivity) getActivity()).changeFragment(200, fragment);
                break;

        }
    }

    @Override
    public void onActionComplete(boolean success) {
        // A false result does nothing and leaves the screen as it is.
        if(success){
            // call to cancel order event
            cancelOrder();
        }
    }

    /**
     * Sends the M_UPDATE_ORDER_DETAILS action with the stored user id, this order id and
     * select_key "cancel". The reply is handled in the VResponse callback below.
     */
    public void cancelOrder(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", Network.M_UPDATE_ORDER_DETAILS);
        params.put("customer_id", new Prefs(getActivity()).getUID());
        params.put("order_id", ORDER_ID);
        params.put("select_key", "cancel");
        Network network = new Network(getActivity());
        network.execute(params, new VResponse() {
            @Override
            public void output(String result) {
                try{
                    JSONObject json = new JSONObject(result);

                    String response = json.getString("response");
                    // "result" is read as a string and parsed, so only "true" in any letter case
                    // counts as success. Any other value, including "1", takes the plain-dialog
                    // branch.
                    boolean bool = Boolean.parseBoolean(json.getString("result"));

                    if(bool) {
                        // This fragment is passed to the feedback dialog, and its success() method
                        // below leads back to OrderHistory.
                        CustomDialogFeedback dialog = new CustomDialogFeedback(getActivity(), ChangeOrCancelOrder.this);
                        dialog.setTitle("Garmelio");
                        dialog.setMessage(response);
                        dialog.show();
                    }else{
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle("Garmelio");
                        dialog.setMessage(response);
                        dialog.show();
                    }

                }catch (Exception e){
                    // A reply that is not JSON, or that lacks "response" or "result", is only
                    // logged and no dialog is shown.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
    }
}
