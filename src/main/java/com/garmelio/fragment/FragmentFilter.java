/*
 * Shows a screen with two switchable lists, sort options and filter groups, both built from
 * selections held in FilterStorage. onCreateView reads the "id" and filtering flag from the
 * arguments, picks the visible list, sets up the toolbar, builds both lists and wires the two tab
 * buttons. Tapping a filter group reaches communicate, which opens FragmentFilterLevelTwo with a
 * type code derived from the group title. Done stores the chosen sort and returns to
 * FragmentProductV2 with the same id, while Back clears storage and rebuilds both lists in place.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.FilterAdapter;
import com.garmelio.adapters.SortAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.classes.FilterStorage;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.GeneralCommunicator;
import com.garmelio.models.FilterModel;
import com.garmelio.models.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FragmentFilter extends Fragment implements View.OnClickListener, GeneralCommunicator {

    /**
     * changeView compares its argument to these two flags, so true means the filter list is
     * visible and false means the sort list is.
     */
    public static final boolean FLAG_FILTER = true;
    public static final boolean FLAG_SORT = false;
    public static final String FLAG_KEY_FILTER = "filtering";
    /**
     * Type codes sent to the second filter level under KEY_TYPES; communicate maps a group title
     * to one of them.
     */
    public static final int TYPE_FLOWER = 1;
    public static final int TYPE_OCC = 2;
    public static final int TYPE_PRICE = 3;
    public static final int TYPE_CAKE = 4;
    public static final int TYPE_CATEGORY = 5;
    public static final int TYPE_PERFUMES = 6;
    public static final int TYPE_TOP_NOTES = 7;
    public static final String KEY_TYPES = "categoryType";
    FilterStorage storage;
    /**
     * Category id taken from the arguments; it selects which filter groups appear and is passed on
     * unchanged to both fragments this screen opens.
     */
    int ID = 0;
    Button btn_filter, btn_sort;
    /**
     * The field shares its class's name; in expressions the name resolves to this field, and only
     * in type positions such as the constructor call does it mean the class.
     */
    SortAdapter SortAdapter;
    /**
     * Assigned inside the toolbar callback and later rewritten by the tab clicks in onClick.
     */
    TextView title;

    public static FragmentFilter newInstance() {
        return new FragmentFilter();
    }

    RecyclerView recycler_filters, recycler_short;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        storage = new FilterStorage(getActivity());
        // Arguments must be set before this runs; a missing "id" reads as 0, which later selects
        // the fallback filter groups.
        ID = getArguments().getInt("id", 0);

        // The views must be looked up first because changeView, initSort and initFilter all use
        // them.
        findViewById(view);

        try {
            // An absent flag key reads as false and opens the sort list; if anything in this block
            // throws, the filter list is shown instead.
            if (getArguments().getBoolean(FLAG_KEY_FILTER)) {
                changeView(FLAG_FILTER);
            } else {
                changeView(FLAG_SORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeView(FLAG_FILTER);
        }


        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_filter, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView back_tv = (TextView) toolbar.findViewById(R.id.toolbar_back);
                title = (TextView) toolbar.findViewById(R.id.toolbar_tv_title);
                TextView done_tv = (TextView) toolbar.findViewById(R.id.toolbar_tv_done);
                if (getArguments().getBoolean(FLAG_KEY_FILTER)) {
                    title.setText("Filter Results");

                } else {
                    title.setText("Sort");
                }
                done_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Scans every sort row and keeps the value of the last selected one, or -1
                        // when none is selected; selecting "Lowest Price" stores 2.
                        int sort_i = -1;
                        for (int i = 0; i < SortAdapter.getItemCount(); i++) {
                            SortModel model = SortAdapter.getItem(i);
                            if (model.isSelected()) {
                                sort_i = model.getValue();
                            }

                        }
                        storage.setSort(sort_i);
                        // The product list is rebuilt with the same category id so it reopens on
                        // the category this screen came from.
                        FragmentProductV2 fragmentProductV2 = new FragmentProductV2();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", ID);
                        fragmentProductV2.setArguments(bundle);
                        ((MainActivity) getActivity()).backTO(getActivity(), fragmentProductV2);


                    }
                });
                back_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears every stored selection, then rebuilds both lists so they show
                        // nothing selected; this handler does not navigate away.
                        storage.removeAll();
                        initSort();
                        initFilter();

                    }
                });
            }
        });

        // Both lists are built once here from whatever FilterStorage already holds.
        initSort();
        initFilter();

        // Decorations are added only here, not in initSort or initFilter, so rebuilding the lists
        // after Back does not stack extra spacing.
        recycler_short.addItemDecoration(new SpacesItemDecoration(5));
        recycler_short.setVerticalFadingEdgeEnabled(false);

        recycler_filters.addItemDecoration(new SpacesItemDecoration(5));
        recycler_filters.setVerticalFadingEdgeEnabled(false);


        btn_filter.setOnClickListener(this);
        btn_sort.setOnClickListener(this);

        return view;
    }

    /**
     * Caches the two tab buttons and two lists; despite its name it is a private helper, not the
     * View method.
     */
    private void findViewById(View view) {
        btn_filter = view.findViewById(R.id.btn_filter);
        btn_sort = view.findViewById(R.id.btn_short);
        recycler_filters = view.findViewById(R.id.recycler_filters);
        recycler_short = view.findViewById(R.id.recycler_short);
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
        // Updates the toolbar title and the visible list for whichever tab was tapped.
        switch (v.getId()) {
            case R.id.btn_filter:
                title.setText("Filter Results");
                changeView(FLAG_FILTER);
                break;
            case R.id.btn_short:
                title.setText("Sort");
                changeView(FLAG_SORT);
                break;
        }
    }

    private void changeView(boolean flag) {
        if (flag == FLAG_FILTER) {
            recycler_short.setVisibility(View.GONE);
            recycler_filters.setVisibility(View.VISIBLE);
            btn_filter.setBackgroundResource(R.drawable.filter_selected);
            btn_sort.setBackgroundResource(R.drawable.sort_white);
        } else {
            recycler_short.setVisibility(View.VISIBLE);
            recycler_filters.setVisibility(View.GONE);
            btn_filter.setBackgroundResource(R.drawable.filter_white);
            btn_sort.setBackgroundResource(R.drawable.sort_selected);
        }


    }


    /**
     * Builds three sort rows whose values come from the parallel sortList array and marks the row
     * that matches the stored sort; a stored 3 selects "Highest Price", while -1 or any value not
     * in the array leaves every row unselected.
     */
    private void initSort() {

        recycler_short.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        List<SortModel> dataList = new ArrayList<>();
        String[] strings = {"Most Popular", "Lowest Price", "Highest Price"};
        int[] sortList = {0, 2, 3};
        int index = 0;
        int sortID = storage.getSort();

        for (String s : strings) {


            Log.d("__DATA__", "SEL : " + sortID + " >> ORI : " + sortList[index]);
            if (sortID == -1) {

                dataList.add(new SortModel(s, false, sortList[index]));
            } else if (sortID == sortList[index]) {
                dataList.add(new SortModel(s, true, sortList[index]));
            } else {
                dataList.add(new SortModel(s, false, sortList[index]));
            }
            index++;
        }


        SortAdapter = new SortAdapter(getActivity(), dataList);
        recycler_short.setAdapter(SortAdapter);


    }

    /**
     * Sorts the passed array in place before a binary search, so the caller's array order changes;
     * in_array(3, {5, 3, 1}) leaves {1, 3, 5} and returns true, and an empty array returns false.
     */
    public static boolean in_array(int needle, int[] haystack) {
        if (haystack.length > 0) {
            Arrays.sort(haystack);
            return (Arrays.binarySearch(haystack, needle) >= 0) ? true : false;
        }
        return false;
    }

    /**
     * Chooses the group titles from ID, then pairs each title with its stored selection summary
     * and hands the rows to a FilterAdapter.
     */
    private void initFilter() {
        recycler_filters.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        List<FilterModel> dataList = new ArrayList<>();
        String[] flowerString = {"Flowers", "Occasion", "Price"};
        String[] occString = {"Occasion", "Price", "Cakes & Gift Baskets"};
        String[] catString = {"Occasion", "Price", "Categories"};
        String[] perfumesString = new String[]{"Designer Perfumes", "Top Notes", "Price"};
        String[] rootCategories = new String[]{"Flowers", "Occasion", "Price", "Cakes & Gift Baskets"};
        String[] blureRootCategories = new String[]{"Flowers", "Occasion", "Price", "Cakes & Gift Baskets"};
        String[] cakes = new String[]{"Occasion", "Price", "Cakes & Gift Baskets"};


        // The filter groups shown depend on the category the list was opened from
        if (ID == 94) {
            rootCategories = flowerString;
        } else if (ID == 309) {
            rootCategories = occString;
        } else if (ID == 50690) {
            rootCategories = catString;
        } else if (ID == 51283) {
            rootCategories = perfumesString;
        } else if (ID == 260) {
            // keeps the default groups
        } else if (ID == 268) {
            rootCategories = blureRootCategories;
        } else {
            rootCategories = cakes;
        }


        // With ID 94 the rows are Flowers, Occasion and Price; 260 keeps the four default groups,
        // and any unlisted id, such as the default 0, gets the cakes list.
        for (String rootCategory : rootCategories) {
            if (rootCategory.equals("Flowers")) {
                String nameSubString = storage.getFlowerNames();
                // Drops one leading comma from the stored summary, so ",Roses,Lilies" becomes
                // "Roses,Lilies".
                if (storage.getFlowerNames().startsWith(",")) {
                    nameSubString = storage.getFlowerNames().substring(1, nameSubString.length());
                }
                dataList.add(new FilterModel(rootCategory, nameSubString));
            } else if (rootCategory.equals("Price")) {
                String nameSubString = storage.getPriceNames();
                if (storage.getPriceNames().startsWith(",")) {
                    nameSubString = storage.getPriceNames().substring(1, nameSubString.length());
                }
                dataList.add(new FilterModel(rootCategory, nameSubString));
            } else if (rootCategory.equals("Occasion")) {
                String nameSubString = storage.getOCNAME();

                Log.d("__DATA__", "" + nameSubString);
                if (storage.getOCNAME().startsWith(",")) {
                    nameSubString = storage.getOCNAME().substring(1, nameSubString.length());
                }

                dataList.add(new FilterModel(rootCategory, nameSubString));
            } else if (rootCategory.substring(0, 5).equals("Cakes")) {
                String nameSubString = storage.getCakeName();
                if (storage.getCakeName().startsWith(",")) {
                    nameSubString = storage.getCakeName().substring(1, nameSubString.length());
                }
                String superSubString = storage.getCakeSuperNames();
                // The cake names and the super-category names are joined with no separator between
                // them.
                dataList.add(new FilterModel(rootCategory, nameSubString + superSubString));
            } else if (rootCategory.equals("Categories")) {
                String nameSubString = storage.getCatName();
                // Unlike the other groups, a summary that is only a single comma is left unchanged
                // here.
                if (storage.getCatName().startsWith(",") && storage.getCatName().length() > 1) {
                    nameSubString = storage.getCatName().substring(1, nameSubString.length());
                }
                String subSub = storage.getCatSubName();
                dataList.add(new FilterModel(rootCategory, nameSubString + subSub));
            } else if (rootCategory.equals("Designer Perfumes")) {
                String nameSubString = storage.getDPNames();

                Log.d("__DATA__", "" + nameSubString);
                if (storage.getDPNames().startsWith(",")) {
                    nameSubString = storage.getDPNames().substring(1, nameSubString.length());
                }

                dataList.add(new FilterModel(rootCategory, nameSubString));
            } else if (rootCategory.equals("Top Notes")) {
                String nameSubString = storage.getOCNAME();

                Log.d("__DATA__", "" + nameSubString);
                if (storage.getOCNAME().startsWith(",")) {
                    nameSubString = storage.getOCNAME().substring(1, nameSubString.length());
                }

                dataList.add(new FilterModel(rootCategory, nameSubString));
            }
        }

        // Passes this fragment as the GeneralCommunicator, whose communicate expects a FilterModel
        // as its first parameter.
        FilterAdapter adapter = new FilterAdapter(getActivity(), dataList, this);
        recycler_filters.setAdapter(adapter);
    }


    @Override
    public void communicate(Object... params) {
        // params[0] must be a FilterModel, or the cast throws.
        FilterModel model = (FilterModel) params[0];


        Fragment fragment = new FragmentFilterLevelTwo();
        Bundle bundle = new Bundle();
        bundle.putString("toolbar_title", model.getTitle());
        bundle.putInt("id", ID);

        int typeID = 0;


        // Titles are matched case-insensitively; "Cakes & Gift Baskets" matches through its first
        // five characters and gets TYPE_CAKE (4), and "Categories" falls through to TYPE_CATEGORY
        // (5).
        if (model.getTitle().toUpperCase().equals("FLOWERS")) {
            typeID = TYPE_FLOWER;
        } else if (model.getTitle().toUpperCase(Locale.ROOT).equals("PRICE")) {
            typeID = TYPE_PRICE;
        } else if (model.getTitle().toUpperCase(Locale.ROOT).equals("OCCASION")) {
            typeID = TYPE_OCC;
        } else if (model.getTitle().substring(0, 5).toUpperCase().equals("CAKES")) {
            typeID = TYPE_CAKE;
        } else if (model.getTitle().toUpperCase(Locale.ROOT).equals("DESIGNER PERFUMES")) {
            typeID = TYPE_PERFUMES;
        } else if (model.getTitle().toUpperCase().equals("TOP NOTES")) {
            typeID = TYPE_TOP_NOTES;
        } else {
            typeID = TYPE_CATEGORY;
        }
        // The second level receives the group title for its toolbar, the category id and this type
        // code.
        bundle.putInt(KEY_TYPES, typeID);
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).changeFragment(10045, fragment);

    }
}
