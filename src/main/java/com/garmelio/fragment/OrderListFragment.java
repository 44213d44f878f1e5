/*
 * Lists the customer's orders for one status passed in the arguments. onCreateView reads the
 * status and derives a title used in both the toolbar and the heading. It then requests the orders
 * with an action chosen by that status. A good reply replaces the contents of listing with one
 * model per order and sets a new OrderHistoryAdapter on a single-column grid. A failed reply shows
 * a feedback dialog that cannot be cancelled and is given this fragment, and success returns to
 * OrderHistory. The status constants and key are shared with OrderHistory and
 * OrderHistoryDetailFragment.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.OrderHistoryAdapter;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.OrderHistoryModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements DialogCallback {
    /**
     * These are the argument key and status codes read by both list and detail screens. The read
     * default of 0 matches none of the three codes.
     */
    public static final String KEY_ORDER_STATUS = "order_status";
    public static final int STATUS_OPEN = 1;
    public static final int STATUS_PAST = 2;
    public static final int STATUS_CANCELLED = 3;
    /**
     * A new adapter is built on each good reply. It receives this fragment, which exposes
     * getOrderStatus.
     */
    OrderHistoryAdapter adapter;

    TextView tv_heading;
    RecyclerView recycler_view;
    private int ORDER_STATUS = 0;
    private String TITLE = "";

    public static OrderListFragment newInstance() {
        OrderListFragment fragment = new OrderListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rows are filled in getOrderList, which clears the list before adding the fetched orders.
     */
    List<OrderHistoryModal> listing = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_order_listing, container, false);

        // If there are no arguments, the resulting NPE is caught and ORDER_STATUS stays 0, which
        // gives an empty title.
        try {
            ORDER_STATUS = getArguments().getInt(KEY_ORDER_STATUS, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ORDER_STATUS == STATUS_OPEN) {
            TITLE = "Open Orders";
        } else if (ORDER_STATUS == STATUS_PAST) {
            TITLE = "Past Orders";
        } else if (ORDER_STATUS == STATUS_CANCELLED) {
            TITLE = "Cancelled Orders";
        }
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar mainToolbar) {
                TextView mainToolbarTitleTV = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
                mainToolbarTitleTV.setText(TITLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                mainToolbarTitleTV.setLayoutParams(params);

                mainToolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
                    }
                });
            }
        });
        findViewById(convertView);
        // The heading shows the same TITLE as the toolbar, so it is blank when the status is 0.
        tv_heading.setText(TITLE);
        // Status 1 requests open orders and 2 past orders. Every other value, including 0,
        // requests cancelled orders.
        getOrderList(ORDER_STATUS == STATUS_OPEN ? Network.M_GET_OPEN_ORDER : (ORDER_STATUS == STATUS_PAST ? Network.M_GET_PAST_ORDER : Network.M_GET_CANCEL_ORDER));
        return convertView;
    }

    private void findViewById(View convertView) {
        tv_heading = (TextView) convertView.findViewById(R.id.tv_heading);
        recycler_view = (RecyclerView) convertView.findViewById(R.id.recycler_view);
    }

    /**
     * Returns the status read in onCreateView, or 0 if called before that.
     */
    public int getOrderStatus() {
        return ORDER_STATUS;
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
     * Sends only the action and customer id, and the whole result comes back in one reply.
     */
    private void getOrderList(String action) {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("customer_id", prefs.getUID());
        Network detailsNetwork = new Network(getActivity());
        detailsNetwork.execute(params, new VResponse() {
            @Override
            public void output(String Json) {
                try {
                    JSONObject object = new JSONObject(Json);
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        JSONArray array = object.getJSONArray("orders");
                        // The list is cleared before the loop so a repeated fetch does not
                        // duplicate rows. If a later order lacks a key, the list keeps only the
                        // earlier ones and the adapter is not replaced.
                        listing.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject orderObject = array.getJSONObject(i);
                            OrderHistoryModal modal = new OrderHistoryModal(orderObject.getString("order_id"), orderObject.getString("order_name"), orderObject.getString("date_delivery"));
                            listing.add(modal);
                        }
                        adapter = new OrderHistoryAdapter(getActivity(), listing, OrderListFragment.this);
                        // A GridLayoutManager with a span count of 1 lays the rows out in a single
                        // column.
                        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                        recycler_view.setAdapter(adapter);
                    } else {
                        String message = object.getString("response");
                        CustomDialogFeedback mDialog = new CustomDialogFeedback(getActivity(), OrderListFragment.this);
                        mDialog.setTitle("Garmelio");
                        mDialog.setMessage(message);
                        // The dialog cannot be dismissed by back or an outside tap, so the user
                        // must close it through its own control.
                        mDialog.setCancelable(false);
                        mDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Goes back to a fresh OrderHistory menu through backTO.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
    }
}
