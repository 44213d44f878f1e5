package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.fragment.ProductDetailFragmentV2;
import com.garmelio.fragment.ReviewsFragment;
import com.garmelio.fragment.VideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 12: the product videos and the customers' reviews, both from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class VideosReviewsJobsTest extends CatalogSteps {

    @Test
    public void videosLeadToTheirProductsAndReviewsListNewestFirst() {
        openFromDrawer("VIDEOS");
        waitFor(VideosFragment.class);
        waitForText("150.00");
        assertEquals("Red Rose Bouquet", text(R.id.chslv_price));
        click(R.id.video_btn_go_to_product);
        waitFor(ProductDetailFragmentV2.class);
        waitForText("AED 150.00");
        activity.onBackPressed();
        waitFor(VideosFragment.class);
        waitForText("150.00");
        RecyclerView videos = view(R.id.recyclerVideoView);
        assertEquals(Arrays.asList("Red Rose Bouquet", "Oriental Lilies", "Red Velvet Heart Cake", "Orchid Plant"), rows(videos));
        click(row(videos, "Orchid Plant"));
        waitForText("210.00");
        assertEquals("Orchid Plant", text(R.id.chslv_price));
        click(R.id.video_btn_go_to_product);
        waitFor(ProductDetailFragmentV2.class);
        waitForText("AED 210.00");
        activity.onBackPressed();
        waitFor(VideosFragment.class);

        openFromDrawer("REVIEWS");
        waitFor(ReviewsFragment.class);
        waitForText("Aisha K.");
        List<String> reviews = rows(view(R.id.review_list));
        assertEquals(4, reviews.size());
        assertEquals(Arrays.asList("Aisha K. | Mar, 02 2024 | Trustpilot | Beautiful roses",
                "Rahul M. | Feb, 20 2024 | Trustpilot | Tasty cake", "Sophie L. | Feb, 14 2024 | Google | Perfect for Valentine's",
                "Omar F. | Jan, 28 2024 | Trustpilot | Good but small"),
                Arrays.asList(head(reviews.get(0)), head(reviews.get(1)), head(reviews.get(2)), head(reviews.get(3))));
    }

    /** Name, date, source and title of a review row (after its initial). */
    private static String head(String row) {
        return String.join(" | ", Arrays.asList(row.split(" \\| ")).subList(1, 5));
    }
}
