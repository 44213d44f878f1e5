/*
 * Drives the checkout screens end to end through the helpers of CheckoutFlow. Each test builds a
 * cart and walks to the information or summary step, then acts on views by id. It checks three
 * places: what the screen shows, what Prefs stored, and what the backend answers through call(...)
 * or backend.order(...). The address test chains two orders in one run, so its later steps depend
 * on the address saved by the first order and on the two book entries it adds beforehand. The
 * summary tests start from summary(ROSES, CHOCOLATES), so all their amounts derive from the same
 * two products.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.CashOnDeliveryFragment;
import com.garmelio.fragment.DeliveryAddressesFragment;
import com.garmelio.fragment.DeliveryFragment;
import com.garmelio.fragment.EditSavedAddressesFragment;
import com.garmelio.fragment.OrderProcessedFragment;
import com.garmelio.fragment.SavedAddressesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** Jobs 14 to 17: your information, the delivery address, the delivery and the order summary. */
public class CheckoutJobsTest extends CheckoutFlow {

    @Test
    public void yourInformationSavesCountryAndPhone() throws Exception {
        cartOfTwo(ROSES, CHOCOLATES);
        checkoutToInformation();
        // Name and email come prefilled from the signed-in account, so only the phone has to be
        // typed.
        assertEquals("Dana Demo", text(R.id.et_name));
        assertEquals(EMAIL, text(R.id.et_email));
        type(R.id.et_phone, "0555123456");
        information(5);

        // The account is read back by logging in again, so the checks see what the server holds
        // rather than what the form showed; Prefs must hold the same country id.
        JSONObject account = call("action", "login", "email_address", EMAIL, "password", PASSWORD);
        assertEquals("114", account.getString("country_id"));
        assertEquals("Kuwait", account.getString("country_name"));
        assertEquals("0555123456", account.getString("telephone"));
        assertEquals(114, new Prefs(activity).getCountryId());
    }

    @Test
    public void previousAddressesAreListedEditedDeletedAndDeliveredTo() throws Exception {
        cartOfTwo(ROSES, CHOCOLATES);
        // Prefs gives the user id as a number; the empty-string prefix turns it into the string
        // that call(...) takes with its other arguments.
        String customer = "" + new Prefs(activity).getUserId();
        for (String[] a : new String[][]{{"Sara Khan", "Tower 3, Marina Walk", "Dubai"}, {"Omar Haddad", "House 7, Corniche Road", "Abu Dhabi"}}) {
            call("action", "addAddressBook", "customer_id", customer, "first_name", a[0], "street_address1", a[1],
                    "street_address2", "Near the park", "city", a[2], "mobile", "0507654321", "location_type", "Office", "relationship", "Mother");
        }
        // An order to a new address with the seventh relationship and city, location Others.
        checkoutToInformation();
        information(1);
        newAddress("Mona Ali", 6, 4, 6);
        // The delivery address in Prefs is a list read by position: 0 name, 1 relationship, 2
        // location, 3 first street line, 5 city.
        List<String> picked = new Prefs(activity).getDeliveryAddress();
        assertEquals(Arrays.asList("Mona Ali", "Girlfriend", "Others"), picked.subList(0, 3));
        assertEquals("Fujairah", picked.get(5));
        delivery(deliveryDay(3));
        payWith(R.id.pm_ll_cod, CashOnDeliveryFragment.class);
        click(R.id.btn_submit);
        await(OrderProcessedFragment.class);
        // The order is looked up by the id the app saved, so city, relationship and location are
        // checked as the server received them.
        JSONObject order = backend.order(new Prefs(activity).getOrderId());
        assertEquals(Arrays.asList("Fujairah", "Girlfriend", "Others"),
                Arrays.asList(order.getString("city"), order.getString("relationship"), order.getString("location")));

        // A second checkout; by now the book holds three entries, the two added above and Mona
        // Ali's from the first order.
        addToCart(ROSES);
        openCart();
        checkoutToInformation();
        information(1);
        RecyclerView list = previousAddresses("Mona Ali");
        // Delivering to a saved row fills the address form from it, including the relationship and
        // location chosen for the first order.
        row(list, "Mona Ali").findViewById(R.id.csa_btn_deliver).performClick();
        await(DeliveryAddressesFragment.class);
        assertEquals("Girlfriend", text(R.id.tv_relationship));
        assertEquals("Others", text(R.id.tv_location));

        list = previousAddresses("Omar Haddad");

        // Edit the second address: its street and location.
        row(list, "Omar Haddad").performClick();
        row(list, "Omar Haddad").findViewById(R.id.csa_btn_edit).performClick();
        await(EditSavedAddressesFragment.class);
        assertEquals("House 7, Corniche Road", text(R.id.cea_et_address_1));
        type(R.id.cea_et_address_1, "House 9, Corniche Road");
        click(R.id.cea_et_location);
        // pick(3) chooses from the location list opened by the tap above; the form checks below
        // show it lands on School.
        pick(3);
        click(R.id.toolbar_tv_done);
        assertTrue(closeMessage().contains("Record Successfully Updated"));
        // After saving, the app returns to the address form, filled with the edited entry's new
        // street and location.
        await(DeliveryAddressesFragment.class);
        assertEquals("House 9, Corniche Road", text(R.id.et_address_1));
        assertEquals("School", text(R.id.tv_location));

        // Delete the first address, then deliver to the edited one.
        list = previousAddresses("Sara Khan");
        row(list, "Sara Khan").findViewById(R.id.csa_btn_delete).performClick();
        // The lambda below needs an effectively final variable, and list is reassigned in this
        // method, so the current list is copied here first.
        RecyclerView shown = list;
        // Three entries minus the deleted one leaves two; the wait polls until the adapter
        // reflects the server's answer.
        assertTrue(waitFor(() -> shown.getAdapter().getItemCount() == 2));
        // Reading the book from the backend confirms the delete and the edit were stored, not only
        // shown; the edited entry is now first.
        JSONArray book = call("action", "getpreviousaddresses", "customer_id", customer).getJSONArray("customerAddresses");
        assertEquals(2, book.length());
        assertEquals("House 9, Corniche Road", book.getJSONObject(0).getString("address_line1"));
        assertEquals("School", book.getJSONObject(0).getString("location_type"));

        // Waits for the name again so the row is found in the list as it stands after the delete.
        awaitText("Omar Haddad");
        row(list, "Omar Haddad").findViewById(R.id.csa_btn_deliver).performClick();
        await(DeliveryAddressesFragment.class);
        assertEquals("Omar Haddad", text(R.id.et_name));
        assertEquals("Abu Dhabi", text(R.id.tv_city));
        assertEquals("Mother", text(R.id.tv_relationship));
        // Submitting the form moves on to the delivery step, where the chosen entry's name, edited
        // street and city are in Prefs.
        click(R.id.rl_submit);
        await(DeliveryFragment.class);
        List<String> saved = new Prefs(activity).getDeliveryAddress();
        assertEquals("Omar Haddad", saved.get(0));
        assertEquals("House 9, Corniche Road", saved.get(3));
        assertEquals("Abu Dhabi", saved.get(5));
    }

