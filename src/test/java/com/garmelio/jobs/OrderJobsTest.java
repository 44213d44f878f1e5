/*
 * Follows one signed-in customer's orders from start to end: two new orders are placed through the
 * backend before sign-in, then the test tracks one by number, checks the past, open and cancelled
 * lists, changes the recipient, message and date of one and cancels it, and finally reads the
 * rewards list and totals. Lists are read as rows of text through rows(), back() steps out through
 * the toolbar's back control, and pickDate() works the update form's calendar sheet. The fields
 * set in the @Before method carry the order numbers and delivery days from which the assertions
 * build their expected text.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.App;
import com.garmelio.R;
import com.garmelio.fragment.ChangeOrCancelOrder;
import com.garmelio.fragment.MyAccountFragment;
import com.garmelio.fragment.OrderHistory;
import com.garmelio.fragment.OrderHistoryDetailFragment;
import com.garmelio.fragment.OrderListFragment;
import com.garmelio.fragment.RewardsFragment;
import com.garmelio.fragment.UpdateOrderDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Job 25: the orders of the demo customer (one delivered in 2025, two placed earlier through the
 * stand-in's API) in the open, past and cancelled lists, tracked, changed and cancelled; the
 * rewards they earned.
 */
public class OrderJobsTest extends AccountApp {

    /**
     * The order numbers returned by placeOrder, used as search text, row keys and parts of
     * expected messages.
     */
    private String roses, cake;
    private LocalDate day1, day2;

    @Before
    public void placeOrdersAndSignIn() {
        // Both days go through AccountSteps.deliveryDay, day2 from the day after day1; the
        // open-list rows expect them in that order.
        day1 = AccountSteps.deliveryDay(LocalDate.now().plusDays(2));
        day2 = AccountSteps.deliveryDay(day1.plusDays(1));
        // Two order lines give the row text "Red Rose Bouquet and 1 more" further down: the count
        // is of further products, not of quantity, since the second line's qty of 2 still reads as
        // 1 more.
        roses = AccountSteps.placeOrder("[{\"product_id\":\"101\",\"qty\":1},{\"product_id\":\"301\",\"qty\":2}]", day1, "Mona Saleh", "Dubai");
        // A single line, so its row shows the product name alone with no "and N more".
        cake = AccountSteps.placeOrder("[{\"product_id\":\"202\",\"qty\":1}]", day2, "Karim Nasser", "Abu Dhabi");
        s.signIn("demo@garmelio.example", "demo1234");
    }

