/*
 * Persists the filter screen's state in its own private preferences file: a view type and a sort
 * id, each with its own applied flag, a first-time flag for occasions, and a list of category
 * filters kept as one JSON array string. Most list operations parse that string through
 * getCategories, change the list and write the whole array back through setCategories, so lookups
 * see what is stored now rather than a cached copy. Price entries are matched by name and the rest
 * by type and id. Pending entries are made applied by setAppliedAll or dropped by
 * removeFilterOnBackPress or removeUnapplied.
 */
package com.garmelio.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garmelio.models.FilterStorageModal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterStorageV2 {

    SharedPreferences pref;
    SharedPreferences.Editor edit;
    Context context;
    private String name = "Garmelio_Filters_v2";

    static final String KEY_SORTING = "__sorting__";
    /**
     * Kept apart from the sort id: setSort clears it, so a chosen sort counts as applied only
     * after setAppliedSort.
     */
    static final String KEY_HAS_SORT = "__sorting_has_applied__";
    static final String KEY_VIEW_TYPE = "__view_type__";
    public static final String KEY_CATEGORIES = "__categories__";

    /**
     * Only the view methods and removeAll read or write this flag.
     */
    public static final String HAS_APPLIED = "__has_applied";

    public final static int SID_POP = -100,
            SID_LTH = -200,
            SID_HTL = -300;


    public final static int VID_G1 = -400,
            VID_G2 = -500;

    public static final int SORT_NO = -1, SORT_POPULARITY = 1, SORT_LOW_TO_HIGH = 2, SORT_HIGH_TO_LOW = 3;
    public final static int VT_GRID_1 = 0, VT_GRID_2 = 1;

    public final static int
            CTYPE_OCC = 1,
            CTYPE_CAT = 2,
            CTYPE_PRICE = 3;
    public static final int VT_NO_APPLIED = -1;
    /**
     * Read with a default of true, so the occasion step counts as first time until setFirstTimeOcc
     * stores false.
     */
    public static final String KEY_OCCC_FIRST_TIME = "__occassion_first_time";


    public FilterStorageV2(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // VIEW
    public void setViewType(int id) {
        edit = pref.edit();
        edit.putInt(KEY_VIEW_TYPE, id);
        // Choosing a view resets the applied flag, so the new view stays pending until
        // setViewApplied.
        edit.putBoolean(HAS_APPLIED, false);
        edit.apply();
    }

    public void setViewUnApplied() {
        edit = pref.edit();
        edit.putBoolean(HAS_APPLIED, false);
        edit.apply();
    }

    public void setViewApplied() {
        edit = pref.edit();
        edit.putBoolean(HAS_APPLIED, true);
        edit.apply();
    }

    public boolean isViewApplied() {
        return pref.getBoolean(HAS_APPLIED, false);
    }

    public void removeView() {
        edit = pref.edit();
        edit.remove(KEY_VIEW_TYPE);
        edit.remove(HAS_APPLIED);
        edit.apply();
    }

    public int getViewType() {
        // VT_NO_APPLIED comes back when no view was stored, and that is what hasView tests for.
        return pref.getInt(KEY_VIEW_TYPE, VT_NO_APPLIED);
    }

    public boolean hasView() {
        return getViewType() != VT_NO_APPLIED;
    }


    // SORT
    public void setSort(int id) {
        edit = pref.edit();
        edit.putInt(KEY_SORTING, id);
        // Same pattern as setViewType: the new sort stays pending until setAppliedSort.
        edit.putBoolean(KEY_HAS_SORT, false);
        edit.apply();
    }

    public boolean hasSortApplied() {
        return pref.getBoolean(KEY_HAS_SORT, false);
    }

    public void setAppliedSort() {
        edit = pref.edit();
        edit.putBoolean(KEY_HAS_SORT, true);
        edit.apply();
    }

    public void setUnAppliedSort() {
        edit = pref.edit();
        edit.putBoolean(KEY_HAS_SORT, false);
        edit.apply();
    }

    public void removeAppliedSort() {
        edit = pref.edit();
        edit.remove(KEY_SORTING);
        edit.remove(KEY_HAS_SORT);
        edit.apply();
    }

    public int getSort() {
        // SORT_NO comes back when no sort was stored or after removeAppliedSort; hasSort relies on
        // it.
        return pref.getInt(KEY_SORTING, SORT_NO);
    }

    public boolean hasSort() {
        return getSort() != SORT_NO;
    }

    /**
     * Works as a toggle. Price entries are matched by name, all others by type and id, and an existing
     * match is removed instead of added, so calling this twice with the same key leaves no entry.
     * The arguments run value then param, while the model constructor takes param then value.
     */
    public void addCategory(int type, int id, String name, String value, String param, boolean isApplied) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        FilterStorageModal filterModal;
        int pos;
        if (type == CTYPE_PRICE) {
            pos = getPositionByName(name);
        } else {
            pos = getPositionByTypeAndId(type, id);
        }
        // The list read above is used only on the add path; the remove path rereads storage inside
        // removeCategory(int).
        if (pos != -1) {
            removeCategory(pos);
        } else {
            filterModal = new FilterStorageModal(type, id, name, param, value, isApplied);
            filterStorageModals.add(filterModal);
            Log.d("__DATA__", "Add TIME : " + filterModal.toString());
            // The whole list, with the new entry last, replaces the stored array.
            setCategories(filterStorageModals);
        }
    }

    public boolean hasCategory() {
        List<FilterStorageModal> filterStorageModals = getCategories();
        // Applied and pending entries both count.
        return filterStorageModals.size() != 0;
    }

    public void removeCategory(FilterStorageModal filterStorageModal) {
        int pos;
        // Uses the same matching rule as addCategory and does nothing when no stored entry
        // matches.
        if (filterStorageModal.getType() == CTYPE_PRICE) {
            pos = getPositionByName(filterStorageModal.getName());
        } else {
            pos = getPositionByTypeAndId(filterStorageModal.getType(), filterStorageModal.getId());
        }
        Log.d("__DATA__", "POS : " + pos);
        if (pos != -1) {
            removeCategory(pos);
        }
    }

    public void removeFilterOnBackPress() {
        // Works on a snapshot of the pending entries and removes each one by a key lookup against
        // current storage, so positions shifted by earlier removals do not matter.
        List<FilterStorageModal> filterStorageModals = getCategoriesUnapplied();
        FilterStorageModal filterStorageModal;
        for (int i = 0; i < filterStorageModals.size(); i++) {
            filterStorageModal = filterStorageModals.get(i);
            removeCategory(filterStorageModal);
        }
    }

    public String getCategoryNames(int type) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        String nArray = "";
        FilterStorageModal filterStorageModal;
        for (int i = 0; i < filterStorageModals.size(); i++) {
            filterStorageModal = filterStorageModals.get(i);
            if (type == filterStorageModal.getType()) {
                // Joins the names of the given type with commas in stored order; for two type-1
                // entries named "Rose" and "Lily" it returns "Rose,Lily", and it returns an empty
                // string when none match.
                nArray += nArray.isEmpty() ? "" : ",";
                nArray += filterStorageModal.getName();
            }
        }
        return nArray;
    }

    public void removeCategory(int position) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        // position indexes the stored order as getCategories returns it; ArrayList.remove throws
        // IndexOutOfBoundsException when it is out of range.
        filterStorageModals.remove(position);
        setCategories(filterStorageModals);
    }

    public void setCategories(List<FilterStorageModal> filterModals) {
        try {
            // An exception while building the array skips the write, so the previously stored
            // array stays in place.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject;
            for (FilterStorageModal filterStorageModal : filterModals) {
                Log.d("__DATA__", "SINGLE : " + filterStorageModal.toString());
                jsonObject = new JSONObject();
                jsonObject.put("id", filterStorageModal.getId());
                jsonObject.put("type", filterStorageModal.getType());
                jsonObject.put("name", filterStorageModal.getName());
                jsonObject.put("value", filterStorageModal.getValue());
                jsonObject.put("param", filterStorageModal.getParam());
                jsonObject.put("isApplied", filterStorageModal.isApplied());
                jsonArray.put(jsonObject);
            }
            edit = pref.edit();
            edit.putString(KEY_CATEGORIES, jsonArray.toString());
            edit.apply();
            Log.e("__DATA__", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<FilterStorageModal> getCategories() {
        // With nothing stored the string is empty, new JSONArray throws, and an empty list is
        // returned; if a later entry fails to parse, the entries read before it are still
        // returned.
        String str = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> filterModals = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // The JSON keys are fed to the constructor in type, id, name, param, value,
                // applied order, matching the keys setCategories wrote.
                filterModals.add(
                        new FilterStorageModal(
                                jsonObject.getInt("type"),
                                jsonObject.getInt("id"),
                                jsonObject.getString("name"),
                                jsonObject.getString("param"),
                                jsonObject.getString("value"),
                                jsonObject.getBoolean("isApplied")
                        )
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterModals;
    }

    public List<FilterStorageModal> getCategoriesApplied() {
        String str = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> filterStorageModals = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Same parse as getCategories, but it keeps only entries stored with isApplied
                // true.
                if (jsonObject.getBoolean("isApplied")) {
                    filterStorageModals.add(
                            new FilterStorageModal(
                                    jsonObject.getInt("type"),
                                    jsonObject.getInt("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("param"),
                                    jsonObject.getString("value"),
                                    jsonObject.getBoolean("isApplied")
                            )
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterStorageModals;
    }

    public List<FilterStorageModal> getCategoriesUnapplied() {
        String str = pref.getString(KEY_CATEGORIES, "");
        List<FilterStorageModal> filterStorageModals = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Keeps only entries stored with isApplied false, which are the ones
                // removeFilterOnBackPress drops.
                if (!jsonObject.getBoolean("isApplied")) {
                    filterStorageModals.add(
                            new FilterStorageModal(
                                    jsonObject.getInt("type"),
                                    jsonObject.getInt("id"),
                                    jsonObject.getString("name"),
                                    jsonObject.getString("param"),
                                    jsonObject.getString("value"),
                                    jsonObject.getBoolean("isApplied")
                            )
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterStorageModals;
    }

    public int getPosition(String value) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            // Matches on value only, across all types, and returns the first matching index or -1.
            if (filterStorageModals.get(i).getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void setUnapplied(FilterStorageModal filterModal) {
        int pos;
        if (filterModal.getType() == CTYPE_PRICE) {
            pos = getPositionByName(filterModal.getName());
        } else {
            pos = getPositionByTypeAndId(filterModal.getType(), filterModal.getId());
        }
        // Removing the entry first means the following addCategory finds no match, so it appends
        // instead of toggling off; the entry ends up last in the list with applied false.
        if (pos != -1) {
            removeCategory(pos);
            getCategories();
            // This also changes the caller's object.
            filterModal.setApplied(false);
            addCategory(
                    filterModal.getType(),
                    filterModal.getId(),
                    filterModal.getName(),
                    filterModal.getValue(),
                    filterModal.getParam(),
                    filterModal.isApplied()
            );
        }
    }

    public void setAppliedAll() {
        // Marks every entry applied, clears the stored array, then re-adds each entry in its
        // original order through addCategory, which rewrites the whole array on every call; if two
        // entries share a match key, the second re-add finds the first and removes it.
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            filterStorageModals.get(i).setApplied(true);
        }
        // apply updates the in-memory preferences at once, so the re-adds below start from an
        // empty list.
        removeAllCategories();
        FilterStorageModal filterModal;
        for (int i = 0; i < filterStorageModals.size(); i++) {
            filterModal = filterStorageModals.get(i);
            filterModal.setApplied(true);
            addCategory(
                    filterModal.getType(),
                    filterModal.getId(),
                    filterModal.getName(),
                    filterModal.getValue(),
                    filterModal.getParam(),
                    filterModal.isApplied()
            );
        }
    }

    public int getPositionById(int id) {
        // Matches the id alone, whatever the type, and parses storage twice: once in
        // hasCategoryById and once here.
        if (!hasCategoryById(id)) {
            return -1;
        }
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (filterStorageModals.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionByTypeAndId(int type, int id) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            // Type and id must both match; addCategory and removeCategory use this key for every
            // type except price.
            if (filterStorageModals.get(i).getType() == type && filterStorageModals.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getPositionByName(String name) {
        // This is the match key for price entries; the first entry with an equal name wins.
        if (!hasCategoryByName(name)) {
            return -1;
        }
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (filterStorageModals.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasCategoryByValue(String val) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (filterStorageModals.get(i).getValue().equals(val)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategoryByName(String name) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (filterStorageModals.get(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategory(String val) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        for (int i = 0; i < filterStorageModals.size(); i++) {
            // Compares the value field, exactly as hasCategoryByValue does.
            if (filterStorageModals.get(i).getValue().equals(val)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCategoryById(int id) {
        List<FilterStorageModal> filterStorageModals = getCategories();
        Log.d("__DATA__", "SIZE : " + filterStorageModals.size());
        for (int i = 0; i < filterStorageModals.size(); i++) {
            // Matches the id in any type.
            if (filterStorageModals.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public void removeUnapplied() {
        List<FilterStorageModal> filterStorageModals = getCategories();
        // Loops over a snapshot; each unapplied entry is removed by a key lookup against current
        // storage, so index shifts from earlier removals do not change which entries go.
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (!filterStorageModals.get(i).isApplied()) {
                removeCategory(filterStorageModals.get(i));
            }
        }
    }

    public boolean hasAppliedCategoryById(int id) {
        List<FilterStorageModal> filterStorageModals = getCategoriesApplied();
        Log.d("__DATA__", "SIZE : " + filterStorageModals.size());
        for (int i = 0; i < filterStorageModals.size(); i++) {
            if (filterStorageModals.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isFilterApplied() {
        // The view's applied flag is not considered; only applied categories and the sort flag
        // count.
        return getCategoriesApplied().size() != 0 || hasSortApplied();
    }

    public void removeAllCategories() {
        edit = pref.edit();
        edit.remove(KEY_CATEGORIES);
        edit.apply();
    }

    public void setFirstTimeOcc() {
        edit = pref.edit();
        // Storing false marks the occasion first-time step as done; removeFirstTimeOcc brings back
        // the default of true.
        edit.putBoolean(KEY_OCCC_FIRST_TIME, false);
        edit.apply();
    }

    public void removeFirstTimeOcc() {
        edit = pref.edit();
        edit.remove(KEY_OCCC_FIRST_TIME);
        edit.apply();
    }

    public boolean isFirstTimeOcc() {
        return pref.getBoolean(KEY_OCCC_FIRST_TIME, true);
    }

    public void removeAll() {
        // Removes every key this class writes, so the view, sort, categories and first-time flag
        // all return to their defaults.
        edit = pref.edit();
        edit.remove(KEY_VIEW_TYPE);
        edit.remove(KEY_SORTING);
        edit.remove(KEY_HAS_SORT);
        edit.remove(KEY_CATEGORIES);
        edit.remove(HAS_APPLIED);
        edit.remove(KEY_OCCC_FIRST_TIME);
        edit.apply();
    }
}
