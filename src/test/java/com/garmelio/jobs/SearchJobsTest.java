/*
 * Exercises the search screen against the backend's hit pages, and the occasion lists reached from
 * the drawer, by reading what the lists show. Search tests open the screen from the bottom bar
 * with search(), set the query text with type() and read the result label with count(); names()
 * scrolls through every hit to read its title. Occasion tests open one list after another with
 * openOccasion(), which checks the list's id argument and waits for a known product.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.AlgoleaSearchFragment;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 9 and 10: search through Algolia's client, and the occasions' product lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends NavigationSteps {

    @Test
    public void searchShowsHitsPageByPageAndOpensAProduct() throws Exception {
        // Four hits per page, so the nine hits arrive as pages of 4, 4 and 1.
        App.backend().settings().put("max_hits_per_page", 4);
        MainActivity activity = search();
        type(activity, "birthday");
        RecyclerView hits = activity.findViewById(R.id.recyclersearchView);
        // nine hits come in pages of four as the user scrolls down
        assertTrue(App.pumpUntil(() -> hits.getAdapter().getItemCount() == 4, 8000));
        // Each poll scrolls another 1000 px until all nine hits are loaded.
        assertTrue(App.pumpUntil(() -> {
            hits.scrollBy(0, 1000);
            return hits.getAdapter().getItemCount() == 9;
        }, 10000));
        assertEquals("9 Items Found", count(activity));
        List<String> names = names(activity);
        assertTrue(names.containsAll(Arrays.asList("Theme Birthday Cake", "Happy Birthday Balloon Bunch", "Red Rose Bouquet")));
        // Nine distinct names prove that no page was added twice.
        assertEquals(9, names.stream().distinct().count());

        click(find(hits, "Theme Birthday Cake"));
        assertTrue(shows(activity, ProductDetailFragmentV2.class));
        // The detail is opened with the product's id 203 as its argument.
        assertEquals(203, screen(activity, ProductDetailFragmentV2.class).getArguments().getInt("id"));
        assertTrue(App.pumpUntil(() -> find(activity.findViewById(R.id.frame), "Theme Birthday Cake") != null, 8000));

        activity.onBackPressed();
        // Back returns to the search screen with its query and count kept.
        assertTrue(shows(activity, AlgoleaSearchFragment.class));
        assertEquals("birthday", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
        assertTrue(App.pumpUntil(() -> "9 Items Found".equals(count(activity)), 8000));
    }

    @Test
    public void searchWithNoHitsAndAnEmptiedFieldShowNothing() throws Exception {
        MainActivity activity = search();
        RecyclerView hits = activity.findViewById(R.id.recyclersearchView);
        type(activity, "zebra");
        // An unknown word reads as 0 items and leaves the list empty.
        assertTrue(App.pumpUntil(() -> "0 Items Found".equals(count(activity)), 8000));
        assertEquals(0, hits.getAdapter().getItemCount());

        type(activity, "roses");
        assertTrue(App.pumpUntil(() -> hits.getAdapter().getItemCount() == 5, 8000));
        // A fixed 500 wait, since the expected state is an absence that no condition can await.
        type(activity, "");
        App.pumpUntil(() -> false, 500);
        assertEquals(0, hits.getAdapter().getItemCount());
        // Clearing the field blanks the count label instead of showing "0 Items Found".
        assertEquals("", count(activity));
    }

    @Test
    public void occasionsOpenTheirProductLists() throws Exception {
        MainActivity activity = App.start();
        fromDrawer(activity, "OCCASION");
        assertTrue(shows(activity, SearchFragment.class));
        RecyclerView occasions = activity.findViewById(R.id.recyclersearchView);
        // Waits for the adapter to exist and hold the seven occasions.
        assertTrue(App.pumpUntil(() -> occasions.getAdapter() != null && occasions.getAdapter().getItemCount() == 7, 8000));
        // Lays the list out so its rows exist before their texts are read.
        App.layout(activity);
        assertEquals(Arrays.asList("Birthday", "Anniversary", "Love and Romance", "Get Well Soon", "New Baby", "Thank You", "Customized Cakes"),
                App.texts(occasions));

        // Birthday opens list id 51 with nine products.
        openOccasion(activity, "Birthday", 51, "9 Items Found", "Sunshine Mixed Bouquet");
        activity.onBackPressed();
        assertTrue(shows(activity, SearchFragment.class));
        openOccasion(activity, "Anniversary", 52, "6 Items Found", "Calla Lily Vase");
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity search() {
        // Opens search from the bottom bar and fails unless the search screen shows.
        MainActivity activity = App.start();
        activity.findViewById(R.id.bottom_nav_ll_search).performClick();
        assertTrue(shows(activity, AlgoleaSearchFragment.class));
        return activity;
    }

    /**
     * Sets the query directly, with no key events.
     */
    private static void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    private static String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtNumberofItem)).getText().toString();
    }

    /** The product names the hits list holds, scrolling through it. */
    private static List<String> names(MainActivity activity) {
        RecyclerView hits = activity.findViewById(R.id.recyclersearchView);
        List<String> names = new ArrayList<>();
        // Each position is scrolled into place and laid out, since findViewByPosition finds only
        // laid-out rows; the list returns to the top afterwards.
        for (int i = 0; i < hits.getAdapter().getItemCount(); i++) {
            hits.scrollToPosition(i);
            App.layout(activity);
            View item = hits.getLayoutManager().findViewByPosition(i);
            names.add(((TextView) item.findViewById(R.id.txtTitle)).getText().toString());
        }
        hits.scrollToPosition(0);
        App.layout(activity);
        return names;
    }

    /**
     * Taps the occasion's row, checks that the list opened with id as its argument, then waits for
     * product and the found count text.
     */
    private static void openOccasion(MainActivity activity, String name, int id, String found, String product) {
        click(find(activity.findViewById(R.id.recyclersearchView), name));
        assertTrue(shows(activity, FragmentProductV2.class));
        assertEquals(id, screen(activity, FragmentProductV2.class).getArguments().getInt("id"));
        assertTrue(name, App.pumpUntil(() -> find(activity.findViewById(R.id.frame), product) != null, 8000));
        assertTrue(App.texts(activity.findViewById(R.id.frame)).contains(found));
    }
}
