/*
 * Shows a paged product list for one category id, fetched from a filter web service using the sort
 * and filter choices held in FilterStorageV2. onCreateView builds the view, wires the toolbar and
 * the search button, and requests page 1. A scroll listener requests the next page when the user
 * nears the end of the list, as long as CURRENT_PAGES does not exceed TOTAL_PAGES. getProducts
 * builds the request parameters from storage; its callback either replaces the list and adapter
 * (page 1) or appends to the adapter (later pages), then advances CURRENT_PAGES. Tapping a product
 * opens a detail fragment with flagForView set, so coming back keeps the stored filters.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductPageAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.FilterStorageV2;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.RecyclerViewPositionHelper;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.FilterStorageModal;
import com.garmelio.models.ProductPageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the adapter's ProductListener, so product taps arrive in actionPerformed.
 */
public class FragmentProductFromPopup extends Fragment implements View.OnClickListener , ProductListener {
    /**
     * The argument under this key picks the destination in handleBack; FLAG_BACK_TO_HOME is the
     * default when the key is absent.
     */
    public static final String FLAG_KEY_BACK = "getBack";
    public static final int FLAG_BACK_TO_HOME = 2;
    public static final int FLAG_BACK_TO_SEARCH = 1;
    FilterStorageV2 storage;

    TextView txtNumberofItem;
    RecyclerView mRecyclerView;
    TextView filter_tv_views;
    ImageView filter_img_views ;
    TextView tv_view_filters;
    private OnFragmentInteractionListener mListener;
    public static final int CALL_SORT_WEBSERVICE = 0;
    public static final int CALL_FILTER_WEBSERVICE = 1;
    public static final int BACK_FROM_PRODUCT_DETAIL = 10000 ;

    public static final String WEBSERVICE_KEY = "webservice";

    /**
     * TOTAL_PAGES is read from the page-1 response. CURRENT_PAGES is the next page to request and
     * rises after each parsed response, so paging stops once it passes TOTAL_PAGES.
     */
    private int TOTAL_PAGES =0 , CURRENT_PAGES = 1 ;
    ProductPageAdapter adapter ;
    /**
     * The backing list handed to the adapter on page 1; it is cleared and refilled on each page-1
     * response.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();

    RecyclerViewPositionHelper mRecyclerViewHelper ;
    /**
     * The category id sent as "cid"; it is read from the "id" argument before the first request.
     */
    int ID = 0 ;

    int visibleItemCount , totalItemCount,firstVisibleItem;
    /**
     * previousTotal and loading throttle the scroll listener: after a request it stays blocked
     * until the item count rises above previousTotal, which each response resets to 0.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    /**
     * A page is requested once the items not on screen are no more than the first visible position
     * plus 15. For example, with 40 items and 6 visible, this happens at first visible position 19
     * (34 <= 19 + 15).
     */
    private int visibleThreshold = 15;

    public FragmentProductFromPopup() {
        // Required empty public constructor
    }

