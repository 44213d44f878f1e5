/*
 * Shows a second-level filter screen as an expandable checklist whose groups and children depend
 * on the integer categoryType argument, pre-marks entries found in the strings saved in
 * FilterStorage, and writes a new selection back when the toolbar Done item is tapped.
 * onCreateView does all the setup in order: it reads the arguments, installs a back/title/done
 * toolbar through MainActivity, and fills the adapter. Most types use hardcoded lists; type 2
 * fills it from a Network search call. It then attaches click listeners that flip the selected
 * flags on the adapter's models. The adapter field is the shared state: the listeners change its
 * models, and the Done handler later walks them to build comma-prefixed id and name strings for
 * the storage setters that match the type. Back and Done both return to a new FragmentFilter
 * carrying the same id argument, and only Done saves anything.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.FilterLevelTwoAdapter;
import com.garmelio.classes.FilterStorage;
import com.garmelio.classes.Network;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.models.FilterExpandableChildModel;
import com.garmelio.models.FilterExpandableListGroupModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no selection of its own outside the adapter's models. The arguments toolbar_title,
 * categoryType and id must be set on the instance before its view is created, because onCreateView
 * reads all three through getArguments().
 */
public class FragmentFilterLevelTwo extends Fragment {

    /**
     * Persistent filter store. Its getters seed the initial selected flags, and its setters
     * receive the Done handler's comma-prefixed strings. It is assigned in onCreateView, so it is
     * null before the view exists.
     */
    FilterStorage storage;
    /**
     * Argument key for the toolbar title. Callers put a string under it, and onCreateView copies
     * it into TOOL_TITLE, using an empty title when the key is absent.
     */
    public static final String TOOLBAR_TITLE = "toolbar_title";
    /**
     * Title text for the toolbar. It is filled from the arguments before changeToolbar is called,
     * so the toolbar listener sees the argument value rather than this initial empty string.
     */
    String TOOL_TITLE = "";
    /**
     * Bound by findViewById from the inflated layout; a view id absent from
     * fragment_filter_level_two would leave the matching field null.
     */
    Button btn_filter, btn_sort;
    RecyclerView recycler_filters, recycler_short;
    /**
     * The list that every category branch fills. The adapter and both the group and child click
     * listeners are attached to it inside onCreateView.
     */
    ExpandableListView fflt_expandable_list;
    /**
     * Null until a category branch builds it; for type 2 that happens only after the network
     * response parses. The Done handler reads this field at tap time, so it sees an adapter
     * assigned later by the network callback, and it returns early while the field is still null.
     */
    FilterLevelTwoAdapter adapter;

    /**
     * The framework re-creates fragments through this no-argument constructor, for instance after
     * a configuration change. Only the arguments Bundle survives that, so all setup must come from
     * getArguments() rather than from constructor parameters.
     */
    public FragmentFilterLevelTwo() {
        // Required empty public constructor
    }

    /**
     * Returns a bare instance with no arguments Bundle. The caller must still call setArguments
     * with toolbar_title, categoryType and id before the fragment is shown, since onCreateView
     * reads all three.
     */
    public static FragmentFilterLevelTwo newInstance() {
        FragmentFilterLevelTwo fragment = new FragmentFilterLevelTwo();
        return fragment;
    }

