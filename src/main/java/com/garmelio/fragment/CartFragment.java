/*
 * Shows the shopping cart. It loads rows from the server, lets the user change quantities, delete
 * rows or clear the cart, and routes checkout to the next screen. Each load runs through init,
 * whose network callback fills the shared list, the total_amount, to_compare and isSkip40Discount
 * fields, and a freshly built CartAdapter. A quantity change sends a request whose reply always
 * calls init again. A deletion removes the row locally and then reloads. Clearing empties the
 * adapter and shows the empty-cart dialog. findViewById has to run before init, because init's
 * callback writes into those views.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CartAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.ConfirmDialog;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.interfaces.DialogCommunicator;
import com.garmelio.interfaces.ProductSizeCommunicator;
import com.garmelio.models.CartModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Passed as the listener to CartAdapter, ConfirmDialog and CustomDialogFeedback, and registered as
 * the click listener of the checkout button, so row actions, dialog results and checkout all come
 * back into this one object.
 */
public class CartFragment extends Fragment implements View.OnClickListener, ProductSizeCommunicator, DialogCommunicator, DialogCallback {

    public static final String CART_TOOLBAR = "CART_TOOLBAR";

    RecyclerView cart_recycler;
    TextView cart_tv_total_items, cart_tv_sub_total;
    Button cart_btn_checkout;
    CartAdapter adapter;
    List<CartModal> list = new ArrayList<>();
    /**
     * Both stay 0 until a load succeeds. A checkout tapped before then compares 0 >= 0 and goes
     * past the minimum-order check.
     */
    double total_amount = 0, to_compare = 0;
    TextView edit_done;
    /**
     * Set from the reply's show_crossell value, where a missing key gives 0. Only the value 1
     * sends a logged-in checkout to DiscountFragment.
     */
    private int isSkip40Discount = 0;

