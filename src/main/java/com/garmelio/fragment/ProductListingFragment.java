/*
 * Lists the products of one category in a single-column vertical grid and adds a search box to the
 * toolbar. onCreateView wires the toolbar, binds the views, builds the adapter once over
 * productDetails (passing this fragment as its listener), reads the category id and loads the
 * unfiltered list. A search sends the typed text under "ProductSearchKey". Cancelling clears the
 * box and reloads without that key. Both paths go through getProducts, whose callback clears
 * productDetails, refills it from the response and attaches the same adapter again. The filter row
 * switches to FragmentProductV2, and actionPerformed opens ProductDetailFragment.
 */
package com.garmelio.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductListAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.ProductPageModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListingFragment extends Fragment implements View.OnClickListener, ProductListener {

    /**
     * Created once in onCreateView and kept; every reload refills its list instead of building a
     * new adapter.
     */
    ProductListAdapter adapter;
    TextView filter_tv_views;
    ImageView filter_img_views;
    /**
     * Shared with the adapter; getProducts clears and refills it on each response.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    /**
     * Category id from the "id" argument, 0 when absent; sent as "cid" with every request,
     * searches included.
     */
    int ID = 0;
    LinearLayout filter_ll_views;
    RecyclerView mRecyclerView;
    TextView txtNumberofItem;
    private OnFragmentInteractionListener mListener;

    public ProductListingFragment() {
        // Required empty public constructor
    }


    public static ProductListingFragment newInstance() {
        ProductListingFragment fragment = new ProductListingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product, container, false);
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_products_list, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                // The listeners below toggle these between idle (cancel hidden, 30dp right margin
                // on the container) and searching (cancel shown, 70dp).
                TextView cancel = toolbar.findViewById(R.id.toolbar_tv_search_cancel);
                RelativeLayout relativeLayout = toolbar.findViewById(R.id.toolbar_relative_search);
                EditText editText = toolbar.findViewById(R.id.toolbar_et_search);


                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        // Only the keyboard's search action runs a query; other actions return
                        // false so default handling goes on. The text is trimmed, so "  shoes " is
                        // sent as "shoes".
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            getProduct("ProductSearchKey", editText.getText().toString().trim());
                            handled = true;
                        }
                        return handled;
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns to idle: margin back to 30dp, text emptied, cancel hidden, focus
                        // and keyboard dropped, then the full list is reloaded with no search key.
                        relativeLayout.setLayoutParams(setRelativeLayoutMargins(30));
                        editText.setText("");
                        cancel.setVisibility(View.GONE);
                        editText.clearFocus();
                        Log.e("__DATA__", "CLICKEd");
                        hideSoftKeyboard(getActivity(), editText);
                        getProduct();
                    }
                });

                // Returning true consumes every touch, so focus and the keyboard are requested
                // here by hand. Only a touch while cancel is hidden changes state, widening the
                // margin to 70dp to make room for cancel and showing it; later touches do nothing
                // until cancel is pressed.
                editText.setOnTouchListener((view, motionEvent) -> {


                    if (cancel.getVisibility() == View.GONE) {
                        if (editText.requestFocus()) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }

                        relativeLayout.setLayoutParams(setRelativeLayoutMargins(70));
                        cancel.setVisibility(View.VISIBLE);
                    }


                    return true;
                });


                // Back in the toolbar hands navigation to MainActivity.backTO.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        findViewById(v);


        filter_tv_views.setText(getActivity().getResources().getString(R.string.filter_list));
        filter_img_views.setImageResource(R.drawable.dropdown);

        // A GridLayoutManager with a span count of 1 lays items out as one vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        adapter = new ProductListAdapter(getActivity(), productDetails, this);

        mRecyclerView.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);

        // A null arguments Bundle throws here; the exception is caught and ID stays 0.
        try {
            ID = getArguments().getInt("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is already attached, so the list appears once the response refills
        // productDetails.
        getProduct();

        filter_ll_views.setOnClickListener(this);


        return v;

    }

    /**
     * Static, so the caller supplies the activity used to reach the input method service; hides
     * the keyboard of the window holding view, with flags 0.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    /**
     * Scales dp by the display density, e.g. 30dp at density 2.0 gives 60.0 px.
     */
    private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Builds new params for the search container: content width, a fixed 30dp height and the given
     * right margin in dp. At density 2.0, a margin of 70 becomes 140 px and 30 becomes 60 px; the
     * int cast drops any fraction.
     */
    public RelativeLayout.LayoutParams setRelativeLayoutMargins(int marginRight) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(

                RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) dipToPixels(getActivity(), 30)


        );

        params.rightMargin = (int) dipToPixels(getActivity(), marginRight);

        return params;
    }


    private void findViewById(View v) {

        txtNumberofItem = (TextView) v.findViewById(R.id.txtNumberofItem);
        mRecyclerView = v.findViewById(R.id.recyleProductview);
        filter_ll_views = (LinearLayout) v.findViewById(R.id.filter_ll_views);
        filter_tv_views = v.findViewById(R.id.filter_tv_views);
        filter_img_views = (ImageView) v.findViewById(R.id.filter_img_views);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.filter_ll_views:

                MainActivity mainActivity = (MainActivity) getActivity();
                Fragment fragment = new FragmentProductV2();
                Bundle b = new Bundle();
                b.putInt("id", ID);
                fragment.setArguments(b);
                // Opens FragmentProductV2 for the same category with fade in and fade out
                // animations; 200 and the empty string go to changeFragment as given.
                mainActivity.changeFragment(200, "", fragment, android.R.anim.fade_in, android.R.anim.fade_out);

                break;
        }
    }

    /**
     * Passes a single empty string, so input has length 1 and no search parameter is added.
     */
    public void getProduct() {
        getProducts("");
    }

    public void getProduct(String key, String search) {
        getProducts(key, search);
    }


    /**
     * Shared request path for both the full list and searches; the response replaces
     * productDetails and refreshes the view.
     */
    public void getProducts(String... input) {

        HashMap<String, String> reqMap = new HashMap<>();

        reqMap.put("action", Network.M_PRODUCT);

        // Only the first pair is used: with two or more values, input[0] becomes a request key and
        // input[1] its value, e.g. ("ProductSearchKey", "shoes"); extra values are ignored. "cid"
        // and "cur" are put afterwards, so they win if the key repeats one of them.
        if (input.length >= 2) {

            reqMap.put(input[0], input[1]);

        }

        reqMap.put("cid", "" + ID);
        reqMap.put("cur", new Prefs(getActivity()).getCurrencySymbol());


        Network network = new Network(getActivity());
        network.execute(reqMap, new VResponse() {
            @Override
            public void output(String response) {

                try {

                    // Cleared before parsing so each response replaces the previous results. If
                    // parsing fails partway, the list keeps whatever was added before the failure,
                    // and the adapter is notified of that list.
                    productDetails.clear();

                    JSONObject jsonObject = new JSONObject(response);

                    // The count label uses the server's totalproductcount, not
                    // productDetails.size().
                    String totalproductcount = jsonObject.getString("totalproductcount");

                    JSONArray jsonArrayResult = jsonObject.getJSONArray("productlist");

                    for (int i = 0; i < jsonArrayResult.length(); i++) {

                        JSONObject jsonObject2 = jsonArrayResult.getJSONObject(i);

                        // An absent key, a non-numeric p_id or a non-boolean instantdelivery
                        // throws here and ends parsing for this response.
                        productDetails.add(new ProductPageModel(Integer.parseInt(jsonObject2.getString("p_id")),
                                jsonObject2.getString("p_name"), jsonObject2.getString("p_imgurl"),
                                jsonObject2.getString("p_imglink"), jsonObject2.getString("p_price"),
                                jsonObject2.getString("category_id_for_24hours_preparation_time"),
                                jsonObject2.getString("p_deliverydata"), jsonObject2.getString("img_height"),
                                jsonObject2.getString("img_width"), false, "", jsonObject2.getBoolean("instantdelivery")));

                    }


                    txtNumberofItem.setText(totalproductcount + " Items Found");

                    // Setting the same adapter again makes the RecyclerView discard its views and
                    // bind the refilled list, which serves as the refresh.
                    mRecyclerView.setAdapter(adapter);


                } catch (Exception e) {
                    e.printStackTrace();
                    // The count text is not updated on this path, so it keeps the previous
                    // response's value.
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Forwards uri to mListener when one is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds a listener reference.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void actionPerformed(int C_id, String name) {


        // Opens ProductDetailFragment for C_id with flag false, the current category as "backId"
        // and the product name; changeFragment receives 1100 and an empty string as given.
        Fragment f = new ProductDetailFragment();
        Bundle b = new Bundle();
        b.putInt("id", C_id);
        b.putBoolean("flag", false);
        b.putInt("backId", ID);
        b.putString("name", name);
        f.setArguments(b);

        ((MainActivity) getActivity()).changeFragment(1100, "", f);
    }
}
