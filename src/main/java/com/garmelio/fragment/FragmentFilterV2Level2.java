/*
 * Shows the second level of a filter screen for one filter: price, categories, or anything else,
 * which is handled as occasion. getData posts a request that includes the other filters already
 * held in FilterStorageV2, parses the JSON array reply into groups and children, and binds them to
 * an ExpandableListView through FilterLevelTwoAdapter. Clicking a group that has no children, or
 * clicking a child, flips its selected flag and records it with storage.addCategory. The static
 * fields are written by newInstance and reloaded from the argument bundle in onCreateView, and
 * getData reads them, so they must be loaded before getData runs. The toolbar offers a back button
 * to FragmentFilterV2 and a button that calls setAppliedAll and then opens FragmentProductV2.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.FilterLevelTwoAdapter;
import com.garmelio.classes.FilterStorageV2;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.FilterExpandableChildModel;
import com.garmelio.models.FilterExpandableListGroupModel;
import com.garmelio.models.FilterStorageModal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFilterV2Level2 extends Fragment implements View.OnClickListener {

    /**
     * These statics are shared by every instance. Each instance reloads them from its argument
     * bundle when its view is created.
     */
    static String ARG_NAME = "";
    static int CAT_ID = 0;
    static int CAT_FLAG_BACK = 0;
    static int BACK_TO_HOME_OR_SEARCH = 0;
    static int FLAG_FOR_VIEW = 0;
    /**
     * Page name passed on under AlgoleaSearchFragmentV2.COME_PAGE to both the back screen and the
     * product list.
     */
    static String COME_FROM_PRODUCT_LIST = "";

    /**
     * Created in onCreateView and null until then; getData and all click listeners read it.
     */
    FilterStorageV2 storage;

    public FragmentFilterV2Level2() {
    }

    /**
     * The bundle keys written here must match those read in onCreateView and in the toolbar's
     * product-list listener. COME_FROM is always stored as true.
     */
    public static FragmentFilterV2Level2 newInstance(int categoryId, String name, int getBack, int did, int backtoHomeORSearch, int flags, String comeFrom) {
        FragmentFilterV2Level2 fragment = new FragmentFilterV2Level2();
        Bundle args = new Bundle();
        args.putInt("getBack", getBack);
        args.putInt("backtoHomeORSearch", backtoHomeORSearch);
        args.putInt("id", categoryId);
        args.putInt("flagForView", flags);
        args.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
        args.putString(AlgoleaSearchFragmentV2.COME_PAGE, comeFrom);
        args.putString("name", name);
        fragment.setArguments(args);
        // The statics are set at once, so they hold this fragment's values even before its view
        // exists; onCreateView later overwrites them from the bundle.
        ARG_NAME = name;
        CAT_ID = categoryId;
        CAT_FLAG_BACK = getBack;
        BACK_TO_HOME_OR_SEARCH = backtoHomeORSearch;
        FLAG_FOR_VIEW = flags;
        COME_FROM_PRODUCT_LIST = comeFrom;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v2_level_2, container, false);
        // The values are reloaded from this fragment's own bundle because the statics may hold
        // values from a more recently created instance. A missing key falls back to 0 or "".
        Bundle ownArgs = getArguments();
        if (ownArgs != null) {
            ARG_NAME = ownArgs.getString("name", "");
            CAT_ID = ownArgs.getInt("id", 0);
            CAT_FLAG_BACK = ownArgs.getInt("getBack", 0);
            BACK_TO_HOME_OR_SEARCH = ownArgs.getInt("backtoHomeORSearch", 0);
            FLAG_FOR_VIEW = ownArgs.getInt("flagForView", 0);
            COME_FROM_PRODUCT_LIST = ownArgs.getString(AlgoleaSearchFragmentV2.COME_PAGE, "");
        }
        // This must come before getData, which calls storage.hasCategory.
        storage = new FilterStorageV2(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter_v2_level_2, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(ARG_NAME);
                toolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), FragmentFilterV2.newInstance(CAT_ID, ARG_NAME, CAT_FLAG_BACK, 0, BACK_TO_HOME_OR_SEARCH, FLAG_FOR_VIEW, COME_FROM_PRODUCT_LIST));
                    }
                });
                toolbar.findViewById(R.id.toolbar_clears).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls storage.setAppliedAll before switching to the product list.
                        storage.setAppliedAll();

                        Fragment fragment = new FragmentProductV2();
                        Bundle args = new Bundle();
                        // These values are read from this fragment's arguments, not the statics.
                        // getBack falls back to 2 when the key is absent, and the page name comes
                        // from the static field.
                        args.putInt("getBack", getArguments().getInt("getBack", 2));
                        args.putInt("backtoHomeORSearch", getArguments().getInt("backtoHomeORSearch", 0));
                        args.putInt("id", getArguments().getInt("id", 0));
                        args.putInt("flagForView", getArguments().getInt("flagForView", 0));
                        args.putBoolean(AlgoleaSearchFragmentV2.COME_FROM, true);
                        args.putString(AlgoleaSearchFragmentV2.COME_PAGE, COME_FROM_PRODUCT_LIST);
                        fragment.setArguments(args);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragment);
                    }
                });
            }
        }, true);
        // This must run before getData, because the response callback and the listeners below use
        // expandable_list.
        findViewById(view);
        getData();

        // adapter is read when a click happens, so it is always the one set by the most recent
        // response.
        expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View item, int position, long groupId) {

                // Groups without children are selectable filters themselves
                if (adapter.getChildrenCount(position) == 0) {

                    FilterExpandableListGroupModel group = (FilterExpandableListGroupModel) adapter.getGroup(position);

                    if (group.isSelected()) {
                        group.setSelected(false);
                    } else {
                        group.setSelected(true);
                    }

                    // Every price group has id 0, so price entries pass the group's parent id
                    // string in the slot where other types pass their own id as a string.
                    if (group.getType() == FilterStorageV2.CTYPE_PRICE)
                        storage.addCategory(group.getType(), group.getId(), group.getName(), "" + group.getParent_id(), group.getParamName(), false);
                    else
                        storage.addCategory(group.getType(), group.getId(), group.getName(), "" + group.getId(), group.getParamName(), false);

                    adapter.notifyDataSetChanged();
                }
                // Returning false keeps ExpandableListView's default handling, so groups that have
                // children still expand and collapse.
                return false;
            }
        });

        expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View item, int groupPosition, int position, long groupId) {

                // The child's parameter name is the parent category's "parameter" value, copied to
                // each child during parsing.
                FilterExpandableChildModel group = (FilterExpandableChildModel) adapter.getChild(groupPosition, position);

                if (group.isSelected()) {
                    group.setSelected(false);
                } else {
                    group.setSelected(true);
                }

                // A child is always stored as CTYPE_CAT, with its own id as the string value.
                storage.addCategory(FilterStorageV2.CTYPE_CAT, group.getId(), group.getName(), group.getId() + "", group.getParam_name(), false);

                adapter.notifyDataSetChanged();
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });

        return view;
    }

    private void findViewById(View view) {
        expandable_list = (ExpandableListView) view.findViewById(R.id.expandable_list);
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
        switch (v.getId()) {
        }
    }

    private FilterLevelTwoAdapter adapter;
    private ExpandableListView expandable_list;

    /**
     * Builds the request from the case value, the category id, and every applied filter whose type
     * differs from this screen's own. Filters of the screen's own type are left out, so the reply
     * lists all options of that type. Example: with ARG_NAME "Price", occasions 5 and 9 give
     * occasion_id "5,9". Categories 12 and 14 under param "cat" give "cat" = "12,14", and stored
     * price filters are skipped.
     */
    public void getData() {

        Map<String, String> data = new HashMap<>();
        data.put("action", "filter_landing_page");
        data.put("case", getParamByFilter());
        data.put("cid", CAT_ID + "");

        if (storage.hasCategory()) {

            List<FilterStorageModal> appliedFilter = storage.getCategories();

            String occasion = "";
            String price = "";

            for (int i = 0; i < appliedFilter.size(); i++) {

                FilterStorageModal filter1 = appliedFilter.get(i);

                if (filter1.getType() == FilterStorageV2.CTYPE_OCC) {

                    // Only a name that is exactly "occasion" in lower case excludes occasion
                    // filters. Other names fall to occasion in getParamByFilter but still send
                    // occasion_id.
                    if (!ARG_NAME.toLowerCase().equals("occasion"))
                        occasion = occasion + "," + filter1.getId();

                }

                if (filter1.getType() == FilterStorageV2.CTYPE_CAT) {

                    if (!ARG_NAME.toLowerCase().equals("categories")) {

                        // Ids build up under each filter's own parameter name. The first one gives
                        // ",12", which the leading-comma strip turns into "12"; a later one
                        // appends to give "12,14".
                        String extra = data.get(filter1.getParam());

                        if (extra == null)
                            extra = "";

                        extra += "," + filter1.getId();

                        if (!extra.isEmpty()) {
                            if (extra.startsWith(",")) {
                                extra = extra.substring(1, extra.length());
                            }

                            Log.d("__DATA__", "PARAM : " + filter1.getParam() + "=>" + filter1.getId());

                            data.put(filter1.getParam(), extra);
                        }
                    }
                }

                if (filter1.getType() == FilterStorageV2.CTYPE_PRICE) {

                    if (!ARG_NAME.toLowerCase().equals("price"))
                        price = price + "," + filter1.getValue();

                }

            }

            // The loop adds each value with a leading comma, so only the first character is
            // removed.
            if (!occasion.isEmpty())
                data.put("occasion_id", occasion.startsWith(",") ? occasion.substring(1, occasion.length()) : occasion);

            if (!price.isEmpty()) {

                if (price.startsWith(",")) {
                    Log.d("__DATA__", "PRICE : " + price);
                    price = price.substring(1, price.length());
                }

                data.put("price", price);
            }
        }

        Network network = new Network(getActivity());
        // The reply is handled in the output callback, which reads the statics and storage as they
        // stand at that moment.
        network.execute("https://api.example/appapis/api13/filter_webservices.php", data, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    // The reply must be a top-level JSON array. A bad key, a bad JSON value, or a
                    // non-numeric id jumps to the catch, and the adapter set before is left in
                    // place.
                    JSONArray array = new JSONArray(response);
                    FilterExpandableListGroupModel headerInfo;
                    List<FilterExpandableListGroupModel> groupList = new ArrayList<>();
                    HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> detailInfo = new HashMap<>();

                    List<FilterExpandableChildModel> childList = new ArrayList<>();

                    // The branch uses the same ARG_NAME switch that chose the "case" request
                    // value, so the parsing matches the request.
                    if (getParamByFilterType().equals("__category")) {

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);

                            String parameter = object.getString("parameter");
                            // Ids arrive as strings and are parsed; a non-numeric value throws
                            // NumberFormatException, which the catch below handles.
                            int catId = Integer.parseInt(object.getString("cat_id"));

                            // The group shows as selected when storage already holds a CTYPE_CAT
                            // entry with this id.
                            headerInfo = new FilterExpandableListGroupModel(FilterStorageV2.CTYPE_CAT, catId, object.getString("cat_name"), storage.getPositionByTypeAndId(FilterStorageV2.CTYPE_CAT, catId) != -1, "", "", object.getString("total_products"), parameter, object.getString("url"), true);
                            groupList.add(headerInfo);

                            JSONArray subCatArr = object.getJSONArray("sub_cat_Arr");

                            List<FilterExpandableChildModel> cList = new ArrayList<>();

                            for (int j = 0; j < subCatArr.length(); j++) {

                                JSONObject subCat = subCatArr.getJSONObject(j);

                                int subCatId = Integer.parseInt(subCat.getString("CID"));

                                FilterExpandableChildModel category = new FilterExpandableChildModel(subCatId, subCat.getString("CNAME"), subCat.getString("total_products"), parameter, storage.getPositionByTypeAndId(FilterStorageV2.CTYPE_CAT, subCatId) != -1);
                                cList.add(category);
                                // The put repeats for each child with the same list. A category
                                // whose sub_cat_Arr is empty gets no entry in detailInfo.
                                detailInfo.put(headerInfo, cList);
                            }
                        }
                    } else if (getParamByFilterType().equals("__price")) {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            // Price selection is matched by the label, the name it is stored under,
                            // not by id. Every price group carries id 0.
                            headerInfo = new FilterExpandableListGroupModel(FilterStorageV2.CTYPE_PRICE, 0, object.getString("price_range_label"), storage.hasCategoryByName(object.getString("price_range_label")), "", object.getString("price_range"), object.getString("total_products"));
                            groupList.add(headerInfo);

                            // All price groups, and all occasion groups below, map to one shared
                            // empty list. They therefore have no children, and clicks on them go
                            // through the group listener.
                            detailInfo.put(headerInfo, childList);
                        }

                    } else {
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject object = array.getJSONObject(i);

                            int catId = Integer.parseInt(object.getString("category_id"));

                            // optString returns "" for a missing key, whereas getString throws;
                            // only category_id and category_name are required here.
                            headerInfo = new FilterExpandableListGroupModel(FilterStorageV2.CTYPE_OCC, catId, object.getString("category_name"), storage.getPositionByTypeAndId(FilterStorageV2.CTYPE_OCC, catId) != -1, "", object.optString("parent_category_id"), object.optString("total_products"));
                            groupList.add(headerInfo);

                            detailInfo.put(headerInfo, childList);
                        }
                    }

                    // A new adapter is built for each response and replaces the previous one on
                    // the list.
                    adapter = new FilterLevelTwoAdapter(getActivity(), groupList, detailInfo);

                    expandable_list.setAdapter(adapter);

                } catch (Exception e) {
                    // The error is only printed; the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * These are the values returned by getParamByFilterType and compared in the response handler.
     */
    public static final String TYPE_OCCASION = "__occasion";
    public static final String TYPE_CATEGORY = "__category";
    public static final String TYPE_PRICE = "__price";

    /**
     * Maps ARG_NAME, matched without regard to case in the root locale, to the "case" request
     * value. For example, "Categories" gives "category". Any other name, including "", gives
     * "occasion".
     */
    public String getParamByFilter() {
        switch (ARG_NAME.toUpperCase(Locale.ROOT)) {
            case "PRICE":
                return "price_slide";
            case "CATEGORIES":
                return "category";
            default:
                return "occasion";
        }
    }

    /**
     * This must stay in step with getParamByFilter so that the request and the parsing branch
     * agree. For example, "price" gives TYPE_PRICE.
     */
    public String getParamByFilterType() {
        switch (ARG_NAME.toUpperCase(Locale.ROOT)) {
            case "PRICE":
                return TYPE_PRICE;
            case "CATEGORIES":
                return TYPE_CATEGORY;
            default:
                return TYPE_OCCASION;
        }
    }

}
