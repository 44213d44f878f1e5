/*
 * Searches an Algolia product index as the user types and shows the hits in a two-column staggered
 * grid, loading further pages as the list nears its end. firstRequest starts a fresh search,
 * records its text in search and replaces the list and adapter, while secondRequest fetches the
 * next page and appends to the same list. Scroll state (previousTotal, loading, visibleThreshold)
 * makes sure a new page is requested only after the previous one has grown the list. Tapping a
 * product saves the current query in Prefs before the detail screen opens, and onCreateView
 * replays and clears that saved query, so coming back restores the results. An offline check comes
 * before each network call; it shows a dialog and skips the request.
 */
package com.garmelio.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.ProductPageAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.ConnectionDetector;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.RecyclerViewPositionHelper;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.interfaces.ProductListener;
import com.garmelio.models.ProductPageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class   AlgoleaSearchFragment extends Fragment implements View.OnClickListener, ProductListener {
    /**
     * Argument keys and values read by the toolbar back button: a true COME_FROM shows the button,
     * and COME_PAGE picks where it leads.
     */
    public static String COME_FROM = "algo_come_from";
    public static String COME_PAGE = "algo_come_from_page";
    public static String COME_FROM_HOME = "algo_come_from_page_home";
    public static String COME_FROM_PRODUCT_LIST = "algo_come_from_page_product_list";
    RecyclerView mRecyclerView;
    ProductPageAdapter adapter;
    /**
     * Last page loaded; secondRequest asks for the one after it and then stores the page number
     * the reply reports.
     */
    private int pageNo = 0;
    StaggeredGridLayoutManager lmanager;
    EditText et_search;
    TextView txtNumberofItem;
    private Client client;
    private Index index;
    /**
     * Shared backing list: firstRequest clears and refills it, and secondRequest appends to it.
     */
    ArrayList<ProductPageModel> productDetails = new ArrayList<>();
    private LinearLayout ll_progress;
    LinearLayout layout;
    Prefs prefs;
    public AlgoleaSearchFragment() {

    }

    /**
     * Text of the newest firstRequest; replies for any other text are dropped.
     */
    String search = "";
    List<Integer> list_int = new ArrayList<>();


    public static AlgoleaSearchFragment newInstance() {
        AlgoleaSearchFragment fragment = new AlgoleaSearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_algolia_search, container, false);
        prefs = new Prefs(getActivity());

        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_SEARCH_KEY");
        // When Constants.server() returns a URL, only its authority (host and port) is used to
        // replace the client's hosts.
        if (Constants.server() != null) client.setHosts(Uri.parse(Constants.server()).getAuthority());
        index = client.getIndex("productstags");
        index.enableSearchCache();
        index.enableSearchCache(300, 20);
        layout = (LinearLayout) view.findViewById(R.id.layout);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_algo_search, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                try {
                    // getArguments() can be null for an instance built without a bundle; the empty
                    // catch then swallows the failure and the back button is not wired up.
                    if (getArguments().getBoolean(COME_FROM, false)) {
                        LinearLayout imgBack = (LinearLayout) toolbar.findViewById(R.id.currency_img_backarrow);
                        imgBack.setVisibility(View.VISIBLE);
                        imgBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Home returns to a fresh home fragment. Product list rebuilds
                                // FragmentProductV2 from the listing arguments copied out of this
                                // fragment's bundle, using defaults such as getBack 2 when they
                                // are absent. Any other value does plain back navigation.
                                if (getArguments().getString(COME_PAGE, "").equals(COME_FROM_HOME)) {
                                    ((MainActivity) getActivity()).backTO(getActivity(), HomeFragmentV2.newInstance());
                                } else if (getArguments().getString(COME_PAGE, "").equals(COME_FROM_PRODUCT_LIST)) {
                                    Fragment frag = new FragmentProductV2();
                                    Bundle args = new Bundle();
                                    args.putInt("getBack", getArguments().getInt("getBack", 2));
                                    args.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                                    args.putInt("id", getArguments().getInt("id", 0));
                                    args.putString("search", getArguments().getString("search", ""));
                                    args.putInt("flagForView", getArguments().getInt("flagForView", 0));
                                    frag.setArguments(args);
                                    ((MainActivity) getActivity()).changeFragment(1, frag);
                                } else {
                                    ((MainActivity) getActivity()).backTO(getActivity());
                                }
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });
        findViewById(view);


        // Replays a query saved by actionPerformed once and then clears it. It must run after
        // findViewById because firstRequest uses ll_progress; the TextWatcher is added further
        // down, so this setText does not start a second search.
        if (!prefs.getAlgolea().isEmpty()) {
            firstRequest(prefs.getAlgolea());
            et_search.setText(prefs.getAlgolea());
            prefs.setAlgolea("");
        }

        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        mRecyclerView.addItemDecoration(decoration);
        // Two columns, vertical; firstRequest swaps in a new manager and adapter for each fresh
        // result set.
        lmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lmanager);
        adapter = new ProductPageAdapter(getActivity(), productDetails, this);
        mRecyclerView.setAdapter(adapter);


        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                               @Override
                                               public void onFocusChange(View v, boolean hasFocus) {
                                                   // Any focus change, gained or lost, animates the
                                                   // container's height from its measured height to
                                                   // -100 over 800 ms.
                                                   ValueAnimator animator = ValueAnimator.ofInt(layout.getMeasuredHeight(), -100);
                                                   animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                       @Override
                                                       public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                           int val = (Integer) valueAnimator.getAnimatedValue();
                                                           ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                                                           layoutParams.height = val;
                                                           layout.setLayoutParams(layoutParams);
                                                       }
                                                   });
                                                   animator.setDuration(800);
                                                   animator.start();
                                               }
                                           }
        );

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(mRecyclerView);
                visibleItemCount = mRecyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                // A page has arrived once the item count grows past previousTotal, which ends the
                // loading state; for example, loading with previousTotal 50 and a total of 100
                // sets loading to false and previousTotal to 100.
                if (loading && (totalItemCount > previousTotal)) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
                // More is requested when the items left after the visible ones number no more than
                // first visible plus visibleThreshold. With a total of 100, 10 visible and the
                // first visible at 75, 90 <= 95, so the next page is fetched.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // An empty box clears the results instead of paging.
                    if (et_search.getText().toString().isEmpty()) {
                        adapter.removeAll();
                        txtNumberofItem.setText("");

                    } else if (!warnIfOffline()) {
                        // Pages with search, the text of the last firstRequest, rather than the
                        // box contents. loading is set only when the request goes ahead, so after
                        // a failed offline check the next scroll tries again.
                        secondRequest(search);
                        loading = true;
                    }
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box is cleared in both onTextChanged and afterTextChanged; only
                // afterTextChanged starts searches.
                if (s.toString().isEmpty()) {
                    adapter.removeAll();
                    txtNumberofItem.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    adapter.removeAll();
                    txtNumberofItem.setText("");
                } else {
                    // Every non-empty edit starts a fresh search; replies for older text are
                    // discarded by the text check in firstRequest's callback.
                    firstRequest(s.toString());
                }


            }
        });
        return view;
    }

    /**
     * Records text as the current search before the offline check, so even a skipped request makes
     * replies still in flight for earlier text stale.
     */
    public void firstRequest(String text) {
        search = text;
        if (warnIfOffline()) return;
        try {
            if (ll_progress.getVisibility() == View.GONE) {
                ll_progress.setVisibility(View.VISIBLE);
            }
            // Asks only for the fields the grid uses, 50 hits per page, with no page set, so the
            // index's first page is returned.
            Query query = new Query(text)
                    .setAttributesToRetrieve("img_height", "img_width", "image", "pname", "price", "objectID")
                    .setHitsPerPage(50);
            index.searchAsync(query, (jsonObject, e) -> {
                // Drops replies for superseded text: typing "sh" and then "sho" sets search to
                // "sho", so the "sh" reply returns here without touching the list.
                if (!text.equals(search)) return;
                if (ll_progress.getVisibility() == View.VISIBLE) {
                    ll_progress.setVisibility(View.GONE);
                }
                try {
                    // Library errors and null replies share the JSONException path with malformed
                    // JSON, ending in the connection-error dialog.
                    if (e != null || jsonObject == null) throw new JSONException("" + e);
                    productDetails.clear();
                    Log.d("__DATA__", "" + jsonObject.toString());
                    // Reset so that the scroll listener measures growth from the new result set.
                    previousTotal = 0;
                    JSONArray array = jsonObject.getJSONArray("hits");
                    list_int.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        boolean instantDelivery = false;
                        if (obj.has("instantdelivery")) {
                            instantDelivery = obj.getBoolean("instantdelivery");
                        }
                        // Missing image sizes default to "1", and the price is shown with an "AED
                        // " prefix.
                        productDetails.add(new ProductPageModel(Integer.parseInt(obj.optString("objectID")),
                                obj.optString("pname"),
                                obj.optString("image"),
                                "",
                                "AED " + obj.optString("price"),
                                "",
                                "",
                                obj.optString("img_height").isEmpty() ? "1" : obj.optString("img_height")
                                , obj.optString("img_width").isEmpty() ? "1" : obj.optString("img_width"),
                                false, "", instantDelivery));
                    }
                    lmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(lmanager);
                    adapter = new ProductPageAdapter(getActivity(), productDetails, this);
                    mRecyclerView.setAdapter(adapter);
                    // Stores the reply's page number so that secondRequest continues from it.
                    pageNo = Integer.parseInt(jsonObject.getString("page"));
                    txtNumberofItem.setText(jsonObject.getString("nbHits") + " Items Found");
                    // If the box was emptied while this reply was in flight, search still matches
                    // because no new firstRequest ran, so the results are wiped here instead.
                    if (et_search.getText().toString().isEmpty()) {
                        adapter.removeAll();
                        txtNumberofItem.setText("");
                    }
                } catch (JSONException je) {
                    CustomDialog errorMassageDialogue = new CustomDialog(getActivity());
                    errorMassageDialogue.setTitle("Connection Error !");
                    errorMassageDialogue.setCancelable(false);
                    errorMassageDialogue.setMessage("Server Down, Please try again later...");
                    errorMassageDialogue.show();
                }

            });
        } catch (Exception e) {
            CustomDialog errorMassageDialogue = new CustomDialog(getActivity());
            errorMassageDialogue.setTitle("Connection Error !");
            errorMassageDialogue.setCancelable(false);
            errorMassageDialogue.setMessage("Server Down, Please try again later...");
            errorMassageDialogue.show();
        }
    }

    /**
     * Fetches the page after pageNo for text and appends its hits to productDetails without
     * clearing it.
     */
    public void secondRequest(String text) {
        if (warnIfOffline()) return;
        try {
            Query query = new Query(text)
                    .setAttributesToRetrieve("img_height", "img_width", "image", "pname", "price", "objectID")
                    .setHitsPerPage(50)
                    .setPage(++pageNo)
                    ;
            Log.d("__DATA__", "TAG QUERY =" + query.getQuery());
            index.searchAsync(query, (jsonObject, e) -> {
                try {
                    if (e != null || jsonObject == null) throw new JSONException("" + e);
                    JSONArray array = jsonObject.getJSONArray("hits");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        boolean instantDelivery = false;
                        if (obj.has("instantdelivery")) {
                            instantDelivery = obj.getBoolean("instantdelivery");
                        }
                        productDetails.add(new ProductPageModel(Integer.parseInt(obj.optString("objectID")),
                                obj.optString("pname"),
                                obj.optString("image"),
                                "",
                                "AED " + obj.optString("price"),
                                "",
                                "",
                                obj.optString("img_height").isEmpty() ? "1" : obj.optString("img_height"), obj.optString("img_width").isEmpty() ? "1" : obj.optString("img_width"), false, "", instantDelivery));
                        list_int.add(list_int.size() + i);
                    }
                    adapter.addAll(productDetails);
                    pageNo = Integer.parseInt(jsonObject.getString("page"));
                } catch (JSONException je) {
                    CustomDialog errorMassageDialogue = new CustomDialog(getActivity());
                    errorMassageDialogue.setTitle("Connection Error !");
                    errorMassageDialogue.setCancelable(false);
                    errorMassageDialogue.setMessage("Server Down, Please try again later...");
                    errorMassageDialogue.show();
                }
            });
        } catch (Exception e) {
            CustomDialog errorMassageDialogue = new CustomDialog(getActivity());
            errorMassageDialogue.setTitle("Connection Error !");
            errorMassageDialogue.setCancelable(false);
            errorMassageDialogue.setMessage("Server Down, Please try again later...");
            errorMassageDialogue.show();
        }
    }


    /**
     * Scroll-paging state used only by the listener in onCreateView. loading starts true, so no
     * page is requested until the first results make the item count grow past 0.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 20;
    RecyclerViewPositionHelper mRecyclerViewHelper;

    private void findViewById(View view) {
        et_search = (EditText) view.findViewById(R.id.et_search);
        txtNumberofItem = (TextView) view.findViewById(R.id.txtNumberofItem);
        ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclersearchView);
    }


    @Override
    public void onClick(View v) {

    }

    public void onButtonPressed(Uri uri) {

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
     * Saves the box text in Prefs so that onCreateView can replay the search on return, then opens
     * the product detail with back_to_search set.
     */
    @Override
    public void actionPerformed(int id, String name) {
        prefs.setAlgolea(et_search.getText().toString());
        Fragment fragment = new ProductDetailFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("backId", 0);
        bundle.putString("name", name);
        bundle.putBoolean("HomeFlag", false);
        bundle.putBoolean("flag", false);
        bundle.putBoolean("back_to_search", true);
        bundle.putInt("flagForView", 1);
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(1100, "", fragment);
    }

    /**
     * Returns true after showing a non-cancelable dialog when there is no connection, and callers
     * then skip their request; the dialog's callback does nothing.
     */
    private boolean warnIfOffline() {
        if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
            CustomDialogFeedback customDialogFeedback = new CustomDialogFeedback(getActivity(), new DialogCallback() {
                @Override
                public void success() {
                }
            });
            customDialogFeedback.setTitle("Connection Error !");
            customDialogFeedback.setCancelable(false);
            customDialogFeedback.setMessage("The internet connection appears to be offline. Please try after some time.");
            customDialogFeedback.show();
            return true;
        }
        return false;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
