/*
 * Shows the products of one category in a horizontal carousel that snaps to items, with header
 * views that follow the item near the centre of the scroll. onCreateView swaps in the product-list
 * toolbar, binds the views, reads the category id from the arguments and calls getProduct.
 * getProduct sends that id and the stored currency symbol to the server through Network. Its
 * callback parses the response into productDetails and sets the item count, and only then wires
 * the RecyclerView, adapter, snap helper and scroll listener. The filter row switches to
 * FragmentProduct, and actionPerformed opens ProductDetailFragment for a chosen product.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductGridAdapter;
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

public class ProductGridFragment extends Fragment implements View.OnClickListener, ProductListener {


    /**
     * Name, price, code and image views in the header mirror the product chosen by the scroll
     * listener in getProduct; txtNumberofItem shows the server's total.
     */
    TextView txtNumberofItem, pg_tv_product_name, pg_tv_product_price,pg_tv_product_code;;
    RecyclerView horizontal_recycler_view;
    TextView filter_tv_views;
    ImageView filter_img_views,pg_img_product_image;
    LinearLayout filter_ll_views;


    /**
     * Backing list handed to ProductGridAdapter; each response's products are appended to it and
     * it is not cleared first.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();

    /**
     * Category id read from the "id" argument, 0 when none was passed; it is sent as "cid" and
     * forwarded to the filter and detail screens.
     */
    int ID = 0;

    private OnFragmentInteractionListener mListener;

    public ProductGridFragment() {
        // Required empty public constructor
    }


    public static ProductGridFragment newInstance() {
        ProductGridFragment fragment = new ProductGridFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_grid, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_products_list, false, new ToolbarActionListener() {

            @Override
            public void actionPerformed(Toolbar toolbar) {
                // The back control in the swapped-in toolbar hands navigation to
                // MainActivity.backTO instead of this fragment popping itself.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity());
                    }
                });
            }
        });
        // Views must be bound before the filter label is set and before getProduct, whose callback
        // writes to them.
        findViewById(v);


        // Labels and icons the filter row for grid mode; tapping it leads to the other product
        // screen through onClick.
        filter_tv_views.setText(getActivity().getResources().getString(R.string.filter_grid));
        filter_img_views.setImageResource(R.drawable.grid);

        // getArguments() is null when the fragment was built without a Bundle, as newInstance
        // does; the exception is caught and ID keeps 0. A Bundle without "id" also yields 0.
        try {
            ID = getArguments().getInt("id");

            Log.e("__DATA__", "P_ID : "+getArguments().getInt("id"));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Only starts the request; the count, carousel and header are filled later, when the
        // response arrives in the callback.
        getProduct();

        filter_ll_views.setOnClickListener(this);


        return v;

    }

    private void findViewById(View v){

        txtNumberofItem = (TextView) v.findViewById(R.id.txtNumberofItem);
        horizontal_recycler_view = v.findViewById(R.id.horizontal_recycler_view);
        filter_ll_views = (LinearLayout) v.findViewById(R.id.filter_ll_views);
        filter_tv_views = v.findViewById(R.id.filter_tv_views);
        filter_img_views = (ImageView) v.findViewById(R.id.filter_img_views);
        pg_tv_product_name = (TextView) v.findViewById(R.id.pg_tv_product_name);
        pg_tv_product_price = (TextView) v.findViewById(R.id.pg_tv_product_price);
        pg_tv_product_code = (TextView) v.findViewById(R.id.pg_tv_product_code);
        pg_img_product_image = (ImageView) v.findViewById(R.id.pg_img_product_image);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){



            // Opens FragmentProduct for the same category by passing ID on as "id"; 200 and the
            // empty string go to MainActivity.changeFragment as given.
            case R.id.filter_ll_views:

                MainActivity mainActivity = (MainActivity) getActivity();
                Fragment fragment = new FragmentProduct();
                Bundle b = new Bundle();
                b.putInt("id", ID);
                fragment.setArguments(b);
                mainActivity.changeFragment(200, "", fragment);

                break;
        }
    }


    /**
     * Builds the request for Network.M_PRODUCT with ID as "cid", e.g. "12", and the saved currency
     * symbol as "cur". Network.execute delivers the body to output, where products are parsed and
     * the carousel is set up.
     */
    public void getProduct() {

        HashMap<String, String> reqMap = new HashMap<>();

        reqMap.put("action", Network.M_PRODUCT);
        reqMap.put("cid", "" + ID);
        reqMap.put("cur",  new Prefs(getActivity()).getCurrencySymbol());

        Log.e("ID", ID+" = PRICE : "+new Prefs(getActivity()).getCurrencySymbol());

        Network network = new Network(getActivity());
        network.execute(reqMap, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The count text comes from the server's totalproductcount, not from how many
                    // products were parsed, so the two can differ.
                    String totalproductcount = jsonObject.getString("totalproductcount");

                    JSONArray jsonArrayResult = jsonObject.getJSONArray("productlist");

                    for (int i = 0; i < jsonArrayResult.length(); i++) {

                        JSONObject jsonObject2 = jsonArrayResult.getJSONObject(i);

                        // Each entry must carry every key read here; an absent key, a non-numeric
                        // p_id or a non-boolean instantdelivery throws and skips the rest of the
                        // loop and all of the RecyclerView setup below.
                        productDetails.add(new ProductPageModel(Integer.parseInt(jsonObject2.getString("p_id")),
                                jsonObject2.getString("p_name"), jsonObject2.getString("p_imgurl"),
                                jsonObject2.getString("p_imglink"), jsonObject2.getString("p_price"),
                                jsonObject2.getString("category_id_for_24hours_preparation_time"),
                                jsonObject2.getString("p_deliverydata"), jsonObject2.getString("img_height"),
                                jsonObject2.getString("img_width"), false ,"",jsonObject2.getBoolean("instantdelivery")));
                    }


                    txtNumberofItem.setText(totalproductcount + " Items Found");

                    // LinearSnapHelper settles a fling on the child nearest the centre, which is
                    // the item the scroll listener then tends to pick for the header.
                    SnapHelper snapHelper = new LinearSnapHelper();

                    snapHelper.attachToRecyclerView(horizontal_recycler_view);


                    final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

                    horizontal_recycler_view.setLayoutManager(layoutManager);

                    ProductGridAdapter productGridAdapter = new ProductGridAdapter(getActivity(), productDetails);

                    horizontal_recycler_view.setAdapter(productGridAdapter);

                    // Runs on each scroll and rewrites the header from the product chosen out of
                    // the visible range.
                    horizontal_recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            ProductGridAdapter adapter = (ProductGridAdapter) recyclerView.getAdapter();
                            int first =  layoutManager.findFirstVisibleItemPosition();
                            int last =  layoutManager.findLastVisibleItemPosition();
                            // Midpoint of the visible positions, e.g. first 4 and last 6 give 2 /
                            // 2 + 4 = 5.
                            int mid =  Math.abs(last-first)/2 + first;
                            // Pick the item shown in the centre, or the first/last one at either end of the list
                            int in_scroll = -1;
                            // Trace with 10 items: first 0 and last 2 match the first test at i 0,
                            // so item 0 is chosen. First 4 and last 6 run the loop through and
                            // keep i 5, the mid. First 7 and last 9 match the second test, so item
                            // 9 is chosen.
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                if(first==0&&(last==1||last==2)) {
                                    in_scroll = i;
                                    break;
                                }else if(last==adapter.getItemCount()-1&&(first==adapter.getItemCount()-2||first==adapter.getItemCount()-3)) {
                                    in_scroll = adapter.getItemCount()-1;;
                                    break;
                                }else if(i==mid) {
                                    in_scroll = i;
                                }
                                Log.d("__DATA__","FIRST >> "+first+" LAST >> "+last+" MIDDLE >> "+mid);
                            }

                            // Fills the header with name, price and "Product Code : " plus the id;
                            // Glide shows dummypic until the chosen item's image loads.
                            ProductPageModel pageModel = adapter.getItem(in_scroll);

                            pg_tv_product_name.setText(pageModel.getP_name());

                            pg_tv_product_price.setText(pageModel.getP_price());

                            pg_tv_product_code.setText("Product Code : " + pageModel.getP_id());

                            Glide.with(getActivity()).load(pageModel.getP_imgurl()).placeholder(R.drawable.dummypic).into(pg_img_product_image);


                            Log.d("__DATA__", "SCROLLED POSITION : " + in_scroll);
                        }
                    });


                } catch (Exception e) {
                    // A parse failure only prints the stack trace; the count text and carousel
                    // keep whatever they showed before.
                    e.printStackTrace();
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