    public static FragmentProductFromPopup newInstance() {
        FragmentProductFromPopup fragment = new FragmentProductFromPopup();
        Log.d("__TG__", "PRODUCT POPUP" );
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        // Resets to page 1 each time the view is created, so the first response replaces the list
        // and reads TOTAL_PAGES.
        CURRENT_PAGES = 1 ;
        storage = new FilterStorageV2(getActivity());
        // Stored filters are cleared unless the screen is entered with flagForView
        // BACK_FROM_PRODUCT_DETAIL. Arguments must be set, since getArguments() is dereferenced
        // directly.
        if(getArguments().getInt("flagForView")!=BACK_FROM_PRODUCT_DETAIL) {
            storage.removeAll();
        }
        toolbarSet();
        findViewById(view);
        view.findViewById(R.id.img_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlgoleaSearchFragment fragment = new AlgoleaSearchFragment();
                Bundle b = new Bundle();
                // Passes on the back-navigation arguments so the search screen receives the same
                // back flags this screen holds.
                b.putInt("getBack",getArguments().getInt(FLAG_KEY_BACK,FLAG_BACK_TO_HOME));
                b.putInt("backtoHomeORSearch",getArguments().getInt("backtoHomeORSearch",0));
                b.putInt("id",getArguments().getInt("id",0));
                b.putInt("flagForView", 0);
                b.putBoolean(AlgoleaSearchFragmentV2.COME_FROM,true);
                b.putString(AlgoleaSearchFragmentV2.COME_PAGE,AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                fragment.setArguments(b);
                ((MainActivity)getActivity()).changeFragment(1,fragment);
            }
        });
         final SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);
        try {
            // getInt returns 0 when "id" is absent, so ID stays 0 in that case.
            ID = getArguments().getInt("id");
            Log.d("__TG__", "ID : "+ID );
        }catch (Exception e){
            e.printStackTrace();
        }
        // getProducts reads storage, ID and the views found above, so it must run after them.
        getProducts();

        // When filters are active, the "view filters" label is underlined, shown, and routed to
        // this fragment's onClick.
        if(storage.isFilterApplied()) {
            String txt = tv_view_filters.getText().toString();
            SpannableString s = new SpannableString(txt);
            s.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
            tv_view_filters.setText(s);
            tv_view_filters.setOnClickListener(this);
            tv_view_filters.setVisibility(View.VISIBLE);
        }
        // Loads the next page when the list is scrolled near its end
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The helper is rebuilt on every event because changeViews installs a new layout
                // manager on each page-1 load.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                // A grown item count means the pending page has arrived, which unblocks further
                // requests.
                if (loading && (totalItemCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold) && CURRENT_PAGES <= TOTAL_PAGES) {
                    getProducts();
                    // The request is asynchronous, so this flag stops repeated calls from later
                    // scroll events until the item count grows.
                    loading = true;
                }

            }
        });
        return view;
    }
    /**
     * Installs the product-list toolbar through MainActivity and wires its back, filter and cart
     * buttons in the callback.
     */
    public void toolbarSet(){
        ((MainActivity)getActivity()).changeToolbar(R.layout.toolbar_products_list, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                toolbar.findViewById(R.id.currency_img_backarrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       handleBack();
                    }
                });
                toolbar.findViewById(R.id.img_filter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentFilterV2 fragment = new FragmentFilterV2();
                        Bundle b = new Bundle();
                        b.putInt("getBack",getArguments().getInt(FLAG_KEY_BACK,FLAG_BACK_TO_HOME));
                        b.putInt("backtoHomeORSearch",getArguments().getInt("backtoHomeORSearch",0));
                        // FragmentFilterV2 gets the same back arguments, so it can return here
                        // with the same navigation state.
                        b.putInt("id",getArguments().getInt("id",0));
                        // BACK_FROM_PRODUCT_DETAIL is the value onCreateView checks to keep the
                        // stored filters.
                        b.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
                        b.putBoolean(AlgoleaSearchFragmentV2.COME_FROM,true);
                        b.putString(AlgoleaSearchFragmentV2.COME_PAGE,AlgoleaSearchFragmentV2.COME_FROM_PRODUCT_LIST);
                        fragment.setArguments(b);
                        ((MainActivity)getActivity()).changeFragment(0,fragment);
                    }
                });
                toolbar.findViewById(R.id.img_cart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)getActivity()).changeFragment(1,new CartFragment());
                    }
                });


            }
        });

    }

    /**
     * Picks the back destination from "getBack". A value of 2, or any unknown value, returns
     * through backTO(activity). A value of 1 opens SearchFragment with "goBack" taken from
     * "backtoHomeORSearch", which is 0 when absent.
     */
    public void handleBack(){
        int getBack = getArguments().getInt(FLAG_KEY_BACK,FLAG_BACK_TO_HOME );
        if(getBack == FLAG_BACK_TO_HOME){
            ((MainActivity) getActivity()).backTO(getActivity());
        } else if(getBack == FLAG_BACK_TO_SEARCH){
            int homeOrSearch = getArguments().getInt("backtoHomeORSearch");
            Fragment fragment = new SearchFragment();
            Bundle b = new Bundle();
            b.putInt("goBack",homeOrSearch);
            fragment.setArguments(b);
            ((MainActivity) getActivity()).backTO(getActivity(),fragment);
        } else{
            ((MainActivity) getActivity()).backTO(getActivity());
        }
    }

    /**
     * Converts dp to pixels using the display density; for example, 5 dp at density 2.0 gives 10
     * px.
     */
    private float dipToPixels(Context context, float dipValue) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r
                .getDisplayMetrics());
    }
    /**
     * Must run before getProducts and the scroll listener, which use these fields.
     */
    private void findViewById(View view){
        txtNumberofItem = (TextView) view.findViewById(R.id.txtNumberofItem);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyleProductview);
        filter_tv_views =(TextView) view.findViewById(R.id.filter_tv_views);
        filter_img_views = (ImageView) view.findViewById(R.id.filter_img_views);
        tv_view_filters = (TextView) view.findViewById(R.id.tv_view_filters);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    /**
     * Called only for page 1. It sets the layout manager, then builds a new adapter over
     * productDetails, which later pages extend through addProductAll.
     */
    private void changeView(){
        changeViews();
        adapter = new ProductPageAdapter(getActivity(),productDetails,this);
        mRecyclerView.setAdapter(adapter);
    }
    /**
     * The span count defaults to 2. With a view choice applied, VT_GRID_1 gives 1 column. Without
     * one, VT_GRID_1 gives 2 and VT_GRID_2 gives 1. Every other case keeps 2.
     */
    private void changeViews(){
        int spancount = 2 ;
        if(storage.isViewApplied()){
            if(storage.getViewType()==FilterStorageV2.VT_GRID_1){
                spancount = 1 ;
            }
            else if(storage.getViewType()==FilterStorageV2.VT_GRID_2){

            }else if(storage.getViewType()==2){

            }
        }else{
            if(storage.getViewType()==FilterStorageV2.VT_GRID_1){
                spancount=2;
            }
            else if(storage.getViewType()==FilterStorageV2.VT_GRID_2){
                spancount = 1 ;
            }else if(storage.getViewType()==2){

            }
        }
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spancount, StaggeredGridLayoutManager.VERTICAL));
    }

    public void getProducts(){
        HashMap<String ,String > params = new HashMap<>();
        params.put("action","filter_landing_page");
        params.put("case","response");
        // The page and cid values come from fields, so CURRENT_PAGES must already hold the page
        // wanted.
        params.put("page",""+CURRENT_PAGES);
        params.put("cid",""+ID);
        params.put("cur",new Prefs(getActivity()).getCurrencySymbol());
        if(storage.hasSortApplied()){
            // The stored sort constant maps to the server's sort name; any other value sends an
            // empty string.
            params.put("sorting",(storage.getSort() == FilterStorageV2.SORT_POPULARITY)?"popularity":(storage.getSort() == FilterStorageV2.SORT_LOW_TO_HIGH)?
                    "low_to_high":(storage.getSort() == FilterStorageV2.SORT_HIGH_TO_LOW)?"high_to_low":"");
        }
        // Selected filter entries are grouped by type into comma-separated lists: occasions into
        // "occasion_Id", prices into "price", and categories under each entry's own parameter
        // name.
        if(storage.hasCategory()){
            List<FilterStorageModal> data = storage.getCategories();
            HashMap<String ,String > params2 = new HashMap<>();
            String occassion_id = "" , price = "" ;
            for(int i = 0 ; i < data.size() ; i ++){
                FilterStorageModal m = data.get(i);
                if(m.getType() == FilterStorageV2.CTYPE_OCC ){
                   occassion_id += "," + m.getId();
                }else if(m.getType() == FilterStorageV2.CTYPE_CAT ){
                    // Category ids that share a parameter name build up in params itself. For
                    // example, a first entry 5 gives ",5", trimmed to "5"; a second entry 9 then
                    // gives "5,9".
                    String id = params.get(m.getParam());
                    if(id== null){
                        id = "";
                    }
                    id = id + "," + m.getId() ;
                    if(!id.isEmpty()){
                        if(id.startsWith(",")){
                            int from = 1 ;
                            int end = id.length();
                            id = id.substring(from,end);
                        }
                        Log.d("__DATA__", "PARAM : "+m.getParam()+"=>"+m.getId());
                        params.put(m.getParam(),id);
                    }
                }else if(m.getType() == FilterStorageV2.CTYPE_PRICE ){
                    price += "," + m.getValue();
                }
            }
            // Each list starts with a comma, so it is trimmed before sending; for example,
            // occasion ids 3 and 7 give ",3,7", then "3,7".
            if(!occassion_id.isEmpty()){
                if(occassion_id.startsWith(",")){
                    int from = 1 ;
                    int end = occassion_id.length();
                    occassion_id = occassion_id.substring(from,end);
                }
                params.put("occasion_Id",occassion_id);

            }
            if(!price.isEmpty()){
                if(price.startsWith(",")){
                    Log.d("__DATA__", "PRICE : "+price);
                    int from = 1 ;
                    int end = price.length();
                    price = price.substring(from,end);
                }
                params.put("price",price);
            }
        }
        // The final argument is true only for page 1. The callback parses the JSON text returned
        // by the service.
        new Network(getActivity()).execute("https://www.shop-api.example/appapis/api13/filter_webservices.php", params, new VResponse() {
            @Override
            public void output(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Resetting to 0 lets the next scroll event clear the loading flag as soon as
                    // the list holds any items.
                    previousTotal = 0 ;
                    // Totals are read only from page 1, each from the first element of its array.
                    // A non-numeric page count throws into the catch, leaving CURRENT_PAGES
                    // unchanged.
                    if(CURRENT_PAGES == 1){
                        productDetails.clear();
                        JSONArray totalrec =  object.getJSONArray("total_record");
                        String totalItems = totalrec.getString(0);
                        txtNumberofItem.setText(totalItems+" Items Found");
                        JSONArray totalpages = object.getJSONArray("total_pages");
                        TOTAL_PAGES = Integer.parseInt(totalpages.getString(0));
                    }

                    JSONArray response = object.getJSONArray("response");
                    ArrayList<ProductPageModel> products = new ArrayList<>();
                    for(int i = 0 ; i < response.length() ; i++){
                        JSONObject ob = response.getJSONObject(i);
                        // A missing key or a non-numeric p_id throws, so the catch skips the rest
                        // of the page, including the append and the page increment.
                        ProductPageModel p =  new ProductPageModel(Integer.parseInt(ob.getString("p_id")),ob.getString("p_name"),
                                        ob.getString("p_imgurl"), ob.getString("p_imglink"),
                                        ob.getString("p_price"), ob.getString("category_id_for_24hours_preparation_time")
                                        ,ob.getString("p_deliverydata"),  ob.getString("img_height"),
                                        ob.getString("img_width"),false,"",ob.getBoolean("instantdelivery"));
                        // Page-1 items go straight into productDetails; later pages collect into a
                        // separate list for addProductAll.
                        if(CURRENT_PAGES ==1){
                            productDetails.add(p);
                        }else{
                            products.add(p);
                        }
                    }
                    if(CURRENT_PAGES == 1){
                        changeView();
                    }else{
                        adapter.addProductAll(products);
                    }
                    // Advanced only after the page has been parsed and handed to the adapter.
                    CURRENT_PAGES++;
                    Log.d("__DATA__", "TOTAL LIST ITEMS : "+ adapter.getItemCount());
                }catch (Exception e){
                    e.printStackTrace();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        },(CURRENT_PAGES == 1)?true:false);
    }

    /**
     * Does nothing while mListener is null.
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
        mListener = null;
    }

    /**
     * Handles a product tap from the adapter. It opens ProductDetailFragment with the product id
     * and name, plus ID as backId and flagForView BACK_FROM_PRODUCT_DETAIL, so the list keeps its
     * filters when rebuilt.
     */
    @Override
    public void actionPerformed(int id ,String name) {
        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);
        bundle.putBoolean("flag",false);
        bundle.putInt("flagForView", BACK_FROM_PRODUCT_DETAIL);
        bundle.putInt("backId", ID);
        bundle.putString("name",name);
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).changeFragmentState(fragment);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
