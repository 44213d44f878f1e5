/*
 * Shows the order-history menu: three rows that each open an order list for one status, and a box
 * for looking up an order by tracking number. onCreateView inflates the layout and has
 * MainActivity swap in the shared toolbar, with a centred title and a back action to the account
 * screen. It then binds the views and registers this fragment as the click handler for the rows
 * and both buttons. A track request sends the typed number with the customer id from Prefs through
 * Network. A good reply fills the result fields and shows layout_content_2 in place of
 * layout_content_1, and the close button switches them back.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderHistory extends Fragment implements View.OnClickListener {

    EditText et_search;
    Button btn_track;
    Button btn_close;
    RelativeLayout rr_cancel_order;
    RelativeLayout rr_open_order;
    RelativeLayout rr_past_order;
    /**
     * trackOrder hides layout_content_1 and shows layout_content_2 on a good reply, and btn_close
     * does the reverse, so after either action exactly one of the two is visible.
     */
    LinearLayout layout_content_1;
    LinearLayout layout_content_2;
    /**
     * These four result fields are written only by the success branch of trackOrder.
     */
    TextView tv_order_no;
    TextView tv_status;
    TextView tv_destination;
    TextView tv_delivery_date;

    /**
     * No arguments are set here, and this screen reads none, unlike the list and detail fragments
     * it opens.
     */
    public static OrderHistory newInstance() {
        OrderHistory fragment = new OrderHistory();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_order_history, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar mainToolbar) {

                // MainActivity hands the toolbar to this callback after swapping in the layout.
                // The title gets fresh WRAP_CONTENT params centred both ways, which assumes the
                // title's parent is a RelativeLayout.
                TextView mainToolbarTitleTV = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
                mainToolbarTitleTV.setText("Order History");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                mainToolbarTitleTV.setLayoutParams(params);

                // Back replaces this screen with a new MyAccountFragment through backTO, not by
                // popping a back stack.
                mainToolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).backTO(getActivity(), new MyAccountFragment());

                    }
                });
            }
        });
        // This must run before the setOnClickListener calls below, because those fields are null
        // until they are bound here.
        findViewById(convertView);

        rr_cancel_order.setOnClickListener(this);
        rr_open_order.setOnClickListener(this);
        rr_past_order.setOnClickListener(this);
        btn_track.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        return convertView;
    }

    /**
     * Each cast assumes the id names a widget of that type in fragment_order_history. A mismatch
     * throws ClassCastException while the view is being created.
     */
    private void findViewById(View convertView) {
        rr_cancel_order = (RelativeLayout) convertView.findViewById(R.id.rr_cancel_order);
        rr_open_order = (RelativeLayout) convertView.findViewById(R.id.rr_open_order);
        rr_past_order = (RelativeLayout) convertView.findViewById(R.id.rr_past_order);
        layout_content_1 = (LinearLayout) convertView.findViewById(R.id.layout_content_1);
        layout_content_2 = (LinearLayout) convertView.findViewById(R.id.layout_content_2);
        et_search = (EditText) convertView.findViewById(R.id.et_search);
        btn_track = (Button) convertView.findViewById(R.id.btn_track);
        btn_close = (Button) convertView.findViewById(R.id.btn_close);
        tv_delivery_date = (TextView) convertView.findViewById(R.id.tv_delivery_date);
        tv_destination = (TextView) convertView.findViewById(R.id.tv_destination);
        tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
        tv_status = (TextView) convertView.findViewById(R.id.tv_status);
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

    /**
     * Builds an OrderListFragment whose only argument is the status under KEY_ORDER_STATUS, which
     * the list reads in onCreateView to pick its title and request. For example, STATUS_PAST (2)
     * gives "Past Orders" and M_GET_PAST_ORDER.
     */
    private Fragment getFragment(int status) {
        Fragment orderFragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(OrderListFragment.KEY_ORDER_STATUS, status);
        orderFragment.setArguments(args);
        return orderFragment;
    }

    @Override
    public void onClick(View view) {
        // The three rows differ only in the status they pass, and all use the same changeFragment
        // call as the detail screen.
        switch (view.getId()) {
            case R.id.rr_cancel_order:
                ((MainActivity) getActivity()).changeFragment(200, getFragment(OrderListFragment.STATUS_CANCELLED));
                break;

            case R.id.rr_open_order:
                ((MainActivity) getActivity()).changeFragment(200, getFragment(OrderListFragment.STATUS_OPEN));
                break;

            case R.id.rr_past_order:
                ((MainActivity) getActivity()).changeFragment(200, getFragment(OrderListFragment.STATUS_PAST));
                break;

            case R.id.btn_track:
                // Trimming makes whitespace-only input count as empty, so it shows the prompt
                // dialog instead of sending a request.
                String track = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(track)) {
                    CustomDialog mDialog = new CustomDialog(getActivity());
                    mDialog.setTitle("Garmelio");
                    mDialog.setMessage("Please enter Track number");
                    mDialog.show();
                } else {
                    trackOrder(track);
                }
                break;
            case R.id.btn_close:
                layout_content_1.setVisibility(View.VISIBLE);
                layout_content_2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The order_id sent is the raw trimmed text typed by the user. The reply arrives later in
     * output, so the views are updated only when the callback runs.
     */
    private void trackOrder(String orderNumber) {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_TRACK_ORDER);
        params.put("customer_id", prefs.getUID());
        params.put("order_id", orderNumber);
        Network detailsNetwork = new Network(getActivity());
        detailsNetwork.execute(params, new VResponse() {
            @Override
            public void output(String Json) {
                try {
                    JSONObject object = new JSONObject(Json);
                    // The flag is read as a string. Boolean.parseBoolean returns true only for
                    // "true" in any case, so "TRUE" succeeds, while "1", "yes" or "false" all go
                    // to the else branch.
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        // All four keys are read with getString, so a missing key throws part way
                        // through. The fields set before it keep their new text, and the layouts
                        // are not swapped.
                        JSONObject track_order_details = object.getJSONObject("orderdetails");
                        tv_order_no.setText(track_order_details.getString("order_number"));
                        tv_status.setText(track_order_details.getString("order_status"));
                        tv_destination.setText(track_order_details.getString("destination"));
                        tv_delivery_date.setText(track_order_details.getString("delivery_date"));
                        layout_content_1.setVisibility(View.GONE);
                        layout_content_2.setVisibility(View.VISIBLE);
                    } else {
                        String message = object.getString("response");
                        CustomDialog mDialog = new CustomDialog(getActivity());
                        mDialog.setTitle("Garmelio");
                        mDialog.setMessage(message);
                        mDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
