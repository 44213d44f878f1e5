/*
 * Pays for the same two-product cart with each payment method and checks that an order is stored
 * with the right method and total and that the cart is emptied. Each test builds the summary
 * through the CheckoutFlow base, moves to one payment screen and then either submits, is declined,
 * or hands the app the result an external payment flow would return. The backend declines card and
 * Tabby payments until a test installs a decision with setPaymentDecision, so those tests see a
 * refusal first and then the success path. placedOrder() holds the shared end checks.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CashOnDeliveryFragment;
import com.garmelio.fragment.MoneyTransferFragment;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.PaymentCreditCardFragment;
import com.garmelio.fragment.PaymentMethodFragment;
import com.garmelio.tabby.CheckoutFragment;
import com.garmelio.tabby.TabbyPaymentFragment;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 18: each payment method from the payment screen to the placed order (finalCheckoutStep,
 * clearcart, the order processed screen). Card and Tabby payments are declined by their stand-ins
 * until the test approves them.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest extends CheckoutFlow {

    /** Roses 150 + chocolates 95, Sharjah 15 + fixed-time slot 30. */
    private static final double TOTAL = 290;

    /** The order now placed: its method and total as the stand-in keeps it, the cart emptied. */
    private JSONObject placedOrder(String method) throws Exception {
        // Everything below is read after the processed screen appears; the order id comes from
        // Prefs and the order itself from the backend.
        await(OrderProcessedFragment.class);
        Prefs prefs = new Prefs(activity);
        JSONObject order = backend.order(prefs.getOrderId());
        assertNotNull("no order " + prefs.getOrderId(), order);
        assertEquals(method, order.getString("payment_method"));
        // Compared as a double within 0.001, so 290 and 290.0 in the JSON both pass.
        assertEquals(TOTAL, order.getDouble("total"), 0.001);
        assertEquals("Mona Ali", order.getString("recipient"));
        // Both the user's cart on the backend and the app's own cart counter must be empty; the
        // counter is kept as a string, hence "0".
        assertEquals(0, cart("" + prefs.getUserId()).length());
        assertEquals("0", prefs.getCartCount());
        return order;
    }

    @Test
    public void cashOnDeliveryPlacesTheOrder() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_cod, CashOnDeliveryFragment.class);
        // A different address picked, then the screen left: it opens again on the saved address.
        click(R.id.tab_2);
        click(R.id.linereview_Back);
        await(PaymentMethodFragment.class);
        click(R.id.pm_ll_cod);
        await(CashOnDeliveryFragment.class);
        // The amount appears once the summary loads: 290 in AED with two decimals.
        awaitText("AED 290.00");
        assertEquals("Mona Ali", text(R.id.cod_et_name));
        click(R.id.btn_submit);
        // Submitting the form as loaded stores no cash_from key on the order.
        assertFalse(placedOrder("Cash On Delivery").has("cash_from"));
    }

    @Test
    public void cashOnDeliveryRefusedSaysWhy() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_cod, CashOnDeliveryFragment.class);
        awaitText("AED 290.00");
        // The cart emptied elsewhere meanwhile: the shop refuses the order.
        call("action", "clearcart", "customer_id", "" + new Prefs(activity).getUserId());
        click(R.id.btn_submit);
        assertTrue(closeMessage().contains("Your shopping cart is empty"));
        // The refusal comes as a message while the cash screen stays in place.
        assertTrue(screen() instanceof CashOnDeliveryFragment);
    }

    @Test
    public void moneyTransferPlacesTheOrder() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_money_transfer, MoneyTransferFragment.class);
        click(R.id.btn_submit);
        // Money transfer is placed straight on submit, with no gateway step.
        placedOrder("Money Transfer");
    }

    @Test
    public void cardIsDeclinedUntilTheGatewayApproves() throws Exception {
        summary(ROSES, CHOCOLATES);
        payWith(R.id.pm_ll_card, PaymentCreditCardFragment.class);
        type(R.id.et_card_holder_name, "Dana Demo");
        // The field formats the typed digits into groups of four separated by dashes.
        type(R.id.et_card_number, "4242424242424242");
        assertEquals("4242-4242-4242-4242", text(R.id.et_card_number));
        type(R.id.et_card_cvv, "123");
        expiry();
        // expiry() picks March two years ahead; the label shows the month's full English name and
        // the year.
        assertEquals("March, " + (java.time.LocalDate.now().getYear() + 2), text(R.id.tv_card_exp_dt));

        click(R.id.btn_use_card);
        // The first attempt is declined with the gateway's message, and no order is stored under
        // the id Prefs holds.
        assertTrue(closeMessage().contains("Declined - Do Not Honour\nError Code:20005"));
        assertNull(backend.order(new Prefs(activity).getOrderId()));

        // Approves only card payments whose amount equals TOTAL exactly; any other amount or
        // service is still declined.
        backend.setPaymentDecision(payment -> payment.optString("service").equals("card") && payment.optDouble("amount") == TOTAL);
        click(R.id.btn_use_card);
        JSONObject order = placedOrder("ppc");
        assertTrue(order.toString(), order.getString("payment_method").equals("ppc"));
    }

    @Test
    public void payPalResultPlacesTheOrder() throws Exception {
        summary(ROSES, CHOCOLATES);
        toPayment();
        click(R.id.pm_ll_paypal);
        // The PayPal button starts the SDK's PaymentActivity for a result instead of showing a
        // fragment, so the test reads that intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code the result must come back with.
        assertEquals(123, started.requestCode);
        // The PayPalPayment the app built, taken back out of the intent extra; its USD amount is
        // 290 * 0.2723 = 78.967, rounded to 78.97.
        PayPalPayment payment = (PayPalPayment) started.intent.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        // The summary's total in US dollars: AED 290 at 0.2723.
        assertTrue(payment.toJSONObject().toString(), payment.toJSONObject().toString().matches(".*\"amount\":\"?78.97.*\"currency_code\":\"USD\".*"));

        // What PayPal's screen hands back after the buyer approves.
        Parcel proof = Parcel.obtain();
        // Five strings for ProofOfPayment's CREATOR to read back in turn; their values only have
        // to be readable.
        for (String field : new String[]{"approved", "PAY-7RT12345", "2026-01-01T10:00:00Z", "sale", "TX-1"}) {
            proof.writeString(field);
        }
        // Rewinds the parcel so CREATOR reads from the first string instead of from the end.
        proof.setDataPosition(0);
        // The confirmation parcel holds a string, the payment and the proof, one after another,
        // rewound before it is read.
        Parcel confirmation = Parcel.obtain();
        confirmation.writeString("mock");
        confirmation.writeParcelable(payment, 0);
        confirmation.writeParcelable((ProofOfPayment) ProofOfPayment.CREATOR.createFromParcel(proof), 0);
        confirmation.setDataPosition(0);
        Intent result = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                (PaymentConfirmation) PaymentConfirmation.CREATOR.createFromParcel(confirmation));
        // Robolectric delivers the result as if PaymentActivity finished with RESULT_OK; from here
        // the app must place the order by itself.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);

        placedOrder("PayPal");
    }

    @Test
    public void tabbyIsDeclinedUntilItApprovesThenItsPagePlacesTheOrder() throws Exception {
        summary(ROSES, CHOCOLATES);
        toPayment();
        // Left before its first answer comes, the screen fills nothing.
        int before = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.pm_ll_tabby).performClick();
        assertTrue(waitFor(() -> screen() instanceof TabbyPaymentFragment && screen().getView() != null));
        // Leaving as soon as the view exists checks that the first request's answer, arriving
        // later, fills nothing.
        click(R.id.toolbar_back);
        await(PaymentMethodFragment.class);
        // One spinner: only the first request began before the screen was left.
        awaitSpinners(before, 1);

        // Totals, the customer's history, then the session: three requests, each with its spinner.
        before = ShadowDialog.getShownDialogs().size();
        click(R.id.pm_ll_tabby);
        await(TabbyPaymentFragment.class);
        // Three spinners, one for each of the three requests named above.
        awaitSpinners(before, 3);
        click(R.id.ll_pay_later);
        // The declined session surfaces as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, something went wrong"));

        // Approves every Tabby payment, whatever its amount.
        backend.setPaymentDecision(payment -> payment.optString("service").equals("tabby"));
        click(R.id.toolbar_back);
        await(PaymentMethodFragment.class);
        before = ShadowDialog.getShownDialogs().size();
        click(R.id.pm_ll_tabby);
        await(TabbyPaymentFragment.class);
        awaitSpinners(before, 3);
        click(R.id.ll_pay_later);
        // With the session approved, pay later leads to the checkout page.
        await(CheckoutFragment.class);

        // The WebView loads nothing here: read the page it was given and follow its link as the
        // page would, through the WebViewClient.
        WebView page = activity.findViewById(R.id.tabby_web_view);
        // The page is given a URL but Robolectric's WebView loads nothing, so the test waits for
        // that URL to be set.
        assertTrue(waitFor(() -> shadowOf(page).getLastLoadedUrl() != null));
        // The page is fetched directly from that URL.
        String html = read(new URL(shadowOf(page).getLastLoadedUrl()).openStream());
        assertTrue(html, html.contains("Payment authorized"));
        // The first href in the page, followed as a tap on it would be.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The client must claim the link by returning true, and in handling it place the order
        // that placedOrder then checks.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
        placedOrder("Tabby");
    }
}