    public static CartFragment newInstance() {
        CartFragment fragment = new CartFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * changeToolbar receives a listener that wires the Edit/Done and clear controls onto the new
     * toolbar. After that, the views are looked up and the first load starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_cart, true, new ToolbarActionListener() {
            @Override
            public void actionPerformed(final Toolbar toolbar) {
                final TextView title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                title.setText("Cart");
                // Kept in a field because isEditing and init's callback read it. It stays null
                // until this toolbar callback has run.
                edit_done = (TextView) toolbar.findViewById(R.id.toolbar_tv_edit);
                final TextView clear_cart = (TextView) toolbar.findViewById(R.id.toolbar_clear);
                edit_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A label of "Edit" means view mode, so this tap enters edit mode: it
                        // disables the drawer, shows the clear control and centres the title. Any
                        // other label leaves edit mode and puts the title back at a 250-pixel left
                        // margin.
                        if (!isEditing()) {
                            edit_done.setText("Done");
                            ((MainActivity) getActivity()).setDrawerEnabled(false);
                            clear_cart.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            mParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            title.setLayoutParams(mParams);
                        } else {
                            edit_done.setText("Edit");
                            ((MainActivity) getActivity()).setDrawerEnabled(true);
                            clear_cart.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mParams.addRule(RelativeLayout.CENTER_VERTICAL);
                            mParams.setMargins(250, 0, 0, 0);
                            title.setLayoutParams(mParams);
                        }
                        if (adapter == null) {
                            return;
                        }
                        CartModal modal;
                        // Each row's flag is flipped rather than set from the mode. This matches
                        // the mode only while every row shares the same flag, which init ensures
                        // by setting all flags from the current mode.
                        for (int i = 0, ln = adapter.getItemCount(); i < ln; i++) {
                            modal = adapter.getItem(i);
                            if (modal.isRemoveVisible()) {
                                modal.setRemoveVisible(false);
                            } else {
                                modal.setRemoveVisible(true);
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                });

                clear_cart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onActionComplete(true) is the method that runs clearCart.
                        ConfirmDialog d = new ConfirmDialog(getActivity(), CartFragment.this);
                        d.setTitle("GarmeLio");
                        d.setMessage("Do you really want to clear Cart ?");
                        d.show();
                    }
                });
            }
        });
        ((MainActivity) getActivity()).setDrawarListener();
        // Must come before init, whose asynchronous callback sets text and the adapter on these
        // views.
        findViewById(view);
        init();
        // Added once here rather than in init. init runs again after every quantity change or
        // deletion, so adding it there would stack the spacing.
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        cart_recycler.addItemDecoration(decoration);
        cart_btn_checkout.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        cart_recycler = (RecyclerView) view.findViewById(R.id.cart_recycler);
        cart_tv_total_items = (TextView) view.findViewById(R.id.cart_tv_total_items);
        cart_tv_sub_total = (TextView) view.findViewById(R.id.cart_tv_sub_total);
        cart_btn_checkout = (Button) view.findViewById(R.id.cart_btn_checkout);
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
        // Checks run in order: login first, then the minimum order, then the show_crossell flag.
        // For example, with to_compare 100 and total_amount 80, the minimum-order dialog is shown
        // with "AED 100.00".
        if (v.getId() == R.id.cart_btn_checkout) {
            Prefs prefs = new Prefs(getActivity());
            if (!prefs.isLoggedIn()) {
                // Stores FLAG_LOGIN_BACKTO_CART in prefs before switching to LoginFragment.
                prefs.setBackHistory(Prefs.FLAG_LOGIN_BACKTO_CART);
                ((MainActivity) getActivity()).changeFragment(200, new LoginFragment());
            } else {
                if (total_amount >= to_compare) {
                    if (isSkip40Discount == 1) {
                        ((MainActivity) getActivity()).changeFragment(200, new DiscountFragment());
                    } else {
                        ((MainActivity) getActivity()).changeFragment(200, new YourInformationFragment());
                    }
                } else {
                    // Cart value is below the minimum order limit
                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setCancelable(false);
                    // "%.2f" with the default locale gives two decimals, so 100 becomes "100.00".
                    // Some locales print a comma as the decimal separator.
                    dialog.setMessage("Value of your shopping cart is below minimum order limit of AED "+String.format(Locale.getDefault(),"%.2f", to_compare)+
                            ".Please add more products to your shopping cart.");
                    dialog.show();

                }
            }
        }
    }

    /**
     * These strings are compared with the adapter's third argument and also sent to the server
     * unchanged as the "type" parameter.
     */
    public static final String QTY_PLUS = "plus", QTY_MINUS = "minus";

    @Override
    public void actionPerformed(Object... objects) {
        // Expected arguments: [0] is an action code, [1] is the row's CartModal, and [2] is either
        // QTY_PLUS/QTY_MINUS or the row position. Concatenating with "" lets parseInt accept an
        // Integer or a String.
        int action = Integer.parseInt("" + objects[0]);
        CartModal modal = (CartModal) objects[1];
        if (action == CartAdapter.ACTION_QTY) {

            String b= (String) objects[2];
            if (b.equals(QTY_PLUS)) {
                // The local quantity changes before the server answers. The reply, refused or
                // not, reloads the cart, which then replaces these rows.
                modal.setQty(modal.getQty() + 1);
                updateQty(modal.getProductIdString(), QTY_PLUS);
            } else {
                // A minus at quantity 1 sends nothing, so this path never takes a row below 1.
                // Removing the row goes through ACTION_DELETE instead.
                if (modal.getQty() > 1) {
                    Log.d("__DATA__", "" + modal.getQty());
                    modal.setQty(modal.getQty() - 1);
                    updateQty(modal.getProductIdString(), QTY_MINUS);

                }
            }
            // Runs even when a minus was ignored, which simply redraws unchanged rows.
            adapter.notifyDataSetChanged();
        }else if(action == CartAdapter.ACTION_DELETE){
            // The position is parsed the same way as the action code and later passed to
            // adapter.removeItem.
            int position=Integer.parseInt(""+objects[2]);
            deleteProduct(modal.getProductIdString(), position);
        }
    }


    @Override
    public void onActionComplete(boolean action) {
        // A false result leaves the cart untouched.
        if (action) {
            clearCart();
        }
    }

    /**
     * Calls MainActivity.backTO. emptyDialog hands this fragment to CustomDialogFeedback.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).backTO(getActivity());
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends the remove request for one product_id_string. Only a true result changes anything. The
     * row is then dropped at the position captured when the tap happened, and init reloads the
     * cart from the server.
     */
    private void deleteProduct(String productIdString, final int position) {
        final Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("action", Network.M_REMOVE_PRODUCT_FROM_CART);
        map.put("customer_id", prefs.getUID());
        map.put("product_id_string", productIdString);
        map.put("customer_type", prefs.getCustomerType());
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // Boolean.parseBoolean accepts only "true", in any case, so a reply of "1"
                    // counts as failure. A missing key throws, and the outer catch ignores the
                    // reply.
                    boolean res=Boolean.parseBoolean(response.getString("result"));
                    if (res) {
                        ((MainActivity) getActivity()).updateCartBadge(1, false);
                        adapter.removeItem(position);
                        init();
                        try{
                            // Leaves edit mode by simulating a tap on the Edit/Done label, which
                            // also flips the current rows' flags. The try covers edit_done being
                            // null before the toolbar callback has run.
                            if (isEditing()) {
                                edit_done.performClick();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * On a true result it resets the badge to 0, empties the adapter and shows the empty-cart
     * dialog. No reload follows.
     */
    private void clearCart() {
        final Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("action", Network.M_CLEAR_CART);
        map.put("customer_id", prefs.getUID());
        map.put("customer_type", prefs.getCustomerType());
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    boolean res=Boolean.parseBoolean(response.getString("result"));
                    if (res) {
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        adapter.removeAll();
                        emptyDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /** The toolbar label doubles as the mode: anything but "Edit", in any case, is edit mode. */
    private boolean isEditing() {
        // Locale.ROOT keeps the upper-casing independent of the device locale, so "edit" becomes
        // "EDIT" on every device. Callers must make sure edit_done is not null.
        return !edit_done.getText().toString().toUpperCase(Locale.ROOT).equals("EDIT");
    }

    /**
     * Shown both after a successful clear and when a load reports result false.
     */
    private void emptyDialog() {
        CustomDialogFeedback cd = new CustomDialogFeedback(getActivity(), CartFragment.this);
        cd.setTitle("Garmelio");
        cd.setMessage("Your Shopping Cart is empty");
        cd.show();
    }

    /**
     * customer_id, delivery_date, currency and customer type go with every load. The device
     * identifier is added only for a logged-in user.
     */
    private void init() {
        final Prefs prefs = new Prefs(getActivity());
        HashMap<String, String> map = new HashMap<>();
        map.put("action", Network.M_GET_CART);
        map.put("customer_id", prefs.getUID());
        map.put("delivery_date", prefs.getDeliveryDate());
        map.put("cur", prefs.getCurrencySymbol());
        map.put("customer_type", prefs.getCustomerType());
        if (prefs.isLoggedIn()){
            map.put("uniqueIdentifier_loggedin", Prefs.getDeviceId(getActivity()));
        }
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void output(String result) {
                try {
                    // The shared list is emptied before the reply is parsed. A parse failure
                    // part-way leaves it empty or partly filled, and the catch then skips the
                    // adapter rebuild.
                    list.clear();
                    JSONObject response = new JSONObject(result);
                    boolean res=Boolean.parseBoolean(response.getString("result"));
                    if (res) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(response.getString("item_count")));
                        JSONArray array = response.getJSONArray("products_array");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            CartModal modal;
                            // product_id, image_type_id and quantity arrive as strings and must
                            // hold integers. A value such as "2.0" throws NumberFormatException
                            // and aborts the rest of this callback.
                            list.add(modal = new CartModal(Integer.parseInt(obj.getString("product_id")), obj.getString("product_id_string"), obj.getString("name"), obj.getString("model"), obj.getString("image_url"), Integer.parseInt(obj.getString("image_type_id")), obj.getString("item_price"), Integer.parseInt(obj.getString("quantity")), obj.getString("subtotal")));
                        }
                        cart_tv_total_items.setText(getResources().getString(R.string.cart_sub_total, response.getString("item_count")));
                        cart_tv_sub_total.setText(response.getString("items_subtotal"));
                        // optString returns "" for a missing key. It is replaced by "0" so
                        // parseDouble does not throw. A missing mini_cart_total therefore gives
                        // to_compare 0, and any total passes checkout.
                        String items_AEDtotal = response.optString("items_AEDtotal");
                        isSkip40Discount = response.optInt("show_crossell");
                        if (items_AEDtotal.isEmpty()) {
                            items_AEDtotal = "0";
                        }
                        total_amount = Double.parseDouble(items_AEDtotal);
                        String mini_cart_total = response.optString("mini_cart_total");
                        if (mini_cart_total.isEmpty()) {
                            mini_cart_total = "0";
                        }
                        to_compare = Double.parseDouble(mini_cart_total);

                        // Keeps the raw products array in a static field of CartModal, shared
                        // outside this fragment.
                        CartModal.getAllItemCartJsonArray = array;
                    } else {
                        ((MainActivity) getActivity()).updateCartBadge(0);
                        emptyDialog();
                    }
                    // A new adapter is built on every load, including the failure branch. Rows
                    // from the previous load are then gone, and remove flags are set from the
                    // current Edit/Done mode.
                    adapter = new CartAdapter(getActivity(), list, CartFragment.this);
                    // The null check covers a reply that arrives before the toolbar callback has
                    // set edit_done. In that case every row gets a false flag.
                    boolean editing = edit_done != null && isEditing();
                    for (CartModal item : list) {
                        item.setRemoveVisible(editing);
                    }
                    // A new layout manager and animator are set on each load together with the new
                    // adapter.
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    cart_recycler.setLayoutManager(manager);
                    cart_recycler.setItemAnimator(new DefaultItemAnimator());
                    cart_recycler.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to step the quantity of one product up or down by the given type.
     */
    private void updateQty(String id, final String type) {
        Map<String, String> params = new HashMap<String, String>();
        final Prefs prefs = new Prefs(getActivity());
        params.put("action", Network.M_FINISHING_QTY );
        params.put("customer_id", prefs.getUID());
        params.put("product_id_string", id);
        params.put("type", type);
        params.put("customer_type", prefs.getCustomerType());

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void output(String result)
            {
                try {
                    JSONObject response = new JSONObject(result);
                    // Throws when the "response" key is missing, skipping the update
                    response.getString("response");
                    boolean res=Boolean.parseBoolean(response.getString("result"));
                    if (res) {
                        ((MainActivity) getActivity()).updateCartBadge(Integer.parseInt(response.getString("cart_count")));
                    }
                    // Reloads after both accepted and refused replies.
                    init();
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // A reply that is not JSON, or lacks "response", "result" or cart_count, ends
                    // up here and still triggers a reload.
                    init();
                }
            }
        });
    }
}
