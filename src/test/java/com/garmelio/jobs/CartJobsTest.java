package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.DiscountFragment;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.YourInformationFragment;

import org.json.JSONObject;
import org.junit.Test;

/** Job 13: the cart, its quantities, removal and clearing, and the cross-sell screen. */
public class CartJobsTest extends CheckoutFlow {

    /**
     * These are the product_id_string keys that cart() maps to quantities, for the roses line and
     * the greeting card line.
     */
    private static final String ROSES_ID = "101{1}1", CARD_ID = "501";

    @Test
    public void cartChangesQuantitiesRemovesAndClears() throws Exception {
        start();
        addToCart("Red Rose Bouquet");
        addToCart("Belgian Chocolate Box");
        openCart();
        RecyclerView rows = activity.findViewById(R.id.cart_recycler);
        // One of each product: 150 for the roses plus 95 for the chocolates.
        assertEquals("AED 245.00", text(R.id.cart_tv_sub_total));

        // Roses: + + - leaves 2.
        row(rows, "Red Rose Bouquet (12 Roses)").findViewById(R.id.cart_img_add).performClick();
        awaitText("AED 395.00");
        row(rows, "Red Rose Bouquet (12 Roses)").findViewById(R.id.cart_img_add).performClick();
        awaitText("AED 545.00");
        row(rows, "Red Rose Bouquet (12 Roses)").findViewById(R.id.cart_img_remove).performClick();
        awaitText("AED 395.00");
        // A guest's cart is held under the device id, which the app sends as customer_id.
        assertEquals(2, cart(App.DEVICE_ID).getInt(ROSES_ID));

        // Edit, then remove the chocolates through the row's remove strip and delete button.
        click(R.id.toolbar_tv_edit);
        View chocolates = row(rows, "Belgian Chocolate Box");
        chocolates.findViewById(R.id.layout_remove).performClick();
        chocolates.findViewById(R.id.tv_final_delete).performClick();
        // 395 minus the chocolates' 95.
        awaitText("AED 300.00");
        assertFalse(shows("Belgian Chocolate Box"));
        // The item count follows quantities rather than lines: the two roses remain.
        assertEquals("Subtotal (2 items)", text(R.id.cart_tv_total_items));
        assertEquals("2", text(R.id.bottom_nav_tv_cart_items));
        JSONObject held = cart(App.DEVICE_ID);
        assertEquals(1, held.length());
        assertEquals(2, held.getInt(ROSES_ID));

        // Clear the cart: confirm, then the empty-cart message leads home.
        click(R.id.toolbar_tv_edit);
        click(R.id.toolbar_clear);
        // The confirm dialog must be answered yes before the cart is emptied.
        awaitDialog().findViewById(R.id.cd_yes).performClick();
        assertTrue(closeMessage().contains("Your Shopping Cart is empty"));
        await(HomeFragmentV2.class);
        assertEquals(0, cart(App.DEVICE_ID).length());
        // With nothing in the cart, the bottom bar hides its badge.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_nav_ll_cart_badge).getVisibility());
    }

    @Test
    public void crossSellAddsAddOnsAtTheirOfferPrice() throws Exception {
        cartOfTwo(ROSES, CHOCOLATES);
        click(R.id.cart_btn_checkout);
        await(DiscountFragment.class);
        awaitText("Special prices on add-ons for your order");
        RecyclerView offers = activity.findViewById(R.id.ft_recycler);
        View card = row(offers, "Greeting Card");
        card.findViewById(R.id.ft_btn_plus).performClick();
        card.findViewById(R.id.ft_btn_plus).performClick();
        // Each plus adds one card to the two products already there, so the badge reaches 4; the
        // minus then brings it to 3.
        assertTrue(App.pumpUntil(() -> "4".equals(text(R.id.bottom_nav_tv_cart_items)), 5000));
        row(offers, "Greeting Card").findViewById(R.id.ft_btn_minus).performClick();
        assertTrue(App.pumpUntil(() -> "3".equals(text(R.id.bottom_nav_tv_cart_items)), 5000));

        String customer = "" + new com.garmelio.classes.Prefs(activity).getUserId();
        assertEquals(1, cart(customer).getInt(CARD_ID));
        // The card at its cross-sell price of AED 10: 150 + 95 + 10.
        assertEquals("255.00", call("action", "getcart", "customer_id", customer, "cur", "AED").getString("items_AEDtotal"));
        // This continues past the cross-sell screen to Your Information.
        click(R.id.pd_ll_add_to_cart);
        await(YourInformationFragment.class);
    }
}
