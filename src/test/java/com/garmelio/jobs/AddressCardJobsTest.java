/*
 * Adds two addresses through the address form and checks the list, its search filter, an edit of
 * one entry, and what the backend keeps for customer 1001. Then adds two cards by dragging the
 * expiry wheels, changes the first card's expiry, deletes the second, and checks the list and the
 * cards kept in preferences. Each test starts signed in through the before step. Every save ends
 * on a success dialog that is read and closed before the test waits for the screen the app goes to
 * next.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.AddAddressBookFragment;
import com.garmelio.fragment.AddCreditCard;
import com.garmelio.fragment.AddressBookFragment;
import com.garmelio.fragment.CreditCardsFragment;
import com.garmelio.fragment.HomeFragmentV2;
import com.garmelio.fragment.UpdateAddressBookFragment;
import com.garmelio.fragment.UpdateCreditCardFragment;
import com.garmelio.models.CreditCard;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Jobs 23 and 24: the address book on the server, the saved cards on the device. */
public class AddressCardJobsTest extends AccountApp {

    /**
     * Runs before each test and ends on My Account.
     */
    @Before
    public void signIn() {
        s.signIn("demo@garmelio.example", "demo1234");
    }

    /**
     * Each addAddress call ends on the home screen, so the address book is opened again before its
     * list is read.
     */
    @Test
    public void addressBookAddSearchUpdate() throws Exception {
        addAddress("Mona Saleh", "501112233", "Villa 12, Palm Street", "Al Barsha", "Home", "Abu Dhabi");
        addAddress("Karim Nasser", "502223344", "Office 804, Tower B", "Business Bay", "Office", "Sharjah");
        openAddressBook();
        assertEquals(Arrays.asList("Mona Saleh | Villa 12, Palm Street, Al Barsha, Abu Dhabi",
                "Karim Nasser | Office 804, Tower B, Business Bay, Sharjah"), s.rows(R.id.recycler_view));
        // The lowercase "kar" is expected to keep only Karim Nasser's row.
        s.type(R.id.et_search, "kar");
        assertEquals(Arrays.asList("Karim Nasser | Office 804, Tower B, Business Bay, Sharjah"), s.rows(R.id.recycler_view));

        s.clickRow(R.id.recycler_view, "Karim Nasser");
        s.waitFor(UpdateAddressBookFragment.class);
        assertEquals("Office 804, Tower B", s.text(R.id.et_address_1));
        assertEquals("Office", s.text(R.id.et_location));
        s.type(R.id.et_address_1, "Office 1210, Tower C");
        // The city is changed on the wheel sheet together with address 1; the saved update returns
        // to the home screen.
        s.pick(R.id.et_city, "Dubai");
        s.click(R.id.btn_save);
        assertEquals("Address updated", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(HomeFragmentV2.class);

        // The backend keeps the entries in the order they were added; the second entry gets the
        // new street and city, and the first is unchanged.
        JSONArray book = AccountSteps.backend("action", "getAddressBook", "customer_id", "1001").getJSONArray("addresses");
        assertEquals(2, book.length());
        assertEquals("Villa 12, Palm Street", book.getJSONObject(0).getString("street"));
        assertEquals("Abu Dhabi", book.getJSONObject(0).getString("city"));
        assertEquals("Home", book.getJSONObject(0).getString("location"));
        assertEquals("Office 1210, Tower C", book.getJSONObject(1).getString("street"));
        assertEquals("Dubai", book.getJSONObject(1).getString("city"));
    }

    /**
     * dragLoop needs native graphics, since the loop wheels take their selection from what they
     * draw.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedCardsAddUpdateExpiryDelete() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        openCards();
        // Month indexes count from January at 0 and years from this year, so month 5 and 3 years
        // give "June, year+3", and month 9 and 6 years give "October, year+6".
        addCard("Dana Demo", "4111111111111111", "123", 5, 3);
        // Rows show only a card's last four digits, and the "Add a new card" row stays at the end
        // after each added card.
        assertEquals(Arrays.asList("XXX XXX XXX 1111 | Dana Demo", "Add a new card"), s.rows(R.id.recycler_view));
        addCard("Dana D", "5500000000000004", "456", 0, 2);
        assertEquals(Arrays.asList("XXX XXX XXX 1111 | Dana Demo", "XXX XXX XXX 0004 | Dana D", "Add a new card"),
                s.rows(R.id.recycler_view));

        s.clickRow(R.id.recycler_view, "XXX XXX XXX 1111");
        s.waitFor(UpdateCreditCardFragment.class);
        assertEquals("June, " + (year + 3), s.text(R.id.tv_exp_date));
        s.click(R.id.tv_exp_date);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The expiry is changed on the same sheet the update screen opens, months wheel first,
        // then years.
        s.dragLoop(sheet, R.id.loop_months, 9);
        s.dragLoop(sheet, R.id.loop_years, 6);
        s.click(sheet.findViewById(R.id.btn_done));
        assertEquals("October, " + (year + 6), s.text(R.id.tv_exp_date));
        s.click(R.id.btn_update);
        assertEquals("You have successfully updated your card.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(CreditCardsFragment.class);

        s.clickRow(R.id.recycler_view, "XXX XXX XXX 0004");
        s.waitFor(UpdateCreditCardFragment.class);
        s.click(R.id.btn_delete);
        assertEquals("You have successfully delete your card.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(CreditCardsFragment.class);
        // After the delete, only the first card is left, on screen and in preferences for customer
        // 1001, holding the expiry set by the update.
        assertEquals(Arrays.asList("XXX XXX XXX 1111 | Dana Demo", "Add a new card"), s.rows(R.id.recycler_view));
        List<CreditCard> cards = new Prefs(activity).getCreditCard("1001");
        assertEquals(1, cards.size());
        assertEquals("October, " + (year + 6), cards.get(0).getExpiryDate());
    }

    private void openCards() {
        s.openMyAccount();
        s.click(R.id.relativecredit);
        s.waitFor(CreditCardsFragment.class);
    }

    /** Adds a card, its expiry picked on the wheels as month index and years from now. */
    private void addCard(String holder, String number, String cvv, int month, int years) {
        // Starts and ends on the card list; the success dialog must be closed before the list
        // comes back.
        s.clickRow(R.id.recycler_view, "Add a new card");
        s.waitFor(AddCreditCard.class);
        s.type(R.id.et_name, holder);
        s.type(R.id.et_number, number);
        s.type(R.id.et_cvv, cvv);
        s.click(R.id.et_expiry_date);
        Dialog sheet = ShadowDialog.getLatestDialog();
        s.dragLoop(sheet, R.id.loop_months, month);
        s.dragLoop(sheet, R.id.loop_years, years);
        s.click(sheet.findViewById(R.id.btn_done));
        s.click(R.id.btn_save);
        assertEquals("You have successfully added your card.", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(CreditCardsFragment.class);
    }

    private void openAddressBook() {
        s.openMyAccount();
        s.click(R.id.relativeShipping);
        s.waitFor(AddressBookFragment.class);
    }

    /**
     * Starts from My Account's address book and ends on the home screen, where the app goes after
     * an added address.
     */
    private void addAddress(String name, String mobile, String line1, String line2, String location, String city) {
        openAddressBook();
        s.click(R.id.address_btn_add);
        s.waitFor(AddAddressBookFragment.class);
        s.type(R.id.et_name, name);
        s.type(R.id.et_mobile, mobile);
        s.type(R.id.et_address_1, line1);
        s.type(R.id.et_address_2, line2);
        // Location and city are picked on wheel sheets, not typed.
        s.pick(R.id.et_location, location);
        s.pick(R.id.et_city, city);
        s.click(R.id.btn_save);
        assertEquals("Address added to your address book", s.dialogMessage());
        s.dialogButton(R.id.cd_button);
        s.waitFor(HomeFragmentV2.class);
    }
}
