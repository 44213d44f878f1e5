/*
 * Drives product pages from the home screen's category list through the detail to the cart,
 * reading the backend cart to check what was added. The first test covers the gallery, the video
 * player, the delivery date, sizes, a vase and a finishing-touch add-on; the second picks a cake
 * flavour on a wheel and triggers the preparation-time warning; the third picks a day with no
 * delivery and follows the popup to the promo list. openProduct() and pickDate() are the shared
 * steps, and lines() turns the backend cart into a sorted map so its text can be compared as one
 * string.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.activity.VideoViewDialog;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.FinishingTouchFragment;
import com.garmelio.fragment.FragmentProductFromPopup;
import com.garmelio.fragment.FragmentProductV2;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.ProductDetailFragment;
import com.garmelio.fragment.ProductDetailFragmentV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Job 8, a product's detail to the cart with add-ons, and job 11, the promo category list that a
 * product which can't be delivered on the chosen date leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest extends CatalogSteps {

    @Test
    public void detailShowsGalleryVideoSizesVasesAndDateThenAddsToCartWithAddOns() throws Exception {
        openProduct("Flowers", "Red Rose Bouquet");
        // The detail is ready once the default size's price appears.
        waitForText("AED 180.00");
        // The carousel's first child is its ViewPager, expected to hold three pages.
        assertEquals(3, ((ViewPager) ((ViewGroup) view(R.id.carouselView)).getChildAt(0)).getAdapter().getCount());
        click(R.id.pd_watch_video);
        // The video opens as a separate activity whose url extra is built from the backend's
        // origin and the product id.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(App.backend().origin() + "/video/101.mp4", video.getStringExtra("url"));
        // The player is built from that very intent to prove it loads the same URL it was given.
        VideoViewDialog player = Robolectric.buildActivity(VideoViewDialog.class, video).setup().get();
        assertEquals(video.getStringExtra("url"), shadowOf((VideoView) player.findViewById(R.id.vvd_video_view)).getVideoURIString());

        LocalDate date = LocalDate.now().plusDays(2);
        // 1 January and 25 December are skipped by one day; the third test shows that 1 January
        // has no deliveries.
        if (date.getDayOfMonth() == 1 && date.getMonthValue() == 1 || date.getDayOfMonth() == 25 && date.getMonthValue() == 12) {
            date = date.plusDays(1); // a day with deliveries
        }
        // pickDate waits for the product to reload, so the date text and Prefs can be checked
        // right after.
        pickDate(date);
        String shown = date.format(DateTimeFormatter.ISO_LOCAL_DATE);
        waitForText(shown);
        // The chosen date is kept in Prefs in the same ISO form that is shown.
        assertEquals(shown, new Prefs(activity).getDeliveryDate());

        RecyclerView sizes = view(R.id.recyclerView_box);
        // Each size row reads name, stems and two prices; the second price of the 12-rose row is
        // the 180 first shown.
        assertEquals(Arrays.asList("12 Roses | 12 stems | AED 150.00 | AED 180.00", "24 Roses | 24 stems | AED 270.00 | AED 300.00",
                "36 Roses | 36 stems | AED 370.00 | AED 400.00"), rows(sizes));
        click(row(sizes, "24 Roses"));
        // Picking a size sets the main price to that size's first price.
        assertEquals("AED 270.00", text(R.id.pd_tv_price));
        click(row(view(R.id.recyclerView_box_vas), "Glass Vase"));

        click(R.id.pd_ll_add_to_cart);
        waitFor(FinishingTouchFragment.class);
        waitForText("Teddy Bear");
        View teddy = row(view(R.id.ft_recycler), "Teddy Bear");
        // One tap on plus gives quantity 1.
        click(teddy.findViewById(R.id.ft_btn_plus));
        assertEquals("1", ((TextView) teddy.findViewById(R.id.ft_tv_qty)).getText().toString());
        // Waits for the backend cart to hold two lines before comparing its text, which lists keys
        // sorted as strings.
        assertTrue(App.pumpUntil(() -> lines().size() == 2, 8000));
        assertEquals("{101{1}2{2}1=1, 502=1}", lines().toString());
        assertEquals("AED 380.00", cart().getString("items_subtotal"));
        // A second tap on add to cart, now from the finishing-touch screen, goes on to the cart.
        click(R.id.pd_ll_add_to_cart);
        waitFor(CartFragment.class);
    }

    /** A theme cake goes to the cart in the flavour picked on the wheel; a cake for today warns of its preparation time. */
    @Test
    public void cakesTakeAFlavourAndWarnOfPreparationTime() throws Exception {
        openProduct("Cakes", "Theme Birthday Cake");
        waitForText("Chocolate");
        click(R.id.pd_ll_product_options_2);
        Dialog sheet = dialog(R.id.wheelview);
        View wheel = sheet.findViewById(R.id.wheelview);
        // Scrolling the wheel to two fifths of its height selects Red Velvet, as the label then
        // shows.
        wheel.scrollTo(0, 2 * wheel.getHeight() / 5);
        click(sheet.findViewById(R.id.btn_done));
        assertEquals("Red Velvet", text(R.id.pd_tv_flavor_name));
        click(R.id.pd_ll_add_to_cart);
        waitFor(FinishingTouchFragment.class);
        assertEquals("{203{6}63=1}", lines().toString());

        // Back to home so the next cake opens from a fresh category list.
        activity.onBackPressed();
        waitFor(HomeFragmentV2.class);
        openProduct("Cakes", "Chocolate Fudge Cake");
        click(R.id.tv_date);
        // Select date confirms the sheet's default day; for this cake that day is too soon, and
        // the warning names tomorrow.
        click(dialog(R.id.date_selector).findViewById(R.id.date_selector));
        assertEquals("Chocolate Fudge Cake needs 24 hours to prepare; it will be delivered tomorrow.",
                ((TextView) dialog(R.id.cd_message).findViewById(R.id.cd_message)).getText().toString());
    }

    /** Job 11: on a day with no delivery the product can't be added; the popup leads to what can be delivered. */
    @Test
    public void undeliverableDateLeadsToThePromoCategoryList() throws Exception {
        openProduct("Flowers", "Red Rose Bouquet");
        // 1 January of next year is always in the future and has no deliveries.
        int year = LocalDate.now().getYear() + 1;
        pickDate(LocalDate.of(year, 1, 1));
        waitForText(year + "-01-01");

        // The tap raises a popup instead of adding the product.
        click(R.id.pd_ll_add_to_cart);
        Dialog popup = dialog(R.id.cd_yes);
        assertEquals("We do not deliver on 1 January " + year + ". See what we can deliver instead.",
                ((TextView) popup.findViewById(R.id.cd_message)).getText().toString());
        click(popup.findViewById(R.id.cd_cancel));
        waitFor(ProductDetailFragmentV2.class);
        // Cancel keeps the user on the detail, and nothing reaches the cart.
        assertEquals("0", cart().getString("item_count"));

        click(R.id.pd_ll_add_to_cart);
        click(dialog(R.id.cd_yes).findViewById(R.id.cd_yes));
        waitFor(FragmentProductFromPopup.class);
        // The popup's list holds four products that can be delivered.
        waitForText("4 Items Found");
        RecyclerView list = view(R.id.recyleProductview);
        assertEquals(Arrays.asList("Red Rose Bouquet | AED 150.00", "White Roses Box | AED 220.00",
                "Pink Roses Hand-tied | AED 175.00", "Roses and Chocolates | AED 240.00"), rows(list));
        click(row(list, "White Roses Box"));
        // From this list the product opens in the older detail screen, ProductDetailFragment, not
        // V2.
        waitFor(ProductDetailFragment.class);
        waitForText("AED 220.00");
        click(R.id.tv_date);
        // Its date sheet still opens there.
        dialog(R.id.date_selector);
    }

    /**
     * Opens the home category by name, then the product row by name; each step waits for its
     * screen and a known text.
     */
    private void openProduct(String category, String name) {
        openFromHome(R.id.recycler_view_category_list, category);
        waitFor(FragmentProductV2.class);
        waitForText("Items Found");
        click(row(view(R.id.recyleProductview), name));
        waitFor(ProductDetailFragmentV2.class);
        waitForText(name);
    }

    /** The delivery date calendar: the day's cell in its month, then Select date; the product reloads. */
    private void pickDate(LocalDate date) {
        RecyclerView sizes = view(R.id.recyclerView_box);
        // The sizes adapter before the pick; the reload replaces it, which is how the end of the
        // pick is detected.
        RecyclerView.Adapter<?> before = sizes.getAdapter();
        click(R.id.tv_date);
        Dialog picker = dialog(R.id.date_selector);
        RecyclerView months = picker.findViewById(R.id.recycler_view);
        // Months sit at one position each, counted as (year - 2017) * 12 + month - 1, e.g. 9 * 12
        // + 2 = 110 for March of the ninth year after; the next line checks the header it lands
        // on.
        View month = holder(months, (date.getYear() - 2017) * 12 + date.getMonthValue() - 1).itemView;
        assertEquals(date.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)), ((TextView) month.findViewById(R.id.month_year)).getText().toString());
        RecyclerView days = month.findViewById(R.id.recycler_view);
        // The first cell whose text equals the day number is tapped; if none does, no day is
        // tapped and Select date confirms whatever is already selected.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().equals("" + date.getDayOfMonth())) {
                click(days.getChildAt(i));
                break;
            }
        }
        click(picker.findViewById(R.id.date_selector));
        // Waits up to 8000 for the product to reload with a new sizes adapter.
        assertTrue(App.pumpUntil(() -> sizes.getAdapter() != before, 8000));
    }

    /** The stand-in's cart for this device: product id string to quantity. */
    private static Map<String, String> lines() {
        // TreeMap keeps the lines sorted by key, so toString gives one stable order whatever order
        // the backend returns them in.
        Map<String, String> lines = new TreeMap<>();
        try {
            JSONArray products = cart().getJSONArray("products_array");
            for (int i = 0; i < products.length(); i++) {
                JSONObject line = products.getJSONObject(i);
                lines.put(line.getString("product_id_string"), line.getString("quantity"));
            }
        } catch (Exception e) {
            // JSON errors turn unchecked, so lines() needs no throws clause and can be called
            // inside the wait condition.
            throw new IllegalStateException(e);
        }
        return lines;
    }
}