    @Test
    public void ordersListedTrackedChangedCancelledAndRewards() throws Exception {
        s.click(R.id.relativeOrderhistory);
        s.waitFor(OrderHistory.class);
        // Tracking looks the order up by the number typed into the search field; the result block
        // turns visible only once the answer arrives, hence the wait.
        s.type(R.id.et_search, cake);
        s.click(R.id.btn_track);
        assertTrue(App.pumpUntil(() -> s.view(R.id.layout_content_2).getVisibility() == View.VISIBLE, 8000));
        // The delivery text is the ISO day from LocalDate.toString followed by the fixed evening
        // window.
        assertEquals(Arrays.asList(cake, "Processing", "Abu Dhabi", day2 + ", 05:00 PM - 09:00 PM"),
                Arrays.asList(s.text(R.id.tv_order_no), s.text(R.id.tv_status), s.text(R.id.tv_destination), s.text(R.id.tv_delivery_date)));
        s.click(R.id.btn_close);

        s.click(R.id.rr_past_order);
        s.waitFor(OrderListFragment.class);
        // The past list holds only the customer's earlier delivered order, not the two just
        // placed.
        assertEquals(Arrays.asList("90412 | Oriental Lilies and 1 more | 2025-02-14"), rows());
        back(OrderHistory.class);
        s.click(R.id.rr_open_order);
        s.waitFor(OrderListFragment.class);
        // Open orders in placement order, each row as number, first product with a count of the
        // others, and delivery day.
        assertEquals(Arrays.asList(roses + " | Red Rose Bouquet and 1 more | " + day1, cake + " | Red Velvet Heart Cake | " + day2), rows());

        s.clickRow(R.id.recycler_view, roses);
        s.waitFor(OrderHistoryDetailFragment.class);
        // The detail fills in asynchronously, so the recipient is awaited before the other fields
        // are read.
        assertTrue(App.pumpUntil(() -> s.text(R.id.od_tv_delivered_to).equals("Mona Saleh"), 8000));
        assertEquals("Processing", s.text(R.id.od_tv_order_status));
        assertEquals("AED 340.00", s.text(R.id.od_tv_order_value));
        assertEquals("Red Rose Bouquet", s.text(R.id.od_tv_name));
        s.click(R.id.od_tv_change_or_cancel);
        s.dialogButton(R.id.cd_yes);
        // Confirming the dialog leads on to the change-or-cancel screen.
        s.waitFor(ChangeOrCancelOrder.class);
        s.click(R.id.cco_btn_update);
        s.waitFor(UpdateOrderDetailFragment.class);
        // The form opens on the order's current delivery day.
        assertEquals(day1.toString(), s.text(R.id.uo_et_date));
        s.type(R.id.uo_et_name, "Mona S. Saleh");
        s.type(R.id.uo_et_message, "Happy birthday, Mona!");
        // Three days after day1, passed through deliveryDay like the others.
        LocalDate later = AccountSteps.deliveryDay(day1.plusDays(3));
        pickDate(later);
        assertEquals(later.toString(), s.text(R.id.uo_et_date));
        s.click(R.id.uo_btn_save);
        assertEquals("Order successfully updated", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        // After the success dialog the change-or-cancel screen shows the saved recipient and date,
        // which proves the update reached the order.
        s.waitFor(ChangeOrCancelOrder.class);
        assertEquals("Mona S. Saleh", s.text(R.id.od_tv_rec_name));
        assertEquals(later.toString(), s.text(R.id.od_tv_date));

        // Cancelling asks for confirmation first, then reports the order number in its message.
        s.click(R.id.cco_tv_cancel_order);
        s.dialogButton(R.id.cd_yes);
        assertEquals("Your order " + roses + " is cancelled.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(OrderHistory.class);
        s.click(R.id.rr_cancel_order);
        s.waitFor(OrderListFragment.class);
        // The cancelled row carries the updated date rather than day1, so the update was kept
        // through the cancellation.
        assertEquals(Arrays.asList(roses + " | Red Rose Bouquet and 1 more | " + later), rows());
        s.clickRow(R.id.recycler_view, roses);
        s.waitFor(OrderHistoryDetailFragment.class);
        assertTrue(App.pumpUntil(() -> s.text(R.id.od_tv_order_status).equals("Cancelled"), 8000));
        assertEquals("Happy birthday, Mona!", s.text(R.id.od_tv_message));
        // A cancelled order no longer offers change or cancel.
        assertEquals(View.GONE, s.view(R.id.od_tv_change_or_cancel).getVisibility());

        // Rewards: the delivered order's 250 points and the cake's 175; the cancelled order's are gone.
        back(OrderListFragment.class);
        back(OrderHistory.class);
        back(MyAccountFragment.class);
        s.click(R.id.relativeReward);
        s.waitFor(RewardsFragment.class);
        // Rewards rows read order number, delivery day and points.
        assertEquals(Arrays.asList("90412 | 2025-02-14 | 250", cake + " | " + day2 + " | 175"), rows());
        // 250 + 175 = 425 earned, nothing redeemed, and a balance of 425 worth AED 42.5, which is
        // 0.1 AED per point.
        assertEquals(Arrays.asList("425", "0", "425 points worth AED 42.5"),
                Arrays.asList(s.text(R.id.rew_tv_earned), s.text(R.id.rew_tv_reddemped), s.text(R.id.rew_tv_balance)));
    }

    /**
     * Row texts of the list with id recycler_view on the current screen.
     */
    private List<String> rows() {
        return s.rows(R.id.recycler_view);
    }

    /**
     * Screens put one of two back controls in the toolbar; linereview_Back is clicked when
     * present, else toolbar_ll_back, and then the test waits for to.
     */
    private void back(Class<? extends androidx.fragment.app.Fragment> to) {
        s.click(activity.toolbar.findViewById(activity.toolbar.findViewById(R.id.linereview_Back) != null
                ? R.id.linereview_Back : R.id.toolbar_ll_back));
        s.waitFor(to);
    }

    /**
     * Opens the date sheet of the update form, scrolls the calendar down until day shows and taps
     * it, then Select date.
     */
    private void pickDate(LocalDate day) {
        s.click(R.id.uo_et_date);
        // The sheet is taken as the most recently shown dialog, so nothing else may open a dialog
        // between the click and this line.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView months = sheet.findViewById(R.id.recycler_view);
        // Month headers are formatted in US English, a short month name then the four-digit year,
        // so the match doesn't depend on the machine's locale.
        String month = day.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US));
        View cell = null;
        // Up to four passes: the first looks at what is already shown, each later one scrolls half
        // a list height further, so at most one and a half heights below the start are searched.
        for (int scroll = 0; scroll < 4 && cell == null; scroll++) {
            months.scrollBy(0, scroll == 0 ? 0 : months.getHeight() / 2);
            AccountSteps.draw(sheet);
            for (int i = 0; i < months.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) months.getChildAt(i);
                RecyclerView days = row.findViewById(R.id.recycler_view);
                // A row counts only when its first text is the wanted month header; the header
                // sits in the loop condition, so a row of another month ends the inner loop at
                // once.
                for (int d = 0; App.texts(row).get(0).equals(month) && d < days.getChildCount(); d++) {
                    // A day cell matches only when its texts are exactly the day number, e.g. "7"
                    // for the 7th.
                    if (App.texts(days.getChildAt(d)).equals(Arrays.asList("" + day.getDayOfMonth()))) {
                        cell = days.getChildAt(d);
                    }
                }
            }
        }
        assertTrue("no " + day + " on the calendar", cell != null);
        // The day cell is tapped first, then Select date confirms it.
        s.click(cell);
        s.click(sheet.findViewById(R.id.date_selector));
    }
}