    /**
     * Nothing is restored here. The selection is rebuilt in onCreateView from FilterStorage each
     * time the view is created, and any unsaved taps are lost with the old view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the whole setup in order: inflate, bind views, read arguments, install the toolbar with
     * its Back and Done handlers, build the adapter for categoryType, then attach the group and
     * child click listeners. type is declared final because the Done handler, an anonymous class,
     * captures it and branches on it when tapped.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here as well would add the view twice.
        View view = inflater.inflate(R.layout.fragment_filter_level_two, container, false);
        storage = new FilterStorage(getActivity());
        // The two-argument getString returns the empty default when the key is absent, so the
        // toolbar's setText always receives a string.
        TOOL_TITLE = getArguments().getString(TOOLBAR_TITLE, "");
        // Must run before any category branch, since each branch calls setAdapter on
        // fflt_expandable_list, which this call assigns.
        findViewById(view);
        // type 1 = flowers, 2 = occasions, 3 = price, 4 = cakes, 5 = category, 6 = perfumery, 7 = fragrance notes
        final int type = getArguments().getInt("categoryType", -1);
        // The Done handler and the type 2, 4 and 5 branches read through the instance assigned
        // here. The type 1, 3, 6 and 7 branches each create a separate local FilterStorage to read
        // their saved string.
        storage = new FilterStorage(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_back_title_done, false, new ToolbarActionListener() {
            // Receives the toolbar built from toolbar_back_title_done and wires its back area,
            // title and Done text. The handlers inside read adapter and getArguments() when
            // tapped, not when they are wired.
            @Override
            public void actionPerformed(Toolbar view) {
                LinearLayout toolbar_ll_back = (LinearLayout) view.findViewById(R.id.toolbar_ll_back);
                final TextView toolbar_tv_title = (TextView) view.findViewById(R.id.toolbar_tv_title);
                TextView toolbar_tv_done = (TextView) view.findViewById(R.id.toolbar_tv_done);

                // Back returns to the filter screen without saving. Selections made here live only
                // in the adapter's models and are dropped along with this fragment.
                toolbar_ll_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new FragmentFilter instance is handed to MainActivity.backTO. It
                        // carries the same id argument this fragment received, 0 when absent, with
                        // filtering set to true.
                        Fragment fr = new FragmentFilter();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("id", getArguments().getInt("id", 0));
                        bundle1.putBoolean("filtering", true);
                        fr.setArguments(bundle1);
                        ((MainActivity) getActivity()).backTO(getActivity(), fr);
                    }
                });

                // Done turns the current selection into strings, hands them to the storage setters
                // for this category type, and then navigates the same way Back does.
                toolbar_tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 fills adapter only after its network response parses, and an
                        // unknown or absent type never fills it. In both cases a tap does nothing,
                        // not even navigation.
                        if (adapter == null) return;
                        // The group count is read once. The loops below walk groups 0 to count-1
                        // in list order, so the saved strings follow display order, not the order
                        // in which the user tapped.
                        int count = adapter.getGroupCount();
                        // Every accumulator starts empty, and each appended entry is prefixed with
                        // a comma. A non-empty result therefore always begins with a comma, and a
                        // category with nothing selected passes an empty string to storage.
                        String id = "";
                        String name = "";
                        String SUBiD = "";
                        String Level0Subid = "";
                        String Level0SubName = "";
                        // Branches by category type. Each branch collects the selected groups, and
                        // types 4 and 5 also collect the selected children inside those groups.
                        if (type == 1) {
                            for (int i = 0; i < count; i++) {
                                // getGroup returns Object, so this cast relies on every group
                                // being a FilterExpandableListGroupModel. That holds because each
                                // category branch builds its group list from that type alone.
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    // Example: with Roses and Lilies selected, id becomes
                                    // ",310,311" and name becomes ",Roses,Lilies". The type 1
                                    // branch later tests this saved id string with contains.
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                }
                            }
                            // Flower ids and names are saved through addFlower and addFlowerNames.
                            // The type 1 branch reads getFlower to compute each group's initial
                            // flag.
                            storage.addFlower(id);
                            storage.addFlowerNames(name);

                        } else if (type == 3) {
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    // Price groups are saved through getPrice instead of getId.
                                    // Example: with the first two default ranges selected, id
                                    // becomes ",0-159,160-259". These are the same range texts the
                                    // type 3 branch tests with contains.
                                    id += "," + occasion.getPrice();
                                    name += "," + occasion.getName();
                                }
                            }
                            storage.addPrice(id);
                            storage.addPriceNames(name);
                        } else if (type == 2) {
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                }
                            }
                            // Occasions, which type 2 loads from the server, are saved through
                            // setOCCID and setOCNAME. The type 2 branch reads getOCID back and
                            // wraps each cid in commas before matching.
                            storage.setOCCID(id);
                            storage.setOCNAME(name);
                        } else if (type == 4) {

                            // SUBiD collects the children count of each selected group
                            int count1 = 0;
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                    // count1 is set to each selected group's child count in turn,
                                    // so unselected groups add nothing to SUBiD.
                                    count1 = adapter.getChildrenCount(i);
                                    // Example: with Cupcakes & Cakes (six children) and Cookies &
                                    // Brownies (two children) selected, SUBiD becomes ",6,2", one
                                    // number per selected group in list order.
                                    SUBiD += "," + count1;
                                    // Children of an unselected group are skipped even if their
                                    // own flag is set. A tap on a group that has children never
                                    // toggles it directly; its flag is set by the child click
                                    // listener instead.
                                    for (int j = 0; j < count1; j++) {
                                        // getChild returns Object; each branch puts only
                                        // FilterExpandableChildModel objects into its child lists,
                                        // so the cast matches.
                                        FilterExpandableChildModel occasion1 = (FilterExpandableChildModel) adapter.getChild(i, j);
                                        if (occasion1.isSelected()) {
                                            // Children are saved by getBackId. The type 4 branch
                                            // marks a child by testing the saved super-id string
                                            // for the text given to that child's constructor, such
                                            // as "50592-50649". The two must match for a saved
                                            // child to come back selected.
                                            Level0Subid += "," + occasion1.getBackId();
                                            Level0SubName += "," + occasion1.getName();
                                        }
                                    }
                                }

                            }
                            // Five cake strings are saved: group ids, group names, per-group child
                            // counts, and the chosen children's ids and names.
                            storage.setCakeId(id);
                            storage.setCakeName(name);
                            storage.setCakeSuperPosForSub(SUBiD);
                            storage.setCakeSuperId(Level0Subid);
                            storage.setCakeNameSuper(Level0SubName);
                        } else if (type == 5) {
                            // Same scan as type 4, except that no per-group child count is
                            // collected.
                            int count1 = 0;
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                    count1 = adapter.getChildrenCount(i);
                                    for (int j = 0; j < count1; j++) {
                                        FilterExpandableChildModel occasion1 = (FilterExpandableChildModel) adapter.getChild(i, j);
                                        if (occasion1.isSelected()) {
                                            Level0Subid += "," + occasion1.getBackId();
                                            Level0SubName += "," + occasion1.getName();
                                        }
                                    }
                                }

                            }
                            // Category strings go to setCatId, setCatNames, setCatSubId and
                            // setCatSubNames. The type 5 branch reads getCatId and getCatSubIds
                            // for the initial flags.
                            storage.setCatId(id);
                            storage.setCatNames(name);
                            storage.setCatSubId(Level0Subid);
                            storage.setCatSubNames(Level0SubName);
                        } else if (type == 7) {
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                }
                            }
                            // Fragrance notes use setOCCID and setOCNAME, the same setters type 2
                            // uses for occasions, and the type 7 branch reads getOCID. Saving
                            // either type replaces the stored selection of the other.
                            storage.setOCCID(id);
                            storage.setOCNAME(name);
                        } else if (type == 6) {
                            for (int i = 0; i < count; i++) {
                                FilterExpandableListGroupModel occasion = (FilterExpandableListGroupModel) adapter.getGroup(i);
                                if (occasion.isSelected()) {
                                    id += "," + occasion.getId();
                                    name += "," + occasion.getName();
                                }
                            }
                            // Perfumery ids and names go to setDp and setDpNAME; the type 6 branch
                            // reads getDp to seed its flags.
                            storage.setDp(id);
                            storage.setDpNAME(name);
                        }

                        // Storage is written before navigation starts, so everything saved above
                        // is in place when the new FragmentFilter is created. Its Bundle is built
                        // the same way as in the Back handler.
                        Fragment fr = new FragmentFilter();
                        Bundle bundle1 = new Bundle();
                        bundle1.putInt("id", getArguments().getInt("id", 0));
                        bundle1.putBoolean("filtering", true);
                        fr.setArguments(bundle1);
                        ((MainActivity) getActivity()).backTO(getActivity(), fr);
                    }
                });
                // The title is set after both click handlers are attached, using the argument
                // value copied earlier into TOOL_TITLE.
                toolbar_tv_title.setText(TOOL_TITLE);
            }
        });
        // Type 1 is a fixed flower list. Every group maps to the same empty child list a, so none
        // of them has children and each is toggled by tapping the group row.
        if (type == 1) {
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            // DATA is the previously saved flower string, such as ",310,93". Each group below
            // passes DATA.contains(id) as its last constructor argument.
            String DATA = new FilterStorage(getActivity()).getFlower();
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(310, "Roses", DATA.contains("310"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(50558, "Hand-Bouquets", DATA.contains("50558"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(311, "Lilies", DATA.contains("311"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(312, "Daisies", DATA.contains("312"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(313, "Tulips", DATA.contains("313"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(333, "Luxury Collections", DATA.contains("333"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(314, "Carnations", DATA.contains("314"));
            listOfGroups.add(model);
            pairs.put(model, a);

            // As with the other flowers, the test for id 93 is a plain substring check on DATA,
            // not the comma-delimited match that type 2 uses.
            model = new FilterExpandableListGroupModel(93, "Plants", DATA.contains("93"));
            listOfGroups.add(model);
            pairs.put(model, a);

            // The group list gives both the display order and the order the Done handler walks.
            // The map supplies each group's children to the adapter.
            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == 3) {
            // Type 3 lists price ranges. Here the group model takes a range text such as "0-499"
            // as its first argument, and the Done handler saves it through getPrice.
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            // DATA is the previously saved price string, for example ",0-159,500-759".
            String DATA = new FilterStorage(getActivity()).getPrice();
            FilterExpandableListGroupModel model;
            // The id argument picks one of three range sets. 50690 gives six ranges and 51283
            // gives three. Any other id, including the default 0 when the argument is absent,
            // gives four.
            if (getArguments().getInt("id", 0) == 50690) {

                model = new FilterExpandableListGroupModel("0-499", "AED 0 - AED 499", DATA.contains("0-499"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("500-999", "AED 500 - AED 999", DATA.contains("500-999"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("1000-1499", "AED 1000 - AED 1499", DATA.contains("1000-1499"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("1500-1999", "AED 1500 - AED 1999", DATA.contains("1500-1999"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("2000-2499", "AED 2000 - AED 2499", DATA.contains("2000-2499"));
                listOfGroups.add(model);
                pairs.put(model, a);

                // The top range is stored as "2500-9000" although its label reads AED 2500+. The
                // stored text, not the label, is what gets matched and saved.
                model = new FilterExpandableListGroupModel("2500-9000", "AED 2500+", DATA.contains("2500-9000"));
                listOfGroups.add(model);
                pairs.put(model, a);


            } else if (getArguments().getInt("id", 0) == 51283) {
                // All price sets share one saved string. A "160-259" saved from the default set
                // therefore also marks this row, because both sets use identical text.
                model = new FilterExpandableListGroupModel("160-259", "AED 160 - AED 259", DATA.contains("160-259"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("260-499", "AED 260 - AED 499", DATA.contains("260-499"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("500-799", "AED 500 - AED 799", DATA.contains("500-799"));
                listOfGroups.add(model);
                pairs.put(model, a);

            } else {
                // Fallback set for every id other than 50690 and 51283.
                model = new FilterExpandableListGroupModel("0-159", "AED 0 - AED 159", DATA.contains("0-159"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("160-259", "AED 160 - AED 259", DATA.contains("160-259"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("260-499", "AED 260 - AED 499", DATA.contains("260-499"));
                listOfGroups.add(model);
                pairs.put(model, a);

                model = new FilterExpandableListGroupModel("500-759", "AED 500 - AED 759", DATA.contains("500-759"));
                listOfGroups.add(model);
                pairs.put(model, a);

            }

            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == 2) {
            // Unlike the hardcoded lists, occasions come from the server. Here the stored-string
            // test wraps cid in commas, which matches the comma-prefixed format written on Done.
            String oc_data = storage.getOCID();
            // These collections are final because the network callback, an anonymous class, fills
            // them after onCreateView has already returned.
            final List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<>();
            final HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            final List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();

            // The request parameters are the search action constant from Network and the id
            // argument as decimal text under cid ("0" when the argument is absent).
            HashMap<String, String> params = new HashMap<>();
            params.put("action", Network.M_SEARCHLIST);
            params.put("cid", getArguments().getInt("id", 0) + "");


            // execute returns before the response is handled. Until output runs, the list has no
            // adapter, so taps on Done do nothing.
            new Network(getActivity()).execute(params, new VResponse() {
                @Override
                public void output(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // result is read as text and parsed with Boolean.parseBoolean, so only
                        // "true" in any letter case counts as success. A false result skips the
                        // loop but still reaches the adapter below, which then shows an empty
                        // list.
                        boolean result = Boolean.parseBoolean(object.getString("result"));
                        if (result) {
                            // occasionList must be a JSON array of objects that each carry cid and
                            // cname. getJSONArray throws when the array is absent, which sends
                            // control to the catch.
                            JSONArray occasionList = object.getJSONArray("occasionList");
                            // Example: with a saved string ",12,345", the test string becomes
                            // ",12,345,". An occasion with cid 345 matches ",345," and its last
                            // constructor argument is true, while cid 34 fails to match ",34,".
                            for (int i = 0; i < occasionList.length(); i++) {
                                JSONObject occasion = occasionList.getJSONObject(i);
                                // cid must be numeric text. A non-numeric or missing value throws,
                                // and the catch leaves the list without an adapter.
                                FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(Integer.parseInt(occasion.getString("cid")), occasion.getString("cname").trim(), (oc_data + ",").contains("," + occasion.getString("cid") + ","));
                                // Every occasion maps to the same empty list a, so each one is a
                                // childless group toggled by tapping it.
                                listOfGroups.add(model);
                                pairs.put(model, a);
                            }

                        }
                    } catch (Exception e) {
                        // Any parse failure, even one partway through the array, returns before an
                        // adapter is built, so groups already added are never shown.
                        e.printStackTrace();
                        return;
                    }
                    // The adapter is built after the try/catch only when parsing succeeds. For
                    // this type, adapter stays unassigned until a valid response arrives, and
                    // Done writes nothing while it is unassigned.
                    adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
                    // Replaces any previous adapter on the list. From here on, the Done handler
                    // and both click listeners work on these models.
                    fflt_expandable_list.setAdapter(adapter);
                }
            });
        } else if (type == 4) {
            // Type 4 lists cake groups, some with children. idTO holds the saved group ids and
            // idTOSuper the saved child ids. Group constructors test the first string and child
            // constructors the second.
            String idTO = storage.getCakeId();
            String idTOSuper = storage.getCakeSuperId();
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            // hash map of childs
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            // grouop items
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(50592, "Cupcakes & Cakes", idTO.contains("50592"));
            listOfGroups.add(model);
            // grouop items children
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            // Child ids join the parent group id and a second number. With a saved super string
            // ",50592-50649", the contains test passes true for All Cakes.
            a.add(new FilterExpandableChildModel("50592-50649", "All Cakes", idTOSuper.contains("50592-50649")));
            a.add(new FilterExpandableChildModel("50592-50650", "All Cupcakes", idTOSuper.contains("50592-50650")));
            a.add(new FilterExpandableChildModel("50592-50645", "Deluxe Cakes", idTOSuper.contains("50592-50645")));
            a.add(new FilterExpandableChildModel("50592-50646", "Cheesecakes", idTOSuper.contains("50592-50646")));
            a.add(new FilterExpandableChildModel("50592-50647", "Mirror Glaze Cakes", idTOSuper.contains("50592-50647")));
            a.add(new FilterExpandableChildModel("50592-50648", "Luxury Cakes", idTOSuper.contains("50592-50648")));


            // add one group items with children in hash map
            pairs.put(model, a);
            // grouop items
            model = new FilterExpandableListGroupModel(50690, "Customized Cakes", idTO.contains("50690"));
            // Customized Cakes gets its own empty list, so it is childless and toggles on a group
            // tap. Groups that have children change only through their children.
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            // add one group items with children in hash map
            pairs.put(model, a);


            // Cookies & Brownies is tested by idTO containing "50629"; its two children are tested
            // separately against idTOSuper.
            model = new FilterExpandableListGroupModel(50629, "Cookies & Brownies", idTO.contains("50629"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            a.add(new FilterExpandableChildModel("50629-50620", "Cookies", idTOSuper.contains("50629-50620")));
            a.add(new FilterExpandableChildModel("50629-50621", "Brownies", idTOSuper.contains("50629-50621")));

            // add one group items with children in hash map
            pairs.put(model, a);

            // grouop items
            model = new FilterExpandableListGroupModel(50633, "Chocolate Covered Strawberries", idTO.contains("50633"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            // add one group items with children in hash map
            pairs.put(model, a);

            // grouop items
            model = new FilterExpandableListGroupModel(50669, "Boxes of Chocolate Covered Fruit", idTO.contains("50669"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();


            // "50669-50633" carries 50633, the id of the Chocolate Covered Strawberries group, as
            // its second number. That group is tested against idTO and this child against
            // idTOSuper, so saving one does not mark the other.
            a.add(new FilterExpandableChildModel("50669-50679", "Apples & Pineapples", idTOSuper.contains("50669-50679")));
            a.add(new FilterExpandableChildModel("50669-50633", "Strawberries", idTOSuper.contains("50669-50633")));
            a.add(new FilterExpandableChildModel("50669-50669", "All", idTOSuper.contains("50669-50669")));

            // add one group items with children in hash map
            pairs.put(model, a);
            // grouop items
            model = new FilterExpandableListGroupModel(50677, "Gourmet Nuts & Snacks", idTO.contains("50677"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            // add one group items with children in hash map
            pairs.put(model, a);

            // grouop items
            model = new FilterExpandableListGroupModel(50593, "Chocolates", idTO.contains("50593"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            // add one group items with children in hash map
            pairs.put(model, a);

            // Seven cake groups are handed over in list order; those with an empty list act as
            // plain toggles.
            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == 5) {
            // Type 5 lists category groups with long child lists. Group flags come from getCatId
            // and child flags from getCatSubIds, each through contains.
            String idTO = storage.getCatId();
            String idTOSuper = storage.getCatSubIds();
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            // hash map of childs
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            // grouop items
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(50698, "Men", idTO.contains("50698"));
            listOfGroups.add(model);
            // grouop items children
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            // Every child id here starts with "50698-", the Men group id. That prefix keeps each
            // child's text distinct from children with the same label in other groups.
            a.add(new FilterExpandableChildModel("50698-50882", "Avengers Cakes", idTOSuper.contains("50698-50882")));
            a.add(new FilterExpandableChildModel("50698-51102", "Barcelona Cakes", idTOSuper.contains("50698-51102")));
            a.add(new FilterExpandableChildModel("50698-51060", "Basketball Cakes", idTOSuper.contains("50698-51060")));
            a.add(new FilterExpandableChildModel("50698-50828", "Batman Cakes", idTOSuper.contains("50698-50828")));
            a.add(new FilterExpandableChildModel("50698-50968", "Birthday Cakes", idTOSuper.contains("50698-50968")));
            a.add(new FilterExpandableChildModel("50698-51065", "Camera Cakes", idTOSuper.contains("50698-51065")));
            a.add(new FilterExpandableChildModel("50698-50818", "Car Cakes", idTOSuper.contains("50698-50818")));
            a.add(new FilterExpandableChildModel("50698-51155", "Chess Cakes", idTOSuper.contains("50698-51155")));
            a.add(new FilterExpandableChildModel("50698-51084", "Disco Cakes", idTOSuper.contains("50698-51084")));
            a.add(new FilterExpandableChildModel("50698-50839", "Engagement Cakes", idTOSuper.contains("50698-50839")));
            a.add(new FilterExpandableChildModel("50698-50916", "Farewell Cakes", idTOSuper.contains("50698-50916")));
            a.add(new FilterExpandableChildModel("50698-51148", "Ferrari Cakes", idTOSuper.contains("50698-51148")));
            a.add(new FilterExpandableChildModel("50698-50865", "Football Cakes", idTOSuper.contains("50698-50865")));
            a.add(new FilterExpandableChildModel("50698-51070", "Gamer Cakes", idTOSuper.contains("50698-51070")));
            a.add(new FilterExpandableChildModel("50698-51052", "Golf Cakes", idTOSuper.contains("50698-51052")));
            a.add(new FilterExpandableChildModel("50698-50791", "Graduation Cakes", idTOSuper.contains("50698-50791")));
            a.add(new FilterExpandableChildModel("50698-50894", "Harry Potter Cakes", idTOSuper.contains("50698-50894")));
            a.add(new FilterExpandableChildModel("50698-50874", "Heart Shaped Cakes", idTOSuper.contains("50698-50874")));
            a.add(new FilterExpandableChildModel("50698-50868", "Hulk Cakes", idTOSuper.contains("50698-50868")));
            a.add(new FilterExpandableChildModel("50698-51044", "Instrument Cakes", idTOSuper.contains("50698-51044")));
            a.add(new FilterExpandableChildModel("50698-51114", "Iphone Cakes", idTOSuper.contains("50698-51114")));
            a.add(new FilterExpandableChildModel("50698-50853", "Iron Man Cakes", idTOSuper.contains("50698-50853")));
            a.add(new FilterExpandableChildModel("50698-51119", "Love Cakes", idTOSuper.contains("50698-51119")));
            a.add(new FilterExpandableChildModel("50698-50986", "Number Cakes", idTOSuper.contains("50698-50986")));
            a.add(new FilterExpandableChildModel("50698-51079", "Piano Cakes", idTOSuper.contains("50698-51079")));
            a.add(new FilterExpandableChildModel("50698-51092", "Real Madrid Cakes", idTOSuper.contains("50698-51092")));
            a.add(new FilterExpandableChildModel("50698-50847", "Spiderman Cakes", idTOSuper.contains("50698-50847")));
            a.add(new FilterExpandableChildModel("50698-50798", "Star Wars Cakes", idTOSuper.contains("50698-50798")));
            a.add(new FilterExpandableChildModel("50698-51132", "Starbucks Cakes", idTOSuper.contains("50698-51132")));
            a.add(new FilterExpandableChildModel("50698-50904", "Superhero Cakes", idTOSuper.contains("50698-50904")));
            a.add(new FilterExpandableChildModel("50698-50859", "Superman Cakes", idTOSuper.contains("50698-50859")));
            a.add(new FilterExpandableChildModel("50698-51096", "Truck Cakes", idTOSuper.contains("50698-51096")));
            a.add(new FilterExpandableChildModel("50698-50777", "Wedding Cakes", idTOSuper.contains("50698-50777")));
            a.add(new FilterExpandableChildModel("50698-50770", "Wine Bottle Cakes", idTOSuper.contains("50698-50770")));

            // add one group items with children in hash map
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(50697, "Women", idTO.contains("50697"));
            // Each group gets a new list a before its children are added. Adding to the previous
            // list instead would give this group the prior group's children as well, since the map
            // holds list references.
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();
            a.add(new FilterExpandableChildModel("50697-50787", "Barbie Cakes", idTOSuper.contains("50697-50787")));
            a.add(new FilterExpandableChildModel("50697-50972", "Birthday Cakes", idTOSuper.contains("50697-50972")));
            a.add(new FilterExpandableChildModel("50697-51049", "Bow Cakes", idTOSuper.contains("50697-51049")));
            a.add(new FilterExpandableChildModel("50697-50888", "Bridal Shower Cakes", idTOSuper.contains("50697-50888")));
            a.add(new FilterExpandableChildModel("50697-50910", "Butterfly Cakes", idTOSuper.contains("50697-50910")));
            a.add(new FilterExpandableChildModel("50697-51066", "Camera Cakes", idTOSuper.contains("50697-51066")));
            a.add(new FilterExpandableChildModel("50697-51110", "Castle Cakes", idTOSuper.contains("50697-51110")));
            a.add(new FilterExpandableChildModel("50697-50921", "Cat Cakes", idTOSuper.contains("50697-50921")));
            a.add(new FilterExpandableChildModel("50697-51025", "Chanel Cakes", idTOSuper.contains("50697-51025")));
            a.add(new FilterExpandableChildModel("50697-50981", "Christmas Cakes", idTOSuper.contains("50697-50981")));
            a.add(new FilterExpandableChildModel("50697-51099", "Crown Cakes", idTOSuper.contains("50697-51099")));
            a.add(new FilterExpandableChildModel("50697-51140", "Designer Cakes", idTOSuper.contains("50697-51140")));
            a.add(new FilterExpandableChildModel("50697-50834", "Dinosaur Cakes", idTOSuper.contains("50697-50834")));
            a.add(new FilterExpandableChildModel("50697-51085", "Disco Cakes", idTOSuper.contains("50697-51085")));
            a.add(new FilterExpandableChildModel("50697-50840", "Engagement Cakes", idTOSuper.contains("50697-50840")));
            a.add(new FilterExpandableChildModel("50697-50914", "Fairy Cakes", idTOSuper.contains("50697-50914")));
            a.add(new FilterExpandableChildModel("50697-50917", "Farewell Cakes", idTOSuper.contains("50697-50917")));
            a.add(new FilterExpandableChildModel("50697-51149", "Ferrari Cakes", idTOSuper.contains("50697-51149")));
            a.add(new FilterExpandableChildModel("50697-50792", "Graduation Cakes", idTOSuper.contains("50697-50792")));
            a.add(new FilterExpandableChildModel("50697-50895", "Harry Potter Cakes", idTOSuper.contains("50697-50895")));
            a.add(new FilterExpandableChildModel("50697-50875", "Heart Shaped Cakes", idTOSuper.contains("50697-50875")));
            a.add(new FilterExpandableChildModel("50697-50784", "Hello Kitty Cakes", idTOSuper.contains("50697-50784")));
            a.add(new FilterExpandableChildModel("50697-51045", "Instrument Cakes", idTOSuper.contains("50697-51045")));
            a.add(new FilterExpandableChildModel("50697-51115", "Iphone Cakes", idTOSuper.contains("50697-51115")));
            a.add(new FilterExpandableChildModel("50697-51120", "Love Cakes", idTOSuper.contains("50697-51120")));
            a.add(new FilterExpandableChildModel("50697-50813", "Makeup Cakes", idTOSuper.contains("50697-50813")));
            a.add(new FilterExpandableChildModel("50697-50987", "Number Cakes", idTOSuper.contains("50697-50987")));
            a.add(new FilterExpandableChildModel("50697-51123", "Panda Cakes", idTOSuper.contains("50697-51123")));
            a.add(new FilterExpandableChildModel("50697-51080", "Piano Cakes", idTOSuper.contains("50697-51080")));
            a.add(new FilterExpandableChildModel("50697-51128", "Pink Cakes", idTOSuper.contains("50697-51128")));
            a.add(new FilterExpandableChildModel("50697-50805", "Rose Cakes", idTOSuper.contains("50697-50805")));
            a.add(new FilterExpandableChildModel("50697-50901", "Shoe Cakes", idTOSuper.contains("50697-50901")));
            a.add(new FilterExpandableChildModel("50697-50799", "Star Wars Cakes", idTOSuper.contains("50697-50799")));
            a.add(new FilterExpandableChildModel("50697-51133", "Starbucks Cakes", idTOSuper.contains("50697-51133")));
            a.add(new FilterExpandableChildModel("50697-51152", "Strawberry Cakes", idTOSuper.contains("50697-51152")));
            a.add(new FilterExpandableChildModel("50697-50778", "Wedding Cakes", idTOSuper.contains("50697-50778")));
            a.add(new FilterExpandableChildModel("50697-50771", "Wine Bottle Cakes", idTOSuper.contains("50697-50771")));

            // add one group items with children in hash map
            pairs.put(model, a);

            // Girl children follow the same "groupId-childId" pattern with the 50699 prefix.
            model = new FilterExpandableListGroupModel(50699, "Girl", idTO.contains("50699"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();
            a.add(new FilterExpandableChildModel("50699-51002", "Angry Birds Cakes", idTOSuper.contains("50699-51002")));
            a.add(new FilterExpandableChildModel("50699-50815", "Ariel Little Mermaid", idTOSuper.contains("50699-50815")));
            a.add(new FilterExpandableChildModel("50699-50883", "Avengers Cakes", idTOSuper.contains("50699-50883")));
            a.add(new FilterExpandableChildModel("50699-50788", "Barbie Cakes", idTOSuper.contains("50699-50788")));
            a.add(new FilterExpandableChildModel("50699-51061", "Basketball Cakes", idTOSuper.contains("50699-51061")));
            a.add(new FilterExpandableChildModel("50699-50971", "Birthday Cakes", idTOSuper.contains("50699-50971")));
            a.add(new FilterExpandableChildModel("50699-51050", "Bow Cakes", idTOSuper.contains("50699-51050")));
            a.add(new FilterExpandableChildModel("50699-50911", "Butterfly Cakes", idTOSuper.contains("50699-50911")));
            a.add(new FilterExpandableChildModel("50699-51023", "Cakes For Girls", idTOSuper.contains("50699-51023")));
            a.add(new FilterExpandableChildModel("50699-51067", "Camera Cakes", idTOSuper.contains("50699-51067")));
            a.add(new FilterExpandableChildModel("50699-51106", "Candy Cakes", idTOSuper.contains("50699-51106")));
            a.add(new FilterExpandableChildModel("50699-51111", "Castle Cakes", idTOSuper.contains("50699-51111")));
            a.add(new FilterExpandableChildModel("50699-50922", "Cat Cakes", idTOSuper.contains("50699-50922")));
            a.add(new FilterExpandableChildModel("50699-51026", "Chanel Cakes", idTOSuper.contains("50699-51026")));
            a.add(new FilterExpandableChildModel("50699-51156", "Chess Cakes", idTOSuper.contains("50699-51156")));
            a.add(new FilterExpandableChildModel("50699-50890", "Christening Cakes", idTOSuper.contains("50699-50890")));
            a.add(new FilterExpandableChildModel("50699-50982", "Christmas Cakes", idTOSuper.contains("50699-50982")));
            a.add(new FilterExpandableChildModel("50699-51009", "Cinderella Cakes", idTOSuper.contains("50699-51009")));
            a.add(new FilterExpandableChildModel("50699-51033", "Circus Cakes", idTOSuper.contains("50699-51033")));
            a.add(new FilterExpandableChildModel("50699-51100", "Crown Cakes", idTOSuper.contains("50699-51100")));
            a.add(new FilterExpandableChildModel("50699-51141", "Designer Cakes", idTOSuper.contains("50699-51141")));
            a.add(new FilterExpandableChildModel("50699-50835", "Dinosaur Cakes", idTOSuper.contains("50699-50835")));
            a.add(new FilterExpandableChildModel("50699-50822", "Dora Explorer Cakes", idTOSuper.contains("50699-50822")));
            a.add(new FilterExpandableChildModel("50699-51143", "Elmo Cakes", idTOSuper.contains("50699-51143")));
            a.add(new FilterExpandableChildModel("50699-50915", "Fairy Cakes", idTOSuper.contains("50699-50915")));
            a.add(new FilterExpandableChildModel("50699-50878", "FireEngine Truck Cakes", idTOSuper.contains("50699-50878")));
            a.add(new FilterExpandableChildModel("50699-50774", "Frozen Cakes", idTOSuper.contains("50699-50774")));
            a.add(new FilterExpandableChildModel("50699-50896", "Harry Potter Cakes", idTOSuper.contains("50699-50896")));
            a.add(new FilterExpandableChildModel("50699-50876", "Heart Shaped Cakes", idTOSuper.contains("50699-50876")));
            a.add(new FilterExpandableChildModel("50699-50785", "Hello Kitty Cakes", idTOSuper.contains("50699-50785")));
            a.add(new FilterExpandableChildModel("50699-50869", "Hulk Cakes", idTOSuper.contains("50699-50869")));
            a.add(new FilterExpandableChildModel("50699-51046", "Instrument Cakes", idTOSuper.contains("50699-51046")));
            a.add(new FilterExpandableChildModel("50699-51116", "Iphone Cakes", idTOSuper.contains("50699-51116")));
            a.add(new FilterExpandableChildModel("50699-50854", "Iron Man Cakes", idTOSuper.contains("50699-50854")));
            a.add(new FilterExpandableChildModel("50699-50842", "Lego Cakes", idTOSuper.contains("50699-50842")));
            a.add(new FilterExpandableChildModel("50699-50811", "Little Pony Cakes", idTOSuper.contains("50699-50811")));
            a.add(new FilterExpandableChildModel("50699-50814", "Makeup Cakes", idTOSuper.contains("50699-50814")));
            a.add(new FilterExpandableChildModel("50699-51087", "Mcqueen Cakes", idTOSuper.contains("50699-51087")));
            a.add(new FilterExpandableChildModel("50699-50807", "Minecraft Cakes", idTOSuper.contains("50699-50807")));
            a.add(new FilterExpandableChildModel("50699-50780", "Minion Cakes", idTOSuper.contains("50699-50780")));
            a.add(new FilterExpandableChildModel("50699-50795", "Minnie Mouse Cakes", idTOSuper.contains("50699-50795")));
            a.add(new FilterExpandableChildModel("50699-50988", "Number Cakes", idTOSuper.contains("50699-50988")));
            a.add(new FilterExpandableChildModel("50699-51124", "Panda Cakes", idTOSuper.contains("50699-51124")));
            a.add(new FilterExpandableChildModel("50699-51074", "Pawpatrol Cakes", idTOSuper.contains("50699-51074")));
            a.add(new FilterExpandableChildModel("50699-50824", "Peppa Pig Cakes", idTOSuper.contains("50699-50824")));
            a.add(new FilterExpandableChildModel("50699-51081", "Piano Cakes", idTOSuper.contains("50699-51081")));
            a.add(new FilterExpandableChildModel("50699-51129", "Pink Cakes", idTOSuper.contains("50699-51129")));
            a.add(new FilterExpandableChildModel("50699-51037", "Pirate Cakes", idTOSuper.contains("50699-51037")));
            a.add(new FilterExpandableChildModel("50699-50912", "Princess Sofia Cakes", idTOSuper.contains("50699-50912")));
            a.add(new FilterExpandableChildModel("50699-51016", "Rapunzel Cakes", idTOSuper.contains("50699-51016")));
            a.add(new FilterExpandableChildModel("50699-50806", "Rose Cakes", idTOSuper.contains("50699-50806")));
            a.add(new FilterExpandableChildModel("50699-50902", "Shoe Cakes", idTOSuper.contains("50699-50902")));
            a.add(new FilterExpandableChildModel("50699-51028", "Shopkins Cakes", idTOSuper.contains("50699-51028")));
            a.add(new FilterExpandableChildModel("50699-50848", "Spiderman Cakes", idTOSuper.contains("50699-50848")));
            a.add(new FilterExpandableChildModel("50699-50800", "Star Wars Cakes", idTOSuper.contains("50699-50800")));
            a.add(new FilterExpandableChildModel("50699-51134", "Starbucks Cakes", idTOSuper.contains("50699-51134")));
            a.add(new FilterExpandableChildModel("50699-51153", "Strawberry Cakes", idTOSuper.contains("50699-51153")));
            a.add(new FilterExpandableChildModel("50699-50905", "Superhero Cakes", idTOSuper.contains("50699-50905")));
            a.add(new FilterExpandableChildModel("50699-50860", "Superman Cakes", idTOSuper.contains("50699-50860")));
            a.add(new FilterExpandableChildModel("50699-50919", "Tinkerbell Cakes", idTOSuper.contains("50699-50919")));
            a.add(new FilterExpandableChildModel("50699-51159", "Toy Story Cakes", idTOSuper.contains("50699-51159")));

            // add one group items with children in hash map
            pairs.put(model, a);

            // Boy children use the 50700 prefix; the list pattern is the same as for the groups
            // above.
            model = new FilterExpandableListGroupModel(50700, "Boy", idTO.contains("50700"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();
            a.add(new FilterExpandableChildModel("50700-51004", "Angry Birds Cakes", idTOSuper.contains("50700-51004")));
            a.add(new FilterExpandableChildModel("50700-50884", "Avengers Cakes", idTOSuper.contains("50700-50884")));
            a.add(new FilterExpandableChildModel("50700-51103", "Barcelona Cakes", idTOSuper.contains("50700-51103")));
            a.add(new FilterExpandableChildModel("50700-51062", "Basketball Cakes", idTOSuper.contains("50700-51062")));
            a.add(new FilterExpandableChildModel("50700-50830", "Batman Cakes", idTOSuper.contains("50700-50830")));
            a.add(new FilterExpandableChildModel("50700-51136", "Ben 10 Cakes", idTOSuper.contains("50700-51136")));
            a.add(new FilterExpandableChildModel("50700-50969", "Birthday Cakes", idTOSuper.contains("50700-50969")));
            a.add(new FilterExpandableChildModel("50700-51042", "Cakes For Boys", idTOSuper.contains("50700-51042")));
            a.add(new FilterExpandableChildModel("50700-51068", "Camera Cakes", idTOSuper.contains("50700-51068")));
            a.add(new FilterExpandableChildModel("50700-51107", "Candy Cakes", idTOSuper.contains("50700-51107")));
            a.add(new FilterExpandableChildModel("50700-50819", "Car Cakes", idTOSuper.contains("50700-50819")));
            a.add(new FilterExpandableChildModel("50700-50923", "Cat Cakes", idTOSuper.contains("50700-50923")));
            a.add(new FilterExpandableChildModel("50700-51157", "Chess Cakes", idTOSuper.contains("50700-51157")));
            a.add(new FilterExpandableChildModel("50700-50891", "Christening Cakes", idTOSuper.contains("50700-50891")));
            a.add(new FilterExpandableChildModel("50700-50983", "Christmas Cakes", idTOSuper.contains("50700-50983")));
            a.add(new FilterExpandableChildModel("50700-51034", "Circus Cakes", idTOSuper.contains("50700-51034")));
            a.add(new FilterExpandableChildModel("50700-50836", "Dinosaur Cakes", idTOSuper.contains("50700-50836")));
            a.add(new FilterExpandableChildModel("50700-51144", "Elmo Cakes", idTOSuper.contains("50700-51144")));
            a.add(new FilterExpandableChildModel("50700-51150", "Ferrari Cakes", idTOSuper.contains("50700-51150")));
            a.add(new FilterExpandableChildModel("50700-50879", "FireEngine Truck Cakes", idTOSuper.contains("50700-50879")));
            a.add(new FilterExpandableChildModel("50700-50866", "Football Cakes", idTOSuper.contains("50700-50866")));
            a.add(new FilterExpandableChildModel("50700-51071", "Gamer Cakes", idTOSuper.contains("50700-51071")));
            a.add(new FilterExpandableChildModel("50700-50897", "Harry Potter Cakes", idTOSuper.contains("50700-50897")));
            a.add(new FilterExpandableChildModel("50700-50870", "Hulk Cakes", idTOSuper.contains("50700-50870")));
            a.add(new FilterExpandableChildModel("50700-51047", "Instrument Cakes", idTOSuper.contains("50700-51047")));
            a.add(new FilterExpandableChildModel("50700-51117", "Iphone Cakes", idTOSuper.contains("50700-51117")));
            a.add(new FilterExpandableChildModel("50700-50855", "Iron Man Cakes", idTOSuper.contains("50700-50855")));
            a.add(new FilterExpandableChildModel("50700-50843", "Lego Cakes", idTOSuper.contains("50700-50843")));
            a.add(new FilterExpandableChildModel("50700-51088", "Mcqueen Cakes", idTOSuper.contains("50700-51088")));
            a.add(new FilterExpandableChildModel("50700-50993", "Micky Mouse Cakes", idTOSuper.contains("50700-50993")));
            a.add(new FilterExpandableChildModel("50700-50808", "Minecraft Cakes", idTOSuper.contains("50700-50808")));
            a.add(new FilterExpandableChildModel("50700-50781", "Minion Cakes", idTOSuper.contains("50700-50781")));
            a.add(new FilterExpandableChildModel("50700-51056", "Ninja Turtle Cakes", idTOSuper.contains("50700-51056")));
            a.add(new FilterExpandableChildModel("50700-50989", "Number Cakes", idTOSuper.contains("50700-50989")));
            a.add(new FilterExpandableChildModel("50700-51125", "Panda Cakes", idTOSuper.contains("50700-51125")));
            a.add(new FilterExpandableChildModel("50700-51075", "Pawpatrol Cakes", idTOSuper.contains("50700-51075")));
            a.add(new FilterExpandableChildModel("50700-50825", "Peppa Pig Cakes", idTOSuper.contains("50700-50825")));
            a.add(new FilterExpandableChildModel("50700-51082", "Piano Cakes", idTOSuper.contains("50700-51082")));
            a.add(new FilterExpandableChildModel("50700-51038", "Pirate Cakes", idTOSuper.contains("50700-51038")));
            a.add(new FilterExpandableChildModel("50700-51093", "Real Madrid Cakes", idTOSuper.contains("50700-51093")));

            a.add(new FilterExpandableChildModel("50700-50903", "Shoe Cakes", idTOSuper.contains("50700-50903")));
            a.add(new FilterExpandableChildModel("50700-51029", "Shopkins Cakes", idTOSuper.contains("50700-51029")));
            a.add(new FilterExpandableChildModel("50700-50849", "Spiderman Cakes", idTOSuper.contains("50700-50849")));
            a.add(new FilterExpandableChildModel("50700-50801", "Star Wars Cakes", idTOSuper.contains("50700-50801")));
            a.add(new FilterExpandableChildModel("50700-50906", "Superhero Cakes", idTOSuper.contains("50700-50906")));
            a.add(new FilterExpandableChildModel("50700-50861", "Superman Cakes", idTOSuper.contains("50700-50861")));
            a.add(new FilterExpandableChildModel("50700-50998", "Thomas Tank Cakes", idTOSuper.contains("50700-50998")));
            a.add(new FilterExpandableChildModel("50700-51160", "Toy Story Cakes", idTOSuper.contains("50700-51160")));
            a.add(new FilterExpandableChildModel("50700-51020", "Train Cakes", idTOSuper.contains("50700-51020")));
            a.add(new FilterExpandableChildModel("50700-51097", "Truck Cakes", idTOSuper.contains("50700-51097")));
            a.add(new FilterExpandableChildModel("50700-51013", "Winnie The Pooh Cakes", idTOSuper.contains("50700-51013")));

            // add one group items with children in hash map
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(50693, "Baby", idTO.contains("50693"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            // "50693-51004" shares its second number with "50700-51004" under Boy. Because the
            // group prefix differs, a saved string holding only one of them makes only that one's
            // contains test true.
            a.add(new FilterExpandableChildModel("50693-51004", "Angry Birds Cakes", idTOSuper.contains("50693-51004")));
            a.add(new FilterExpandableChildModel("50693-51166", "Baby Shower Cakes", idTOSuper.contains("50693-51166")));
            a.add(new FilterExpandableChildModel("50693-51137", "Ben 10 Cakes", idTOSuper.contains("50693-51137")));
            a.add(new FilterExpandableChildModel("50693-50970", "Birthday Cakes", idTOSuper.contains("50693-50970")));
            a.add(new FilterExpandableChildModel("50693-51108", "Candy Cakes", idTOSuper.contains("50693-51108")));
            a.add(new FilterExpandableChildModel("50693-50892", "Christening Cakes", idTOSuper.contains("50693-50892")));
            a.add(new FilterExpandableChildModel("50693-51145", "Elmo Cakes", idTOSuper.contains("50693-51145")));
            a.add(new FilterExpandableChildModel("50693-50974", "Hello Kitty Cakes", idTOSuper.contains("50693-50974")));
            a.add(new FilterExpandableChildModel("50693-50844", "Lego Cakes", idTOSuper.contains("50693-50844")));
            a.add(new FilterExpandableChildModel("50693-51089", "Mcqueen Cakes", idTOSuper.contains("50693-51089")));
            a.add(new FilterExpandableChildModel("50693-50994", "Micky Mouse Cakes", idTOSuper.contains("50693-50994")));
            a.add(new FilterExpandableChildModel("50693-50975", "Minion Cakes", idTOSuper.contains("50693-50975")));
            a.add(new FilterExpandableChildModel("50693-50990", "Number Cakes", idTOSuper.contains("50693-50990")));
            a.add(new FilterExpandableChildModel("50693-51076", "Pawpatrol Cakes", idTOSuper.contains("50693-51076")));
            a.add(new FilterExpandableChildModel("50693-50826", "Peppa Pig Cakes", idTOSuper.contains("50693-50826")));
            a.add(new FilterExpandableChildModel("50693-51030", "Shopkins Cakes", idTOSuper.contains("50693-51030")));
            a.add(new FilterExpandableChildModel("50693-50999", "Thomas Tank Cakes", idTOSuper.contains("50693-50999")));
            a.add(new FilterExpandableChildModel("50693-51161", "Toy Story Cakes", idTOSuper.contains("50693-51161")));

            // add one group items with children in hash map
            pairs.put(model, a);

            // Movies children use the 50695 prefix, again in a list of their own.
            model = new FilterExpandableListGroupModel(50695, "Movies", idTO.contains("50695"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            a.add(new FilterExpandableChildModel("50695-51005", "Angry Birds Cakes", idTOSuper.contains("50695-51005")));
            a.add(new FilterExpandableChildModel("50695-50816", "Ariel Little Mermaid", idTOSuper.contains("50695-50816")));
            a.add(new FilterExpandableChildModel("50695-50885", "Avengers Cakes", idTOSuper.contains("50695-50885")));
            a.add(new FilterExpandableChildModel("50695-50789", "Barbie Cakes", idTOSuper.contains("50695-50789")));
            a.add(new FilterExpandableChildModel("50695-50831", "Batman Cakes", idTOSuper.contains("50695-50831")));
            a.add(new FilterExpandableChildModel("50695-51010", "Cinderella Cakes", idTOSuper.contains("50695-51010")));
            a.add(new FilterExpandableChildModel("50695-50837", "Dinosaur Cakes", idTOSuper.contains("50695-50837")));
            a.add(new FilterExpandableChildModel("50695-50880", "FireEngine Truck Cakes", idTOSuper.contains("50695-50880")));
            a.add(new FilterExpandableChildModel("50695-50775", "Frozen Cakes", idTOSuper.contains("50695-50775")));
            a.add(new FilterExpandableChildModel("50695-50898", "Harry Potter Cakes", idTOSuper.contains("50695-50898")));
            a.add(new FilterExpandableChildModel("50695-50871", "Hulk Cakes", idTOSuper.contains("50695-50871")));
            a.add(new FilterExpandableChildModel("50695-50856", "Iron Man Cakes", idTOSuper.contains("50695-50856")));
            a.add(new FilterExpandableChildModel("50695-50845", "Lego Cakes", idTOSuper.contains("50695-50845")));
            a.add(new FilterExpandableChildModel("50695-50995", "Micky Mouse Cakes", idTOSuper.contains("50695-50995")));
            a.add(new FilterExpandableChildModel("50695-50782", "Minion Cakes", idTOSuper.contains("50695-50782")));
            a.add(new FilterExpandableChildModel("50695-50796", "Minnie Mouse Cakes", idTOSuper.contains("50695-50796")));
            a.add(new FilterExpandableChildModel("50695-51057", "Ninja Turtle Cakes", idTOSuper.contains("50695-51057")));
            a.add(new FilterExpandableChildModel("50695-51039", "Pirate Cakes", idTOSuper.contains("50695-51039")));
            a.add(new FilterExpandableChildModel("50695-51017", "Rapunzel Cakes", idTOSuper.contains("50695-51017")));
            a.add(new FilterExpandableChildModel("50695-50850", "Spiderman Cakes", idTOSuper.contains("50695-50850")));
            a.add(new FilterExpandableChildModel("50695-50802", "Star Wars Cakes", idTOSuper.contains("50695-50802")));
            a.add(new FilterExpandableChildModel("50695-50907", "Superhero Cakes", idTOSuper.contains("50695-50907")));
            a.add(new FilterExpandableChildModel("50695-50862", "Superman Cakes", idTOSuper.contains("50695-50862")));
            a.add(new FilterExpandableChildModel("50695-51162", "Toy Story Cakes", idTOSuper.contains("50695-51162")));


            // add one group items with children in hash map
            pairs.put(model, a);

            // Cartoons children use the 50707 prefix.
            model = new FilterExpandableListGroupModel(50707, "Cartoons", idTO.contains("50707"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            a.add(new FilterExpandableChildModel("50707-50817", "Ariel Little Mermaid", idTOSuper.contains("50707-50817")));
            a.add(new FilterExpandableChildModel("50707-50886", "Avengers Cakes", idTOSuper.contains("50707-50886")));
            a.add(new FilterExpandableChildModel("50707-50790", "Barbie Cakes", idTOSuper.contains("50707-50790")));
            a.add(new FilterExpandableChildModel("50707-50832", "Batman Cakes", idTOSuper.contains("50707-50832")));
            a.add(new FilterExpandableChildModel("50707-50820", "Car Cakes", idTOSuper.contains("50707-50820")));
            a.add(new FilterExpandableChildModel("50707-50838", "Dinosaur Cakes", idTOSuper.contains("50707-50838")));
            a.add(new FilterExpandableChildModel("50707-50823", "Dora Explorer Cakes", idTOSuper.contains("50707-50823")));
            a.add(new FilterExpandableChildModel("50707-50881", "FireEngine Truck Cakes", idTOSuper.contains("50707-50881")));
            a.add(new FilterExpandableChildModel("50707-50776", "Frozen Cakes", idTOSuper.contains("50707-50776")));
            a.add(new FilterExpandableChildModel("50707-50786", "Hello Kitty Cakes", idTOSuper.contains("50707-50786")));
            a.add(new FilterExpandableChildModel("50707-50872", "Hulk Cakes", idTOSuper.contains("50707-50872")));
            a.add(new FilterExpandableChildModel("50707-50857", "Iron Man Cakes", idTOSuper.contains("50707-50857")));
            a.add(new FilterExpandableChildModel("50707-50812", "Little Pony Cakes", idTOSuper.contains("50707-50812")));
            a.add(new FilterExpandableChildModel("50707-50809", "Minecraft Cakes", idTOSuper.contains("50707-50809")));
            a.add(new FilterExpandableChildModel("50707-50783", "Minion Cakes", idTOSuper.contains("50707-50783")));
            a.add(new FilterExpandableChildModel("50707-50797", "Minnie Mouse Cakes", idTOSuper.contains("50707-50797")));
            a.add(new FilterExpandableChildModel("50707-50827", "Peppa Pig Cakes", idTOSuper.contains("50707-50827")));
            a.add(new FilterExpandableChildModel("50707-50913", "Princess Sofia Cakes", idTOSuper.contains("50707-50913")));
            a.add(new FilterExpandableChildModel("50707-50851", "Spiderman Cakes", idTOSuper.contains("50707-50851")));
            a.add(new FilterExpandableChildModel("50707-50803", "Star Wars Cakes", idTOSuper.contains("50707-50803")));
            a.add(new FilterExpandableChildModel("50707-50908", "Superhero Cakes", idTOSuper.contains("50707-50908")));
            a.add(new FilterExpandableChildModel("50707-50863", "Superman Cakes", idTOSuper.contains("50707-50863")));
            a.add(new FilterExpandableChildModel("50707-50920", "Tinkerbell Cakes", idTOSuper.contains("50707-50920")));


            // add one group items with children in hash map
            pairs.put(model, a);

            // Sports has six children with the 50704 prefix.
            model = new FilterExpandableListGroupModel(50704, "Sports", idTO.contains("50704"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            a.add(new FilterExpandableChildModel("50704-51104", "Barcelona Cakes", idTOSuper.contains("50704-51104")));
            a.add(new FilterExpandableChildModel("50704-51063", "Basketball Cakes", idTOSuper.contains("50704-51063")));
            a.add(new FilterExpandableChildModel("50704-50821", "Car Cakes", idTOSuper.contains("50704-50821")));
            a.add(new FilterExpandableChildModel("50704-50867", "Football Cakes", idTOSuper.contains("50704-50867")));
            a.add(new FilterExpandableChildModel("50704-51053", "Golf Cakes", idTOSuper.contains("50704-51053")));
            a.add(new FilterExpandableChildModel("50704-51094", "Real Madrid Cakes", idTOSuper.contains("50704-51094")));


            // add one group items with children in hash map
            pairs.put(model, a);

            // Games is the last of the type 5 groups; its children use the 50708 prefix.
            model = new FilterExpandableListGroupModel(50708, "Games", idTO.contains("50708"));
            listOfGroups.add(model);
            // grouop items children
            a = new ArrayList<FilterExpandableChildModel>();

            a.add(new FilterExpandableChildModel("50708-51007", "Angry Birds Cakes", idTOSuper.contains("50708-51007")));
            a.add(new FilterExpandableChildModel("50708-50887", "Avengers Cakes", idTOSuper.contains("50708-50887")));
            a.add(new FilterExpandableChildModel("50708-50833", "Batman Cakes", idTOSuper.contains("50708-50833")));
            a.add(new FilterExpandableChildModel("50708-50976", "Football Cakes", idTOSuper.contains("50708-50976")));
            a.add(new FilterExpandableChildModel("50708-51072", "Gamer Cakes", idTOSuper.contains("50708-51072")));
            a.add(new FilterExpandableChildModel("50708-51054", "Golf Cakes", idTOSuper.contains("50708-51054")));
            a.add(new FilterExpandableChildModel("50708-50873", "Hulk Cakes", idTOSuper.contains("50708-50873")));
            a.add(new FilterExpandableChildModel("50708-50858", "Iron Man Cakes", idTOSuper.contains("50708-50858")));
            a.add(new FilterExpandableChildModel("50708-50846", "Lego Cakes", idTOSuper.contains("50708-50846")));
            a.add(new FilterExpandableChildModel("50708-50810", "Minecraft Cakes", idTOSuper.contains("50708-50810")));
            a.add(new FilterExpandableChildModel("50708-50852", "Spiderman Cakes", idTOSuper.contains("50708-50852")));
            a.add(new FilterExpandableChildModel("50708-50804", "Star Wars Cakes", idTOSuper.contains("50708-50804")));
            a.add(new FilterExpandableChildModel("50708-50909", "Superhero Cakes", idTOSuper.contains("50708-50909")));
            a.add(new FilterExpandableChildModel("50708-50864", "Superman Cakes", idTOSuper.contains("50708-50864")));


            // add one group items with children in hash map
            pairs.put(model, a);
            // All nine type 5 groups have children, so none toggles on a group tap. Each group's
            // flag follows its children through the child click listener.
            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);

            fflt_expandable_list.setAdapter(adapter);

        } else if (type == 6) {
            // Type 6 has two childless perfumery groups that share one empty child list; their
            // flags come from getDp.
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            String DATA = new FilterStorage(getActivity()).getDp();
            // Writes the saved string to the debug log under the tag __DATA__ before the groups
            // are built.
            Log.d("__DATA__", DATA);
            FilterExpandableListGroupModel model = new FilterExpandableListGroupModel(51284, "Men's Perfumes", DATA.contains("51284"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(51285, "Women's Perfumes", DATA.contains("51285"));
            listOfGroups.add(model);
            pairs.put(model, a);

            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
            fflt_expandable_list.setAdapter(adapter);
        } else if (type == 7) {
            // Type 7 has ten childless fragrance-note groups. Their flags come from getOCID, the
            // same saved value that type 2 reads.
            List<FilterExpandableListGroupModel> listOfGroups = new ArrayList<FilterExpandableListGroupModel>();
            HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>> pairs = new HashMap<FilterExpandableListGroupModel, List<FilterExpandableChildModel>>();
            List<FilterExpandableChildModel> a = new ArrayList<FilterExpandableChildModel>();
            String DATA = new FilterStorage(getActivity()).getOCID();
            Log.d("__DATA__", DATA);
            FilterExpandableListGroupModel model;


            // Notes appear in this order, and Done follows it when building the saved string. For
            // example, selecting Vanilla and Musk saves ",55756,51300".
            model = new FilterExpandableListGroupModel(55748, "Tonka Bean", DATA.contains("55748"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55756, "Vanilla", DATA.contains("55756"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55796, "Cedar", DATA.contains("55796"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55793, "Lavender", DATA.contains("55793"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55757, "Sandalwood", DATA.contains("55757"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55759, "Jasmine", DATA.contains("55759"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(51300, "Musk", DATA.contains("51300"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(51299, "Amber", DATA.contains("51299"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55750, "Patchouli", DATA.contains("55750"));
            listOfGroups.add(model);
            pairs.put(model, a);

            model = new FilterExpandableListGroupModel(55752, "Bergamot", DATA.contains("55752"));
            listOfGroups.add(model);
            pairs.put(model, a);

            adapter = new FilterLevelTwoAdapter(getActivity(), listOfGroups, pairs);
            fflt_expandable_list.setAdapter(adapter);
        }


        // Registered after the category branches. It reads the adapter field when a group is
        // tapped, so it works on whichever adapter is current at that moment.
        fflt_expandable_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {

                // groups without children are toggled directly
                if (adapter.getChildrenCount(groupPosition) == 0) {

                    // Flips the group's flag: a selected group becomes unselected, and an
                    // unselected one becomes selected.
                    FilterExpandableListGroupModel test = (FilterExpandableListGroupModel) adapter.getGroup(groupPosition);

                    if (test.isSelected()) {
                        test.setSelected(false);
                    } else {
                        test.setSelected(true);
                    }
                    // Redraws the rows so the changed flag is shown.
                    adapter.notifyDataSetChanged();
                }
                // Returning false marks the click as unhandled, so the list still runs its default
                // expand or collapse for the tapped group.
                return false;
            }
        });
        // Handles taps on child rows. Each tap flips the child's flag and then recomputes the
        // parent group's flag from its children.
        fflt_expandable_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The model is fetched by group and child position and changed in place; no copy
                // is kept elsewhere.
                FilterExpandableChildModel temp = (FilterExpandableChildModel) adapter.getChild(groupPosition, childPosition);
                if (temp.isSelected()) {
                    temp.setSelected(false);

                } else {
                    temp.setSelected(true);

                }

                // the group is selected while any of its children is selected
                if (adapter.isSelectedAny(groupPosition)) {
                    ((FilterExpandableListGroupModel) adapter.getGroup(groupPosition)).setSelected(true);
                } else {
                    ((FilterExpandableListGroupModel) adapter.getGroup(groupPosition)).setSelected(false);
                }
                // Redraws once, after both the child flag and the group flag may have changed.
                adapter.notifyDataSetChanged();

                // Returning false leaves the click unhandled, so the list applies its default
                // processing.
                return false;
            }
        });

        return view;
    }

    /**
     * Binds the view fields from the inflated layout; note that the sort button field is bound to
     * R.id.btn_short. It must run before any branch assigns an adapter to fflt_expandable_list.
     */
    private void findViewById(View view) {
        btn_filter = (Button) view.findViewById(R.id.btn_filter);
        btn_sort = (Button) view.findViewById(R.id.btn_short);
        recycler_filters = (RecyclerView) view.findViewById(R.id.recycler_filters);
        recycler_short = (RecyclerView) view.findViewById(R.id.recycler_short);
        // No cast is written here because the generic findViewById infers ExpandableListView from
        // the field's type.
        fflt_expandable_list = view.findViewById(R.id.fflt_expandable_list);

    }

    /**
     * Only forwards to the framework. The activity is reached later through getActivity() and cast
     * to MainActivity, which the toolbar and navigation calls require.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only forwards to the framework; nothing is released here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Reports whether val occurs in arr. Arrays.binarySearch needs a sorted array, so arr is
     * sorted first, in place, which leaves the caller's array reordered. Example: "b" in
     * {"c","a","b"} is sorted to {"a","b","c"}, binarySearch returns index 1, and the result is
     * true. A missing value gives a negative insertion point and false.
     */
    public static boolean in_array(String val, String[] arr) {
        Arrays.sort(arr);
        return Arrays.binarySearch(arr, val) >= 0;
    }


}
