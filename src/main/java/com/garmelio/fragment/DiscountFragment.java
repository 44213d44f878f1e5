/*
 * Shows a two-column grid of discounted cross-sell items loaded from the server, then copies the
 * customer's current cart quantities onto those items and lets the user step each quantity up or
 * down. onCreateView swaps the toolbar, binds the views and starts initDiscount. Its reply fills
 * list_discount, builds the adapter and only then calls initWithCart, so the cart sync always runs
 * against an existing adapter. The adapter reports quantity taps back through actionPerformed,
 * which changes the model at once and sends the step to the server through updateQty. The
 * add-to-cart button moves on to YourInformationFragment.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.DiscountAdapter;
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

public class DiscountFragment extends Fragment implements View.OnClickListener, ProductSizeCommunicator {
    RecyclerView ft_recycler;
    DiscountAdapter adapter;
    LinearLayout pd_ll_add_to_cart;
    TextView heading;
    /**
     * Filled only in initDiscount's reply and handed straight to the adapter. Nothing here clears
     * it, so each reply adds to what is already there.
     */
    List<CartModal> list_discount = new ArrayList<>();

    public static DiscountFragment newInstance() {
        DiscountFragment fragment = new DiscountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_finishing_touch, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CartFragment cartFragment = new CartFragment();

                        ((MainActivity) getActivity()).backTO(getActivity(), cartFragment);


                    }
                });

            }
        });
        findViewById(view);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(10);
        // The decoration is added once, while the grid still has no adapter. The layout manager
        // and adapter are attached later, in the initDiscount reply.
        ft_recycler.addItemDecoration(spacesItemDecoration);
        pd_ll_add_to_cart.setOnClickListener(this);
        // The call is asynchronous, so the view is returned before the grid has any items.
        initDiscount();

        return view;
    }


    private void findViewById(View view) {

        ft_recycler = view.findViewById(R.id.ft_recycler);
        pd_ll_add_to_cart = view.findViewById(R.id.pd_ll_add_to_cart);
        heading = view.findViewById(R.id.heading);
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
    public void onClick(View view) {
        // Only pd_ll_add_to_cart is registered with this listener, so any other view id does
        // nothing.
        if (view.getId() == R.id.pd_ll_add_to_cart) {
            Fragment fragment = new YourInformationFragment();
            ((MainActivity) getActivity())
                    .changeFragment(100, fragment);
        }
    }

    @Override
    public void actionPerformed(Object... values) {
        // values[0] is the tapped CartModal and values[1] is the direction. Any string other than
        // "plus" is handled as a minus.
        CartModal proBody = (CartModal) values[0];
        String type = (String) values[1];
        if (type.equals("plus")) {
            // The local quantity changes at once. A refused or malformed server reply rolls it back.
            proBody.setQty(proBody.getQty() + 1);
            updateQty("" + proBody.getProductId(), "plus");
        } else {
            // The quantity never goes below zero. A minus tap at 0 changes nothing and sends no
            // request.
            if (proBody.getQty() != 0) {
                proBody.setQty(proBody.getQty() - 1);
                updateQty("" + proBody.getProductId(), "minus");
            }
        }
        // Refreshes the whole grid even when nothing changed, for example a minus tap at quantity
        // 0.
        adapter.notifyDataSetChanged();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void initDiscount() {

        Prefs prefs = new Prefs(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_DISCOUNT_CROSSSALE);
        params.put("customer_id", prefs.getUID());
        params.put("cur", prefs.getCurrencySymbol());
        params.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    // The flag arrives as a string. Boolean.parseBoolean accepts only "true",
                    // ignoring case. Any other value leaves the list empty, but the heading and
                    // adapter are still set below.
                    if (Boolean.parseBoolean(object.getString("result"))) {

                        JSONArray array = object.getJSONArray("finishing_items");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            // The product id comes as a string and is parsed to an int. A
                            // non-numeric id throws, and the catch then skips the adapter setup
                            // and the cart sync.
                            list_discount.add(
                                    new CartModal(Integer.parseInt(item.getString("finshingitem_pid")),
                                            item.getString("item_name"),
                                            item.getString("item_imgurl"),
                                            item.getString("item_price"),
                                            item.getString("discounted_price")
                                    ));
                        }
                    }

                    // The heading shows the server's "response" text whether the request succeeded
                    // or not.
                    heading.setText(object.getString("response"));

                    adapter = new DiscountAdapter(getActivity(), list_discount, DiscountFragment.this);
                    ft_recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    ft_recycler.setAdapter(adapter);

                    // Chained here and not from onCreateView, so the cart quantities are copied
                    // only after the adapter holds the discount items.
                    initWithCart();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    private void initWithCart() {

        Prefs prefs = new Prefs(getActivity());

        Map<String, String> params = new HashMap<>();
        params.put("action", Network.M_GET_CART);
        params.put("customer_id", prefs.getUID());
        params.put("delivery_date", prefs.getDeliveryDate());
        params.put("cur", prefs.getCurrencySymbol());
        params.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject object = new JSONObject(response);

                    if (Boolean.parseBoolean(object.getString("result"))) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(object.getString("item_count")));

                        JSONArray array = object.getJSONArray("products_array");

                        // For each cart product, every grid item is scanned and its quantity is
                        // overwritten on an id match. For example, if the cart holds product_id
                        // "12" with quantity "3", the grid item with id 12 gets qty 3 and items
                        // not in the cart keep their current qty.
                        for (int i = 0; i < array.length(); i++) {
                            for (int j = 0; j < adapter.getItemCount(); j++) {
                                CartModal bottomModel = adapter.getItem(j);

                                JSONObject item = array.getJSONObject(i);
                                int product_id = Integer.parseInt(item.getString("product_id"));
                                if (bottomModel.getProductId() == product_id) {
                                    bottomModel.setQty(Integer.parseInt(item.getString("quantity")));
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

    /**
     * Tells the server about a one-step change ("plus" or "minus") to one product. Only a
     * successful reply updates the cart badge. A failure undoes the local quantity change.
     */
    private void updateQty(String product_id, String type) {

        Map<String, String> params = new HashMap<>();
        Prefs prefs = new Prefs(getActivity());
        params.put("action", Network.M_FINISHING_QTY);
        params.put("customer_id", prefs.getUID());
        params.put("product_id_string", product_id);
        params.put("type", type);
        params.put("customer_type", prefs.getCustomerType());
        // Sent as the fixed value "Y" on every quantity change.
        params.put("crosssell_flag", "Y");

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    JSONObject object = new JSONObject(response);

                    String message = object.getString("response");
                    boolean result = Boolean.parseBoolean(object.getString("result"));

                    if (result) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(object.getString("cart_count")));
                    } else {
                        adapter.revertQty(product_id, type);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A reply that cannot be parsed also rolls back the local step, the same as a
                    // refused reply.
                    adapter.revertQty(product_id, type);
                }


            }
        });

    }

}
