/*
 * Shows one order's details for a status and order id passed as arguments, and offers a
 * change-or-cancel step for open orders. onCreateView reads both arguments and derives the toolbar
 * title. It wires the back action to rebuild the matching list, binds the views, and requests the
 * details with an action chosen by status. The reply JSON is kept in object, and its fields fill
 * the text views along with the first product's image, name, prices and quantity. Both dialogs it
 * opens receive this fragment. onActionComplete opens ChangeOrCancelOrder with the stored JSON,
 * and success returns to OrderHistory.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ConfirmDialog;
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

public class OrderHistoryDetailFragment extends Fragment implements View.OnClickListener, DialogCallback, DialogCommunicator {

    /**
     * KEY_ORDER_OBJECT carries the whole detail reply as a JSON string to ChangeOrCancelOrder.
     * KEY_ORDER_ID is read in onCreateView and passed on to that screen too.
     */
    public static final String KEY_ORDER_OBJECT = "order_object";
    public static final String KEY_ORDER_ID = "order_id";
    /**
     * This is assigned as soon as a reply parses, before the result flag is checked. It stays null
     * until then, which is what stops onActionComplete from opening the change screen.
     */
    JSONObject object;

    TextView tv_order_no;
    ImageView od_img;
    TextView od_tv_name;
    TextView od_tv_qty;
    TextView od_tv_price_aed;
    TextView od_tv_price_usd;
    TextView od_tv_message;
    TextView od_tv_rewards;
    TextView od_tv_order_value;
    TextView od_tv_delivered_on;
    TextView od_tv_delivered_address;
    TextView od_tv_delivered_to;
    TextView od_tv_order_status;
    TextView od_tv_change_or_cancel;
    ProgressBar progress;


    /**
     * The default 0 matches none of the three status codes, so TITLE stays "" if no status
     * argument is given.
     */
    private int ORDER_STATUS = 0;
    private String TITLE = "";

    private String ORDER_ID = "";

    public static OrderHistoryDetailFragment newInstance() {
        OrderHistoryDetailFragment fragment = new OrderHistoryDetailFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View convertView = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // If there are no arguments, getArguments returns null and the NPE is caught here.
        // ORDER_STATUS then stays 0 and ORDER_ID stays "".
        try {
            ORDER_STATUS = getArguments().getInt(OrderListFragment.KEY_ORDER_STATUS, 0);
            ORDER_ID = getArguments().getString(KEY_ORDER_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ORDER_STATUS == OrderListFragment.STATUS_OPEN) {
            TITLE = "Open Orders";
        } else if (ORDER_STATUS == OrderListFragment.STATUS_PAST) {
            TITLE = "Past Orders";
        } else if (ORDER_STATUS == OrderListFragment.STATUS_CANCELLED) {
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

                // Back builds a new list fragment with the same status, so the user returns to the
                // list this order was opened from.
                mainToolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Fragment orderFragment = new OrderListFragment();
                            Bundle args = new Bundle();
                            args.putInt(OrderListFragment.KEY_ORDER_STATUS, ORDER_STATUS);
                            orderFragment.setArguments(args);
                            ((MainActivity) getActivity()).backTO(getActivity(), orderFragment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        findViewById(convertView);

        // Only open orders show the change-or-cancel link. Past, cancelled and status 0 hide it.
        od_tv_change_or_cancel.setVisibility(ORDER_STATUS == OrderListFragment.STATUS_OPEN ? View.VISIBLE : View.GONE);

        tv_order_no.setText(ORDER_ID);

        // Status 1 uses the open-order detail action and 2 uses the past-order one. Every other
        // value, including the default 0, falls through to the cancelled-order detail action.
        getOrderList(ORDER_STATUS == OrderListFragment.STATUS_OPEN ? Network.M_GET_OPEN_ORDER_DETAIL : (ORDER_STATUS == OrderListFragment.STATUS_PAST ? Network.M_GET_PAST_ORDER_DETAIL : Network.M_GET_CANCEL_ORDER_DETAIL), ORDER_ID);

        od_tv_change_or_cancel.setOnClickListener(this);
        return convertView;
    }

    private void findViewById(View convertView) {
        tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
        od_tv_message = (TextView) convertView.findViewById(R.id.od_tv_message);
        od_tv_rewards = (TextView) convertView.findViewById(R.id.od_tv_rewards);
        od_tv_order_value = (TextView) convertView.findViewById(R.id.od_tv_order_value);
        od_tv_delivered_on = (TextView) convertView.findViewById(R.id.od_tv_delivered_on);
        od_tv_delivered_address = (TextView) convertView.findViewById(R.id.od_tv_delivered_address);
        od_tv_delivered_to = (TextView) convertView.findViewById(R.id.od_tv_delivered_to);
        od_tv_order_status = (TextView) convertView.findViewById(R.id.od_tv_order_status);
        od_tv_change_or_cancel = (TextView) convertView.findViewById(R.id.od_tv_change_or_cancel);
        od_tv_name = (TextView) convertView.findViewById(R.id.od_tv_name);
        od_tv_qty = (TextView) convertView.findViewById(R.id.od_tv_qty);
        od_tv_price_aed = (TextView) convertView.findViewById(R.id.od_tv_price_aed);
        od_tv_price_usd = (TextView) convertView.findViewById(R.id.od_tv_price_usd);
        od_img = (ImageView) convertView.findViewById(R.id.od_img);
        progress = (ProgressBar) convertView.findViewById(R.id.progress);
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
     * Despite its name, this fetches a single order's details: the action and order_id select the
     * order, and customer_id comes from Prefs.
     */
    private void getOrderList(String action, final String orderID) {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("customer_id", prefs.getUID());
        params.put("order_id", orderID);
        Network detailsNetwork = new Network(getActivity());
        detailsNetwork.execute(params, new VResponse() {
            @Override
            public void output(String Json) {
                try {

                    object = new JSONObject(Json);

                    // Only a "true" string in any case counts as success. Any other value shows
                    // the response message instead.
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        od_tv_order_status.setText(object.getString("order_status"));
                        od_tv_delivered_to.setText(object.getString("delivered_to"));
                        od_tv_delivered_on.setText(object.getString("date_delivery"));
                        od_tv_delivered_address.setText(object.getString("delivery_address"));
                        od_tv_order_value.setText(object.getString("order_value"));
                        // gift_message uses optString, so an absent message becomes "". The other
                        // keys use getString, and a missing one throws, leaving the view partly
                        // filled with the error only logged.
                        od_tv_message.setText(object.optString("gift_message"));
                        od_tv_rewards.setText(object.getString("rewards"));

                        // Only the first product is shown. An empty products array throws at
                        // getJSONObject(0), after the order fields above have already been set.
                        JSONObject productObject = object.getJSONArray("products").getJSONObject(0);
                        Glide.with(getActivity()).load(productObject.getString("image")).listener(new RequestListener<String, GlideDrawable>() {
                            // On a failed load the progress bar is hidden. Returning false
                            // from either callback lets Glide go on to update the target as usual.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progress.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(od_img);
                        od_tv_name.setText(productObject.getString("name"));
                        // price1 is required, but both currency codes and price2 are optional. For
                        // example, "AED" and "120" give "AED 120", while a reply without price2 or
                        // its currency shows a single space.
                        od_tv_price_aed.setText(productObject.optString("price1_currency")+" "+productObject.getString("price1"));
                        od_tv_price_usd.setText(productObject.optString("price2_currency")+" "+productObject.optString("price2"));
                        // For example, a qty of "2" shows as "Qty: 2".
                        od_tv_qty.setText("Qty: " + productObject.getString("qty"));
                    } else {
                        // A failed fetch shows the server's message in a feedback dialog that is
                        // given this fragment, whose success method leads back to OrderHistory.
                        String message = object.getString("response");
                        CustomDialogFeedback mDialog = new CustomDialogFeedback(getActivity(), OrderHistoryDetailFragment.this);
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

    /**
     * od_tv_change_or_cancel is the only view registered with this listener, so the switch has a
     * single case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.od_tv_change_or_cancel:
                ConfirmDialog mDialog = new ConfirmDialog(getActivity(), this);
                mDialog.setTitle("GarmeLio");
                mDialog.setMessage("Are you sure you want to Change or Cancel the order?");
                mDialog.show();
                break;
        }
    }

    /**
     * Goes back to a fresh OrderHistory menu rather than to the order list.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity(), new OrderHistory());
    }

    /**
     * Opens the change screen only when status is true and a reply has been stored. It passes the
     * id, the status and the stored JSON as a string under the three keys.
     */
    @Override
    public void onActionComplete(boolean status) {
        if (status && object != null) {
            Fragment orderFragment = new ChangeOrCancelOrder();
            Bundle args = new Bundle();
            args.putString(KEY_ORDER_ID, ORDER_ID);
            args.putInt(OrderListFragment.KEY_ORDER_STATUS, ORDER_STATUS);
            args.putString(KEY_ORDER_OBJECT, object.toString());
            orderFragment.setArguments(args);
            ((MainActivity) getActivity()).changeFragment(200,orderFragment);
        }
    }
}