    /** From the delivery address screen, the list of previous addresses once it shows the name. */
    private RecyclerView previousAddresses(String name) {
        // Waiting for the name, not just the screen, ensures the list has loaded before callers
        // search its rows by name.
        click(R.id.tv_previous_address);
        await(SavedAddressesFragment.class);
        awaitText(name);
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void deliveryDateSlotOccasionAndCardMessageReachTheSummary() throws Exception {
        summary(ROSES, CHOCOLATES);
        // Must give the same day that summary(...) delivered on, since the slot line below is
        // matched against it.
        LocalDate day = deliveryDay(3);

        List<String> summary = texts();
        // The slot line joins the ISO form of LocalDate.toString with the time range, as
        // yyyy-mm-dd, 03:00 PM - 04:00 PM.
        assertTrue(summary.contains(day + ", 03:00 PM - 04:00 PM"));
        assertTrue(summary.contains("Anniversary"));
        assertTrue(summary.contains("Happy anniversary and love"));
        assertTrue(summary.contains("Dana"));
        assertTrue(summary.contains("Mona Ali"));
        // Sharjah (AED 15) and the fixed-time slot (AED 30).
        assertEquals("AED 45.00", text(R.id.tv_shipping_amount));
        // The delivery step is kept in Prefs as a positional list as well; entries 6 and 2 are
        // compared as the strings stored.
        List<String> saved = new Prefs(activity).getDelivery();
        assertEquals("5", saved.get(6));
        assertEquals("52", saved.get(2));
    }

    @Test
    public void summaryTakesRewardPointsAndCouponThenOpensPayment() throws Exception {
        summary(ROSES, CHOCOLATES);
        // The 245 subtotal plus AED 45 delivery gives the 290 total.
        assertEquals("AED 245.00", text(R.id.tv_subtotal_amount));
        assertEquals("AED 290.00", text(R.id.tv_total_amount));
        assertTrue(shows("Balance : 250 points worth AED 25"));

        // The reward button toggles: the first tap takes 25 off (290 - 25 = 265) and relabels
        // itself, the second restores 290 and hides the discount line.
        click(R.id.btn_tab_reward);
        awaitText("AED 265.00");
        assertEquals("-AED 25.00", text(R.id.tv_discount_amount));
        assertEquals("Refund to account", text(R.id.btn_tab_reward));
        click(R.id.btn_tab_reward);
        awaitText("AED 290.00");
        assertEquals(View.GONE, activity.findViewById(R.id.tv_discount_amount).getVisibility());

        click(R.id.tab_ll_coupon);
        type(R.id.tab_content_et_coupon, "WELCOME10");
        click(R.id.tab_content_btn_coupon);
        assertTrue(closeMessage().contains("The coupon WELCOME10 is applied"));
        // WELCOME10 takes 10 % of the 245 subtotal, 24.50, not of the 290 total, leaving 290 -
        // 24.50 = 265.50; the applied code is also kept in Prefs.
        assertEquals("-AED 24.50", text(R.id.tv_discount_amount));
        assertEquals("AED 265.50", text(R.id.tv_total_amount));
        assertEquals("WELCOME10", new Prefs(activity).getCouponCode());

        // Leaves the summary for the payment step, which must offer both methods named below.
        toPayment();
        assertTrue(shows("Cash on delivery"));
        assertTrue(shows("Tabby"));
    }
}
