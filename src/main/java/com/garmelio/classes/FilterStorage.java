/*
 * Keeps the user's product filter choices in a private SharedPreferences file, one key per value:
 * a sort id as an int and, for flowers, price, occasion, designers, cakes and categories, an id
 * string and a separate display-name string. Each setter opens a fresh editor, writes its one key
 * and calls apply, and each string getter reads straight from the preferences with an empty-string
 * default, so calls need no set order. Instances built from any Context see the same stored
 * values. removeAll overwrites every key, and removeFlower edits the stored flower string as a
 * comma-separated list.
 */
package com.garmelio.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class FilterStorage {
    private String NAME = "__FILTER_STORAGE__";
    SharedPreferences pref;
    /**
     * Reassigned by every writing method right before use, so it only ever holds the editor of the
     * latest write and carries no pending changes from one call to the next.
     */
    SharedPreferences.Editor edit;
    /**
     * Every filter has one key for ids and another for names; the two are written by separate
     * calls, and nothing here keeps them in step.
     */
    private String KEY_SORT = "__sort__",
            KEY_FLOWER = "__flower__",
            KEY_FLOWER_NAMES = "__flower_name__",
            KEY_PRICE = "__price__",
            KEY_PRICE_NAMES = "__price_name__",
            KEY_DP = "__DESIGNER_PERFUMS__",
            KEY_DP_NAMES = "__DESIGNER_PERFUMS_name__",
            KEY_OCC = "__occ__",
            KEY_OCC_NAMES = "__occ_name__",

            KEY_CB = "__cb__",
            KEY_CB_NAMES_SUPID_FOR_SUB = "__cbsidforsub_name__",
            KEY_CB_NAMES = "__cb_name__",
            KEY_CB_SUP = "__cbs__",
            KEY_CB_NAMES_SUP = "__cbs_name__",

            KEY_CAT_ID = "__cat_id___",
            KEY_CAT_NAMES = "__cat_names___",

            KEY_CAT_SUB_ID = "__cat_sub_id___",
            KEY_CAT_SUB_NAMES = "__cat_sub_names___"
    ;

    public FilterStorage(Context context) {
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setSort(int ID) {
        edit = pref.edit();
        edit.putInt(KEY_SORT, ID);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after already sees the new value.
        edit.apply();
    }

    public void addFlower(String ID) {
        edit = pref.edit();
        edit.putString(KEY_FLOWER, ID);
        edit.apply();
    }

    public void addFlowerNames(String ID) {
        edit = pref.edit();
        edit.putString(KEY_FLOWER_NAMES, ID);
        edit.apply();
    }

    public void addPrice(String ID) {
        edit = pref.edit();
        edit.putString(KEY_PRICE, ID);
        edit.apply();
    }

    public void addPriceNames(String ID) {
        edit = pref.edit();
        edit.putString(KEY_PRICE_NAMES, ID);
        edit.apply();
    }

    // occasion
    public void setOCCID(String value) {
        edit = pref.edit();
        edit.putString(KEY_OCC, value);
        edit.apply();
    }

    public void setOCNAME(String value) {
        edit = pref.edit();
        edit.putString(KEY_OCC_NAMES, value);
        edit.apply();
    }

    public String getOCID() {
        return pref.getString(KEY_OCC, "");
    }

    public String getOCNAME() {
        return pref.getString(KEY_OCC_NAMES, "");
    }

    // designers
    public void setDp(String value) {
        edit = pref.edit();
        edit.putString(KEY_DP, value);
        edit.apply();
    }

    public void setDpNAME(String value) {
        edit = pref.edit();
        edit.putString(KEY_DP_NAMES, value);
        edit.apply();
    }

    // cakes
    public void setCakeId(String value) {
        edit = pref.edit();
        edit.putString(KEY_CB, value);
        edit.apply();
    }

    // just to get super positon
    public void setCakeSuperPosForSub(String value) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES_SUPID_FOR_SUB, value);
        edit.apply();
    }

    // cake super
    public void setCakeSuperId(String value) {
        edit = pref.edit();
        edit.putString(KEY_CB_SUP, value);
        edit.apply();
    }

    public String getCakeSuperId() {
        return pref.getString(KEY_CB_SUP, "");
    }

    public void setCakeNameSuper(String value) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES_SUP, value);
        edit.apply();
    }

    public void setCakeName(String value) {
        edit = pref.edit();
        edit.putString(KEY_CB_NAMES, value);
        edit.apply();
    }

    public String getCakeId() {
        return pref.getString(KEY_CB, "");
    }

    public String getCakeSuperNames() {
        return pref.getString(KEY_CB_NAMES_SUP, "");
    }

    public String getCakeName() {
        return pref.getString(KEY_CB_NAMES, "");
    }

    // categories
    public void setCatId(String value) {
        edit = pref.edit();
        edit.putString(KEY_CAT_ID, value);
        edit.apply();
    }

    public void setCatNames(String value) {
        edit = pref.edit();
        edit.putString(KEY_CAT_NAMES, value);
        edit.apply();
    }

    public void setCatSubId(String value) {
        edit = pref.edit();
        edit.putString(KEY_CAT_SUB_ID, value);
        edit.apply();
    }

    public void setCatSubNames(String value) {
        edit = pref.edit();
        edit.putString(KEY_CAT_SUB_NAMES, value);
        edit.apply();
    }

    public String getCatId() {
        return pref.getString(KEY_CAT_ID, "");
    }

    public String getCatName() {
        return pref.getString(KEY_CAT_NAMES, "");
    }

    public String getCatSubIds() {
        return pref.getString(KEY_CAT_SUB_ID, "");
    }

    public String getCatSubName() {
        return pref.getString(KEY_CAT_SUB_NAMES, "");
    }

    // getter functions start

    public int getSort() {
        // Returns -1 only when the key was never written; after removeAll it returns 0, because
        // removeAll stores 0 instead of removing the key.
        return pref.getInt(KEY_SORT, -1);
    }

    public String getFlower() {
        String flowers = pref.getString(KEY_FLOWER, "");
        return flowers;
    }

    public String getPrice() {
        return pref.getString(KEY_PRICE, "");
    }

    public String getDp() {
        return pref.getString(KEY_DP, "");
    }

    public void removeAll() {
        edit = pref.edit();
        edit.putInt(KEY_SORT, 0);
        edit.putString(KEY_FLOWER, "");
        edit.putString(KEY_FLOWER_NAMES, "");
        edit.putString(KEY_PRICE, "");
        edit.putString(KEY_PRICE_NAMES, "");
        edit.putString(KEY_OCC, "");
        edit.putString(KEY_OCC_NAMES, "");
        edit.putString(KEY_DP, "");
        edit.putString(KEY_DP_NAMES, "");
        edit.putString(KEY_CB, "");
        edit.putString(KEY_CB_NAMES_SUPID_FOR_SUB, "");
        edit.putString(KEY_CB_NAMES, "");
        edit.putString(KEY_CB_SUP, "");
        edit.putString(KEY_CB_NAMES_SUP, "");

        edit.putString(KEY_CAT_ID, "");
        edit.putString(KEY_CAT_NAMES, "");

        edit.putString(KEY_CAT_SUB_NAMES, "");
        edit.putString(KEY_CAT_SUB_ID, "");

        edit.apply();
    }

    public String getDPNames() {
        return pref.getString(KEY_DP_NAMES, "");
    }

    public String getPriceNames() {
        return pref.getString(KEY_PRICE_NAMES, "");
    }

    public String getFlowerNames() {
        return pref.getString(KEY_FLOWER_NAMES, "");
    }

    public void removeFlower(int ID) {
        // Treats the stored flower string as comma-separated ids and rebuilds it without every
        // entry equal to the decimal form of ID; for example "3,5,3,7" with ID 3 becomes "5,7",
        // and removing the only id leaves an empty string.
        String ids = pref.getString(KEY_FLOWER, "");
        edit = pref.edit();
        // When nothing is stored, the editor is left unused and nothing is written.
        if (!ids.isEmpty()){
            String[] dids = ids.split(",");
            String newIds = "";
            for (String id : dids) {
                if (!id.equals(String.valueOf(ID))) {
                    // The first kept id goes in bare and each later one gets a leading comma, so
                    // the result never starts with a comma.
                    if (newIds.isEmpty()) {
                        newIds += id;
                        continue;
                    }
                    newIds += ( ","+id);

                }
            }
            // Only the flower id key is rewritten; the flower names key keeps its old value.
            edit.putString(KEY_FLOWER, newIds);
            edit.apply();
        }
    }

}
