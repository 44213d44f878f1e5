package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.fragment.FragmentFilterV2;
import com.garmelio.fragment.FragmentFilterV2Level2;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.fragment.ViewFiltersV2;
import com.garmelio.models.FilterExpandableListGroupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 6 and 7: a category's product list (pages, bubbles) and its filters and sorting. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest extends CatalogSteps {

    @Test
    public void categoryListLoadsItsPagesAndBubblesOpenOtherCategories() {
        openFromHome(R.id.recycler_view_category_list, "Flowers");
        waitFor(FragmentProductV2.class);
        waitForText("10 Items Found");
        // Eight products a page: scrolling down brings the second page under the banner and the first.
        RecyclerView list = view(R.id.recyleProductview);
        // Each pump scrolls to the last row and lays the window out again, which lets the list ask
        // for its next page; it stops once that page has arrived.
        assertTrue(App.pumpUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            App.layout(activity);
            // 11 rows: the ten products plus a banner row, which names() skips.
            return list.getAdapter().getItemCount() == 11;
        }, 8000));
        assertEquals(Arrays.asList("Red Rose Bouquet", "White Roses Box", "Pink Roses Hand-tied", "Oriental Lilies",
                "Calla Lily Vase", "Sunshine Mixed Bouquet", "Pastel Garden Bouquet", "Tulip Mix",
                "Roses and Chocolates", "Cake and Flowers Combo"), names());

        // The bubbles are the home screen's; the second opens the cakes.
        assertEquals("Cakes", text(R.id.bubble_tv_name_2));
        // The second bubble reloads the list with the cakes category in place of flowers.
        click(R.id.bubble_img_image_2);
        waitForText("6 Items Found");
        assertEquals(Arrays.asList("Chocolate Fudge Cake", "Red Velvet Heart Cake", "Theme Birthday Cake",
                "Fresh Fruit Cake", "Strawberry Cream Cake", "Cake and Flowers Combo"), names());

        // Back from the product list returns to the home screen.
        activity.onBackPressed();
        waitFor(HomeFragmentV2.class);
    }

    @Test
    public void filterAndSortReloadTheList() {
        openFlowers();
        click(R.id.ll_filter);
        choosePrice("AED 200 to 300");
        // On the price-range screen the toolbar button applies the pick and goes back to the list.
        click(bar(R.id.toolbar_clears));
        waitFor(FragmentProductV2.class);
        waitForText("4 Items Found");
        assertEquals(Arrays.asList("White Roses Box", "Calla Lily Vase", "Roses and Chocolates", "Cake and Flowers Combo"), names());

        click(R.id.ll_sort);
        waitFor(FragmentFilterV2.class);
        waitForText("AED 200 to 300");
        // Sort from high to low with the large-image layout, then apply both together.
        click(R.id.rb_high_to_low);
        click(R.id.rb_large_image);
        click(R.id.btn_apply);
        waitFor(FragmentProductV2.class);
        waitForText("4 Items Found");
        assertEquals(Arrays.asList("Cake and Flowers Combo", "Calla Lily Vase", "Roses and Chocolates", "White Roses Box"), names());
        // The large-image layout shows a single column.
        assertEquals(1, ((StaggeredGridLayoutManager) ((RecyclerView) view(R.id.recyleProductview)).getLayoutManager()).getSpanCount());

        // The applied filters: dropping the price range keeps the sort and brings back all ten.
        click(R.id.tv_view_filters);
        waitFor(ViewFiltersV2.class);
        RecyclerView applied = view(R.id.recycler_view);
        // Every applied filter, the sort included, has its own row with a Remove action.
        assertEquals(Arrays.asList("AED 200 to 300 | Remove", "High to Low | Remove"), rows(applied));
        click(row(applied, "AED 200 to 300").findViewById(R.id.img_close));
        click(R.id.btn_applay);
        waitFor(FragmentProductV2.class);
        waitForText("10 Items Found");
        List<String> names = names();
        // Only the first five names are checked; the sort survives, so the list leads with the
        // four priced 200 to 300.
        assertEquals(Arrays.asList("Cake and Flowers Combo", "Calla Lily Vase", "Roses and Chocolates", "White Roses Box", "Tulip Mix"),
                names.subList(0, 5));
    }

    /** Picks stay unapplied until Apply; applied filters outlive a product's detail; Clear all and a bubble drop them. */
    @Test
    public void filterStateIsKeptUntilCleared() {
        openFlowers();
        click(R.id.ll_filter);
        choosePrice("AED 200 to 300");
        // Going back twice without applying leaves the range unapplied: the list keeps all ten and
        // shows no View filters link.
        click(bar(R.id.img_back));
        waitFor(FragmentFilterV2.class);
        waitForText("AED 200 to 300");
        click(bar(R.id.img_back));
        waitFor(FragmentProductV2.class);
        waitForText("10 Items Found");
        assertFalse(texts().contains("View filters"));

        click(R.id.ll_filter);
        choosePrice("AED 200 to 300");
        click(bar(R.id.toolbar_clears));
        waitForText("4 Items Found");
        // Opening a product's detail and coming back must keep the applied filter.
        click(row(view(R.id.recyleProductview), "Calla Lily Vase"));
        waitFor(ProductDetailFragmentV2.class);
        waitForText("AED 260.00");
        activity.onBackPressed();
        waitFor(FragmentProductV2.class);
        waitForText("4 Items Found");

        // The applied range shows chosen when the price filter opens again.
        click(R.id.ll_filter);
        choosePrice(null);
        // The range label carries its product count, 4, once the price screen binds.
        waitForText("AED 200 to 300 (4)");
        ExpandableListView ranges = view(R.id.expandable_list);
        List<String> chosen = new ArrayList<>();
        // The selected flag is read from the adapter's group models, not from the rows drawn on
        // screen.
        for (int i = 0; i < ranges.getExpandableListAdapter().getGroupCount(); i++) {
            FilterExpandableListGroupModel range = (FilterExpandableListGroupModel) ranges.getExpandableListAdapter().getGroup(i);
            if (range.isSelected()) chosen.add(range.getName());
        }
        assertEquals(Arrays.asList("AED 200 to 300"), chosen);
        click(bar(R.id.img_back));
        waitFor(FragmentFilterV2.class);
        // On the top filter screen the same toolbar button clears every filter, so all ten come
        // back.
        click(bar(R.id.toolbar_clears));
        waitFor(FragmentProductV2.class);
        waitForText("10 Items Found");

        click(R.id.ll_filter);
        choosePrice("AED 100 to 200");
        click(bar(R.id.toolbar_clears));
        waitForText("6 Items Found");
        // A bubble reloads the list without the applied range.
        click(R.id.bubble_img_image_1);
        waitForText("10 Items Found");
    }

    private void openFlowers() {
        openFromHome(R.id.recycler_view_category_list, "Flowers");
        waitFor(FragmentProductV2.class);
        waitForText("10 Items Found");
    }

    /** On the filter screen: Price, then one range (none when range is null). */
    private void choosePrice(String range) {
        waitFor(FragmentFilterV2.class);
        // "Categories" shows only once the filter list has bound, so the Price row can be found
        // before tapping it.
        waitForText("Categories");
        click(row(view(R.id.recycler_view), "Price"));
        waitFor(FragmentFilterV2Level2.class);
        if (range != null) {
            waitForText(range);
            pick(range);
        }
    }

    /** The product names of the shown list, in order (banner rows have none). */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows(view(R.id.recyleProductview))) {
            // rows() joins each row's texts with " | ", so the first part is the product name;
            // banner rows yield an empty string and are left out.
            if (!row.isEmpty()) names.add(row.split(" \\| ")[0]);
        }
        return names;
    }
}
