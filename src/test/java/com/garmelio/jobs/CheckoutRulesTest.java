/*
 * Covers the refusals along the cart and checkout flow. Most tests drive the screens through
 * CheckoutFlow's helpers to where a rule applies and trigger it. They check the message from
 * closeMessage() or a dialog, that the app stays on the same screen, and that no order or discount
 * was recorded. The last test instead follows one accepted order and checks every total on the
 * summary, on the cash-on-delivery screen and in the stored order against one computed figure.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CartFragment;
import com.garmelio.fragment.CashOnDeliveryFragment;
import com.garmelio.fragment.DeliveryFragment;
import com.garmelio.fragment.DiscountFragment;
import com.garmelio.fragment.MoneyTransferFragment;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.OrderSummary;
import com.garmelio.fragment.PaymentCreditCardFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/** The rules the cart and checkout jobs rest on, and their error paths. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutRulesTest extends CheckoutFlow {

    /**
     * Shared by the card refusals and the server-refused money transfer below, which shows the
     * same text.
     */
    private static final String CARD_REFUSED = "Some information are not valid, please check the card details again.";

    @Test
    public void cartBelowTheMinimumTotalCannotCheckOut() throws Exception {
        // Starts without a cart helper, so the cart holds exactly one box.
        start();
        addToCart("Belgian Chocolate Box");
        openCart();
        signInFromCart();
        click(R.id.cart_btn_checkout);
        assertTrue(closeMessage().contains("Value of your shopping cart is below minimum order limit of AED 100.00"
                + ".Please add more products to your shopping cart."));
        // The refusal leaves the customer on the cart.
        await(CartFragment.class);

        // Two boxes, AED 190: past the minimum, and past AED 150 the cross-sell offers come first.
        row(activity.findViewById(R.id.cart_recycler), "Belgian Chocolate Box").findViewById(R.id.cart_img_add).performClick();
        // Two boxes are AED 190, so one box is 95 and the single box was below the AED 100
        // minimum.
        awaitText("AED 190.00");
        click(R.id.cart_btn_checkout);
        await(DiscountFragment.class);
    }

    @Test
    public void cardFormChecksItsFieldsAndTheGatewayRefusesBadCards() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_card, PaymentCreditCardFragment.class);

        // Each step fills one more field and submits; the expected message is the next check the
        // form reaches, so the steps follow the order of the form's checks.
        String[][] steps = {
                {null, "Please Enter Card Holder Name"},
                {"name", "Please Enter Card Number"},
                {"number", "Please Enter CVV Number"},
                {"cvv", "Please Enter Card Expiration Date"},
                {"expiry", "Sorry, we only accept Visa, Master Card, American Express and Discover cards."},
                {"4242424242424241", CARD_REFUSED},
                {"4242424242424242 cvv 12", CARD_REFUSED},
        };
        for (String[] step : steps) {
            if ("name".equals(step[0])) {
                type(R.id.et_card_holder_name, "Dana Demo");
            } else if ("number".equals(step[0])) {
                type(R.id.et_card_number, "3530111333300000");
            } else if ("cvv".equals(step[0])) {
                type(R.id.et_card_cvv, "123");
            } else if ("expiry".equals(step[0])) {
                expiry();
            } else if (step[0] != null) {
                type(R.id.et_card_number, step[0].substring(0, 16));
                type(R.id.et_card_cvv, step[0].contains("cvv") ? "12" : "123");
            }
            click(R.id.btn_use_card);
            // The step's message doubles as the assertion text, so a failing step names itself.
            assertTrue(step[1], closeMessage().contains(step[1]));
        }
        await(PaymentCreditCardFragment.class);
        // None of the refusals leaves an order in the backend under the id in Prefs.
        assertNull(backend.order(new Prefs(activity).getOrderId()));
    }

    @Test
    public void unavailableDatesAreRefusedForSlotsAndAtTheDateCheck() throws Exception {
        cartOfTwo(ROSES, CHOCOLATES);
        checkoutToInformation();
        information(1);
        newAddress("Mona Ali");

        // Walks forward from tomorrow to the next 25 December or 1 January, which comes within a
        // year; the time-slot step must refuse that day.
        LocalDate closed = LocalDate.now().plusDays(1);
        while (!MonthDay.from(closed).equals(MonthDay.of(12, 25)) && !MonthDay.from(closed).equals(MonthDay.of(1, 1))) {
            closed = closed.plusDays(1);
        }
        pickDate(closed);
        click(R.id.et_time);
        // The refusal spells the day with d MMMM yyyy in US English: no leading zero on the day,
        // the month written out.
        String refusal = "We do not deliver on " + closed.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US)) + ".";
        assertTrue(closeMessage().contains(refusal));

        LocalDate day = deliveryDay(2);
        delivery(day);
        // The day gets fully booked while the customer reads the summary.
        backend.settings().put("closed_dates", new JSONArray().put(day.toString()));
        click(R.id.os_btn_send);
        Dialog confirm = awaitDialog();
        // The texts are collected from the dialog's whole window, since the message sits in the
        // dialog, not in the activity.
        List<String> message = com.garmelio.App.texts(confirm.getWindow().getDecorView());
        assertTrue(message.toString(), message.contains("We do not deliver on "
                + day.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US)) + ". Please choose another date."));
        // Cancelling keeps the summary open so another date can be chosen.
        confirm.findViewById(R.id.cd_cancel).performClick();
        await(OrderSummary.class);
    }

    @Test
    public void anOrderTheServerRefusesIsNotPlaced() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_money_transfer, MoneyTransferFragment.class);
        // The cart is emptied meanwhile (another device of the same customer).
        String customer = "" + new Prefs(activity).getUserId();
        // clearcart answers with the string "true", read here with getString.
        assertEquals("true", call("action", "clearcart", "customer_id", customer).getString("result"));

        click(R.id.btn_submit);
        // The server's refusal shows the card refusal text even for a money transfer, and the app
        // stays on the transfer screen.
        assertTrue(closeMessage().contains(CARD_REFUSED));
        await(MoneyTransferFragment.class);
        // Prefs keeps an empty order id, and the backend holds no order under 100001.
        assertEquals("", new Prefs(activity).getOrderId());
        assertNull(backend.order("100001"));
    }

    @Test
    public void couponsThatDoNotApplyLeaveTheTotal() throws Exception {
        summary(ROSES, CHOCOLATES);
        click(R.id.tab_ll_coupon);
        // FLOWERS50 needs AED 250 while this cart's subtotal is 245; GIFT99 is not valid. Each
        // must leave the discount hidden and the total at 290.
        String[][] coupons = {{"FLOWERS50", "The coupon FLOWERS50 needs products worth AED 250.00"}, {"GIFT99", "The coupon GIFT99 is not valid"}};
        for (String[] coupon : coupons) {
            type(R.id.tab_content_et_coupon, coupon[0]);
            click(R.id.tab_content_btn_coupon);
            assertTrue(coupon[1], closeMessage().contains(coupon[1]));
            assertEquals(View.GONE, activity.findViewById(R.id.tv_discount_amount).getVisibility());
            assertEquals("AED 290.00", text(R.id.tv_total_amount));
        }
        // An empty code gets its own prompt rather than the not-valid message.
        type(R.id.tab_content_et_coupon, "");
        click(R.id.tab_content_btn_coupon);
        assertTrue(closeMessage().contains("Please enter Coupon Code"));
    }

    @Test
    public void summaryTotalsAreTheStandInsAndTheOrdersTotals() throws Exception {
        summary(ROSES, CHOCOLATES);
        click(R.id.btn_tab_reward);
        // Waiting for the relabelled button shows the points were applied before amounts are read.
        awaitText("Refund to account");

        // 150 + 95; Sharjah 15 + fixed-time slot 30; 250 points worth AED 25; VAT 5 % inside the total.
        double total = 245 + 45 - 25, vat = total * 5 / 105;
        assertEquals("AED 245.00", text(R.id.tv_subtotal_amount));
        assertEquals("AED 45.00", text(R.id.tv_shipping_amount));
        assertEquals("-AED 25.00", text(R.id.tv_discount_amount));
        assertEquals(String.format(Locale.US, "AED %.2f", total), text(R.id.tv_total_amount));
        assertEquals(String.format(Locale.US, "AED %.2f", vat), text(R.id.tv_vat_amount));
        assertEquals(String.format(Locale.US, "AED %.2f", total - vat), text(R.id.tv_vat_excl_amount));
        // Prefs keeps the checkout amount without currency, with two decimals in US format, here
        // 265.00.
        assertEquals(String.format(Locale.US, "%.2f", total), new Prefs(activity).getCheckoutAmount());

        payWith(R.id.pm_ll_cod, CashOnDeliveryFragment.class);
        // The cash-on-delivery screen must list the rewards line before its total is read.
        awaitText("Rewards Discount");
        assertEquals(String.format(Locale.US, "AED %.2f", total), text(R.id.cod_tv_order_total));
        click(R.id.btn_submit);
        await(OrderProcessedFragment.class);
        JSONObject order = backend.order(new Prefs(activity).getOrderId());
        // Doubles are compared within 0.001, since 265 and 25 are stored as floating-point
        // numbers.
        assertEquals(total, order.getDouble("total"), 0.001);
        assertEquals(25, order.getDouble("discount"), 0.001);
        assertEquals(250, order.getInt("points_redeemed"));
        JSONObject account = call("action", "getAccountRewards", "email_address", EMAIL);
        // The 250 redeemed points are gone; the new balance equals the 245 subtotal and, at the 10
        // points per AED seen above, is worth 24.5.
        assertEquals("245 points worth AED 24.5", account.getString("points_balance"));
    }
}
