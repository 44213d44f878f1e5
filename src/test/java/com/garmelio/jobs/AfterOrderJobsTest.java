/*
 * Orders a Chocolate Fudge Cake with ROSES, paid cash on delivery, then fills the after-order
 * screen with a cake message, two delivery options and special instructions. It checks what the
 * backend stored for the order, the thank-you screen's texts and points, and a four-star rating.
 * Leaving the thank-you screen must clear the order id kept in preferences.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CashOnDeliveryFragment;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.ThankYouFreagment;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Job 19: delivery options and cake messages after the order, the thank-you summary and the rating. */
public class AfterOrderJobsTest extends CheckoutFlow {

    @Test
    public void deliveryOptionsCakeMessageThankYouAndRating() throws Exception {
        // The cash on delivery screen is expected to show a total of AED 340.00.
        summary("Chocolate Fudge Cake", ROSES);
        payWith(R.id.pm_ll_cod, CashOnDeliveryFragment.class);
        awaitText("AED 340.00");
        click(R.id.btn_submit);
        await(OrderProcessedFragment.class);
        // The order id stays in preferences through the after-order screens and must be empty once
        // they are left.
        String orderId = new Prefs(activity).getOrderId();

        // One message field, for the cake only.
        LinearLayout cakes = activity.findViewById(R.id.ll_cake_item);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cake).getVisibility());
        assertEquals(1, cakes.getChildCount());
        EditText cake = (EditText) cakes.getChildAt(0);
        // The field's hint starts with the cake's name, which ties the message to that item.
        assertTrue(cake.getHint().toString().startsWith("Chocolate Fudge Cake"));
        cake.setText("Happy 30th Mona");
        click(R.id.rr_optional_1);
        pick(2);
        click(R.id.rr_optional_2);
        pick(3);
        // The "&" typed here is expected back as "and", both on the backend and on the thank-you
        // screen.
        type(R.id.et_message_1, "Ring twice & wait");
        click(R.id.btn_save);
        await(ThankYouFreagment.class);
        awaitText("Cash On Delivery");

        JSONObject order = backend.order(orderId);
        assertEquals("2", order.getString("rec_not"));
        assertEquals("3", order.getString("call_me"));
        assertEquals("Ring twice and wait", order.getString("special_instructions"));
        // The cake message is polled for until the backend has it under "201", since the test
        // doesn't assume it is stored by the time the thank-you screen shows.
        assertTrue(waitFor(() -> backend.order(orderId).optJSONObject("cake_messages").has("201")));
        assertEquals("Happy 30th Mona", backend.order(orderId).getJSONObject("cake_messages").getString("201"));

        List<String> thanks = texts();
        assertTrue(thanks.contains("Your order number is " + orderId));
        assertTrue(thanks.contains("AED 340.00"));
        assertTrue(thanks.contains("Ring twice and wait"));
        // The two delivery options picked above show as one line, joined by a comma.
        assertTrue(thanks.contains("Leave gift at door step (Home Deliveries Only), Call the recipient"));
        assertTrue(thanks.contains("Mona Ali"));
        assertTrue(thanks.contains("Chocolate Fudge Cake"));
        // The points shown are expected to be 295.
        assertEquals("295", text(R.id.tv_points));

        click(R.id.tv_like_4);
        // Tapping a star sends the rating right away; the dialog names the order id and the number
        // of stars, and the backend stores the rating as a number.
        assertTrue(closeMessage().contains("Thank you for rating your order " + orderId + " with 4 stars"));
        assertEquals(4, backend.order(orderId).getInt("rating"));

        click(R.id.btn_submit);
        await(HomeFragmentV2.class);
        assertEquals("", new Prefs(activity).getOrderId());
    }
}
