/*
 * Shows a two-column staggered grid of add-on products parsed from the JSON array in the
 * "finishingTouch" argument, then asks the server for the current cart and copies each matching
 * product's quantity onto the grid items. Plus and minus taps come back from the adapter through
 * actionPerformed, which changes the item's quantity on the spot and sends a quantity update; a
 * failed or refused update is handed back to the adapter to undo. The back arrow rebuilds a
 * product detail screen from this fragment's own arguments, and the bottom bar opens the cart.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.FinishingTouchAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CartModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishingTouchFragment extends Fragment implements View.OnClickListener, ProductSizeCommunicator {

    RecyclerView ft_recycler;
    LinearLayout pd_ll_add_to_cart;
    /**
     * Filled once in onCreateView and handed to the adapter; the cart sync in init reads items
     * back through adapter.getItem rather than this field.
     */
    List<CartModal> list = new ArrayList<>();
    FinishingTouchAdapter adapter;


    public static FinishingTouchFragment newInstance() {
        FinishingTouchFragment fragment = new FinishingTouchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finishing_touch, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_finishing_touch, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                // Forwards six values from this fragment's arguments to the product detail screen;
                // keys that were never set come back as Bundle defaults (0, false or null), but
                // the arguments bundle itself must exist.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = new ProductDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", getArguments().getInt("id"));
                        bundle.putString("name", getArguments().getString("name"));
                        bundle.putInt("backId", getArguments().getInt("backId"));
                        bundle.putBoolean("HomeFlag", getArguments().getBoolean("HomeFlag"));
                        bundle.putBoolean("flag", getArguments().getBoolean("flag"));
                        bundle.putInt("flagForView", getArguments().getInt("flagForView"));
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });
            }
        });

        // Must run before the adapter, listener and decoration are attached below, since those
        // calls use the two views it looks up.
        findViewById(view);

        try {
            // Each element needs finshingitem_pid as a numeric string plus item_name, item_imgurl
            // and item_price; a missing argument, missing key or non-numeric id jumps to the
            // catch, so items parsed before the bad one stay and the grid can show a partial list.
            JSONArray array = new JSONArray(getArguments().getString("finishingTouch"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CartModal modal = new CartModal(Integer.parseInt(object.getString("finshingitem_pid")),
                        object.getString("item_name"),
                        object.getString("item_imgurl"),
                        object.getString("item_price"));
                list.add(modal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new FinishingTouchAdapter(getActivity(), list, this);
        // Two columns laid out top to bottom, so items of different heights stack without aligning
        // rows.
        ft_recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ft_recycler.setAdapter(adapter);

        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(5);
        ft_recycler.addItemDecoration(itemDecoration);

        pd_ll_add_to_cart.setOnClickListener(this);

        // Called only after the adapter exists, because the reply handler in init walks adapter
        // items.
        init();

        return view;
    }

    private void findViewById(View view) {
        ft_recycler = view.findViewById(R.id.ft_recycler);
        pd_ll_add_to_cart = view.findViewById(R.id.pd_ll_add_to_cart);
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
        if (v.getId() == R.id.pd_ll_add_to_cart) {
            ((MainActivity) getActivity()).changeFragment(100, new CartFragment());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void actionPerformed(Object... params) {
        // The adapter passes the tapped CartModal first and a direction string second; any string
        // other than "plus" is treated as minus.
        CartModal modal = (CartModal) params[0];
        String Type = (String) params[1];

        if (Type.equals("plus")) {
            modal.setQty(modal.getQty() + 1);
            // The local quantity changes before the request is sent and is reverted if the
            // server refuses the change or its reply is malformed.
            updateQty(modal.getProductId() + "", "plus");
        } else {
            // Minus at zero neither changes the item nor sends a request, so the local quantity
            // cannot go below zero; for example qty 2 with minus becomes 1 and sends "minus",
            // while qty 0 stays 0.
            if (modal.getQty() != 0) {
                modal.setQty(modal.getQty() - 1);
                updateQty(modal.getProductId() + "", "minus");
            }
        }
        // Refreshes the whole grid even when the minus-at-zero case changed nothing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the cart keyed by device id, delivery date, currency and customer type, so the grid
     * shows quantities already in the cart rather than the values parsed from the argument.
     */
    private void init() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_GET_CART);
        params.put("customer_id", Prefs.getDeviceId(getActivity()));
        params.put("delivery_date", prefs.getDeliveryDate());
        params.put("cur", prefs.getCurrencySymbol());
        params.put("customer_type", prefs.getCustomerType());
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Boolean.parseBoolean is true only for "true" in any letter case; any other
                    // result string leaves the grid and badge untouched.
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(object.getString("item_count")));
                        JSONArray array = object.getJSONArray("products_array");
                        // Every cart product is compared with every grid item, and each grid item
                        // with an equal id takes that product's quantity; grid items absent from
                        // the cart keep the quantity they were built with. A parse error midway
                        // keeps matches already applied but skips the final refresh.
                        for (int i = 0; i < array.length(); i++) {
                            for (int j = 0; j < adapter.getItemCount(); j++) {
                                CartModal modal = adapter.getItem(j);
                                JSONObject object1 = array.getJSONObject(i);
                                int pid = Integer.parseInt(object1.getString("product_id"));
                                if (modal.getProductId() == pid) {
                                    modal.setQty(Integer.parseInt(object1.getString("quantity")));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateQty(String productId, String Type) {
        Map<String, String> params = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());
        params.put("action", Network.M_FINISHING_QTY);
        // Unlike init, the customer here is identified by the stored user id rather than the
        // device id.
        params.put("customer_id", prefs.getUID());
        params.put("product_id_string", productId);
        params.put("type", Type);
        params.put("customer_type", prefs.getCustomerType());
        params.put("crosssell_flag", "N");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {
                boolean applied = false;
                try {
                    JSONObject object = new JSONObject(response);
                    // The value is discarded; reading it makes a reply without a "response" key
                    // throw, and that counts as a failure and triggers the revert.
                    object.getString("response");
                    if (Boolean.parseBoolean(object.getString("result"))) {
                        // Set before the badge update, so a missing or non-numeric cart_count is
                        // caught after this point and the local change is kept.
                        applied = true;
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(object.getString("cart_count")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!applied) {
                    // Passes the same id and direction that were sent, so the adapter can undo
                    // exactly that one step.
                    adapter.revertQty(productId, Type);
                }
            }
        });
    }
}
