/*
 * Drives the sign-in, sign-up, password reset, account info, address, card, order tracking and
 * order change screens with bad input, and checks each refusal dialog's text word for word. Each
 * check fills or clears fields, presses the screen's submit control, reads the new dialog's
 * message and closes it, so the screen stays put for the next try. The form's own checks refuse
 * one field at a time in a fixed order, so each test fixes one field before it triggers the next
 * refusal. The last refusal of some screens names an account or order that does or doesn't exist,
 * which only the backend can know. Afterwards each test reads preferences or the backend to
 * confirm the refusals left nothing signed in, saved or changed.
 */
package com.garmelio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.garmelio.R;
import com.garmelio.classes.Prefs;
import com.garmelio.fragment.AddAddressBookFragment;
import com.garmelio.fragment.AddCreditCard;
import com.garmelio.fragment.AddressBookFragment;
import com.garmelio.fragment.ChangeOrCancelOrder;
import com.garmelio.fragment.CountryListFragment;
import com.garmelio.fragment.CreditCardsFragment;
import com.garmelio.fragment.ForgotPasswordFragment;
import com.garmelio.fragment.LoginFragment;
import com.garmelio.fragment.OrderHistory;
import com.garmelio.fragment.OrderHistoryDetailFragment;
import com.garmelio.fragment.OrderListFragment;
import com.garmelio.fragment.SignInFragment;
import com.garmelio.fragment.SignUpFragment;
import com.garmelio.fragment.UpdateAccountInfo;
import com.garmelio.fragment.UpdateCreditCardFragment;
import com.garmelio.fragment.UpdateOrderDetailFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Calendar;

/**
 * The rules the account forms check before anything is sent or saved (empty and malformed fields,
 * short passwords, card numbers and expiry dates), and the refusals the server answers with.
 */
public class AccountRulesTest extends AccountApp {

    /**
     * Opens order history while logged out, then walks sign-in, forgot password and sign-up
     * through their refusals, and ends still logged out.
     */
    @Test
    public void signInSignUpAndForgotPasswordRefuseBadInput() {
        s.openMyAccount();
        s.click(R.id.relativeOrderhistory);
        // Order history needs an account, so the click is answered with a refusal dialog; pressing
        // the toolbar's Done afterwards leads to the login screen.
        assertEquals("Please Login to access", refusal());
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        s.waitFor(LoginFragment.class);
        s.click(R.id.login_img_signin);
        s.waitFor(SignInFragment.class);
        // The refusals come in the form's order: empty email, malformed email, blank password,
        // short password, then the account check. Two spaces count as no password, and "demo1"
        // (five characters) is too short while "demo1234" (eight) passes.
        assertEquals("Please enter email address", submit(R.id.tv_signin, "", "demo1234"));
        assertEquals("Please enter valid email address", submit(R.id.tv_signin, "demo@garmelio", "demo1234"));
        assertEquals("Please enter password", submit(R.id.tv_signin, "demo@garmelio.example", "  "));
        assertEquals("Password must be greater then six characters", submit(R.id.tv_signin, "demo@garmelio.example", "demo1"));
        // Every local check passes here, so this refusal is the answer for an unknown account.
        assertEquals("Invalid email address or password.", submit(R.id.tv_signin, "nobody@garmelio.example", "demo1234"));

        s.click(R.id.login_tv_forgot_password);
        s.waitFor(ForgotPasswordFragment.class);
        // The address has no "@", so it is refused before any lookup; the next address is well
        // formed, so the refusal that follows names it as unknown.
        s.type(R.id.login_et_email, "demo.garmelio.example");
        s.click(R.id.tv_reset_password);
        assertEquals("Please enter valid email address", refusal());
        s.type(R.id.login_et_email, "nobody@garmelio.example");
        s.click(R.id.tv_reset_password);
        assertEquals("No account found for nobody@garmelio.example.", refusal());

        // Back twice returns from the reset screen through sign-in to the login screen, where
        // account creation starts.
        s.click(R.id.login_img_back);
        s.waitFor(SignInFragment.class);
        s.click(R.id.login_img_back);
        s.waitFor(LoginFragment.class);
        s.click(R.id.login_tv_create_account);
        s.waitFor(SignUpFragment.class);
        // A space inside the address makes it invalid, and "12345" (five characters) is too short,
        // as on sign-in.
        assertEquals("Please enter valid email address", submit(R.id.tv_signin, "new user@mail.example", "secret77"));
        assertEquals("Password must be greater then six characters", submit(R.id.tv_signin, "new@mail.example", "12345"));
        // A well-formed address and a long enough password get past the form, so only the existing
        // demo account is left to refuse it.
        assertEquals("An account with demo@garmelio.example already exists.", submit(R.id.tv_signin, "demo@garmelio.example", "secret77"));
        // None of the tries above may have signed the user in.
        assertFalse(new Prefs(activity).isLoggedIn());
    }

    /**
     * Signs in, then refuses account info saves one field at a time, and refuses an address save
     * until the city, so the address book on the backend stays empty.
     */
    @Test
    public void accountInfoAndAddressFormsRefuseMissingFields() throws Exception {
        s.signIn("demo@garmelio.example", "demo1234");
        s.click(R.id.relativeAccount);
        s.waitFor(UpdateAccountInfo.class);
        // Each save reads the fields top to bottom and stops at the first bad one, so every step
        // below fixes the field refused last before the next check can come out.
        s.type(R.id.et_name, "");
        assertEquals("Please Enter Name", save());
        s.type(R.id.et_name, "Dana");
        s.type(R.id.et_email, "dana@");
        assertEquals("Please enter valid email address", save());
        s.type(R.id.et_email, "demo@garmelio.example");
        // "5012" is refused as a mobile number while the nine digits "501234567" pass.
        s.type(R.id.et_mobile, "5012");
        assertEquals("Please enter valid mobile number", save());
        s.type(R.id.et_mobile, "501234567");
        // Saving needs a new password even though the other fields are valid; "abc12" (five
        // characters) is then too short.
        assertEquals("Please enter new password", save());
        s.type(R.id.et_n_pass, "abc12");
        assertEquals("Password must be greater than six characters", save());
        s.type(R.id.et_n_pass, "newpass9");
        s.type(R.id.et_nc_pass, "newpass8");
        assertEquals("New Password and Confirm password not match", save());
        s.type(R.id.et_nc_pass, "newpass9");
        // Name, email, mobile and both new password fields are valid by now, so only the current
        // password is left to refuse.
        s.type(R.id.et_c_password, "wrong-pass");
        assertEquals("Your current password is not correct.", save());
        // A country row is tapped on the country list and Done is pressed; the test expects the
        // country refusal, which is then closed.
        s.click(R.id.et_country);
        s.waitFor(CountryListFragment.class);
        s.clickRow(R.id.recycler_view, "United Arab Emirates");
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        assertEquals("Please Select Country", refusal());

        s.openMyAccount();
        s.click(R.id.relativeShipping);
        s.waitFor(AddressBookFragment.class);
        s.click(R.id.address_btn_add);
        s.waitFor(AddAddressBookFragment.class);
        // The empty form is refused for the name first. Address 1 is filled together with the
        // name, so the next refusal concerns address 2, then location, mobile and city in that
        // order.
        assertEquals("Please Enter Name", submit(R.id.btn_save));
        s.type(R.id.et_name, "Mona Saleh");
        s.type(R.id.et_address_1, "Villa 12, Palm Street");
        assertEquals("Please Enter Address 2", submit(R.id.btn_save));
        s.type(R.id.et_address_2, "Al Barsha");
        assertEquals("Please Select Location", submit(R.id.btn_save));
        // Location is chosen on a wheel sheet, not typed.
        s.pick(R.id.et_location, "Home");
        assertEquals("Please Enter Mobile Number", submit(R.id.btn_save));
        s.type(R.id.et_mobile, "501112233");
        assertEquals("Please Select City", submit(R.id.btn_save));
        // Every save was refused, so customer 1001 has no address on the backend.
        assertEquals(0, AccountSteps.backend("action", "getAddressBook", "customer_id", "1001").getJSONArray("addresses").length());
    }

    /**
     * Native graphics let the drawn expiry sheet settle on a selection before Done. The test
     * refuses a card until its number is of an accepted kind, saves it, then refuses an update
     * that leaves the expiry as it was.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardFormRefusesUnknownNumberMissingFieldsAndUnchangedExpiry() {
        Prefs prefs = new Prefs(activity);
        s.signIn("demo@garmelio.example", "demo1234");
        s.click(R.id.relativecredit);
        s.waitFor(CreditCardsFragment.class);
        s.clickRow(R.id.recycler_view, "Add a new card");
        s.waitFor(AddCreditCard.class);
        assertEquals("Please Enter Card Holder Name", submit(R.id.btn_save));
        s.type(R.id.et_name, "Dana Demo");
        // A number made only of dashes counts as no number.
        s.type(R.id.et_number, "----");
        assertEquals("Please Enter Card Number", submit(R.id.btn_save));
        s.type(R.id.et_number, "1234567812345678");
        // The field groups the digits in fours as they are typed: 16 digits become
        // 1234-5678-1234-5678.
        assertEquals("1234-5678-1234-5678", s.text(R.id.et_number));
        assertEquals("Please Enter CVV Number", submit(R.id.btn_save));
        s.type(R.id.et_cvv, "123");
        assertEquals("Please Enter Card Expiration Date", submit(R.id.btn_save));
        s.click(R.id.et_expiry_date);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet is drawn and closed with Done without moving its wheels, and the test expects
        // March of the year two ahead; in a year Y the field reads "March, Y+2".
        AccountSteps.draw(sheet);
        s.click(sheet.findViewById(R.id.btn_done));
        String expiry = "March, " + (Calendar.getInstance().get(Calendar.YEAR) + 2);
        assertEquals(expiry, s.text(R.id.et_expiry_date));
        // All other fields are filled, so the number's kind is all that remains: "1234..." is
        // refused, and so is "34" with 13 digits, while the same prefix with 15 digits is saved
        // below.
        assertEquals("Sorry, we only accept Visa, Master Card, American Express and Discover cards.", submit(R.id.btn_save));
        s.type(R.id.et_number, "3412345678901");
        assertEquals("Sorry, we only accept Visa, Master Card, American Express and Discover cards.", submit(R.id.btn_save));
        // No refused save reached the cards kept on the device for customer 1001.
        assertEquals(0, prefs.getCreditCard("1001").size());

        s.type(R.id.et_number, "341234567890123");
        s.click(R.id.btn_save);
        // The save succeeds; closing its dialog returns to the card list, where the new card shows
        // only its last four digits.
        s.dialogButton(R.id.cd_button);
        s.waitFor(CreditCardsFragment.class);
        s.clickRow(R.id.recycler_view, "XXX XXX XXX 0123");
        s.waitFor(UpdateCreditCardFragment.class);
        // An update that leaves the expiry unchanged is refused, and the stored card keeps the
        // expiry picked above.
        assertEquals("Please change Expiration date to update.", submit(R.id.btn_update));
        assertEquals(expiry, prefs.getCreditCard("1001").get(0).getExpiryDate());
    }

    /**
     * Places an order on the backend first, then refuses tracking input and order changes, and
     * checks that the backend keeps the order's first gift message.
     */
    @Test
    public void trackingAndOrderChangesRefuseMissingOrUnknownInput() {
        // deliveryDay moves the date past Jan 1 and Dec 25; if two days ahead is Dec 25, Dec 26 is
        // used.
        LocalDate day = AccountSteps.deliveryDay(LocalDate.now().plusDays(2));
        // The order goes straight to the backend for customer 1001 with gift message "Happy
        // birthday!" and returns its order id, which later selects the row in the open orders
        // list.
        String order = AccountSteps.placeOrder("[{\"product_id\":\"205\",\"qty\":1}]", day, "Mona Saleh", "Dubai");
        s.signIn("demo@garmelio.example", "demo1234");
        s.click(R.id.relativeOrderhistory);
        s.waitFor(OrderHistory.class);
        // An empty track number is refused before any lookup; "100999" is well formed but belongs
        // to no order on the account.
        assertEquals("Please enter Track number", submit(R.id.btn_track));
        s.type(R.id.et_search, "100999");
        assertEquals("No order 100999 was found on your account.", submit(R.id.btn_track));

        s.click(R.id.rr_open_order);
        s.waitFor(OrderListFragment.class);
        // The row holding the order id opens the order's details; change or cancel asks to confirm
        // with Yes before the update screen comes.
        s.clickRow(R.id.recycler_view, order);
        s.waitFor(OrderHistoryDetailFragment.class);
        s.click(R.id.od_tv_change_or_cancel);
        s.dialogButton(R.id.cd_yes);
        s.waitFor(ChangeOrCancelOrder.class);
        s.click(R.id.cco_btn_update);
        s.waitFor(UpdateOrderDetailFragment.class);
        s.type(R.id.uo_et_address_2, "");
        // Address 2 is emptied first. Then a mobile number of eight digits is refused while nine
        // pass, and a gift message of one space counts as empty.
        assertEquals("Please enter address 2", submit(R.id.uo_btn_save));
        s.type(R.id.uo_et_address_2, "Al Barsha");
        s.type(R.id.uo_et_mobile, "50111223");
        assertEquals("Please enter valid mobile number", submit(R.id.uo_btn_save));
        s.type(R.id.uo_et_mobile, "501112233");
        s.type(R.id.uo_et_message, " ");
        assertEquals("Please enter gift message", submit(R.id.uo_btn_save));
        // Every save was refused, so the backend still holds the message the order was placed
        // with.
        assertEquals("Happy birthday!", AccountSteps.backend("action", "getOpenOrderDetail", "customer_id", "1001",
                "order_id", order).optString("gift_message"));
    }

    /** Fills the email and password of the sign-in or sign-up form, submits, returns the refusal. */
    private String submit(int button, String email, String password) {
        // Typing replaces what the last try left, so each call sets both fields afresh.
        s.type(R.id.login_et_email, email);
        s.type(R.id.login_et_password, password);
        return submit(button);
    }

    private String submit(int button) {
        // click waits a short moment for the click's effects; refusal then waits up to eight
        // seconds for the dialog.
        s.click(button);
        return refusal();
    }

    private String save() {
        // The account info screen saves from the toolbar's Done, not from a button in the form.
        s.click(activity.toolbar.findViewById(R.id.toolbar_tv_done));
        return refusal();
    }

    /** The message of the dialog that came, closed with its button. */
    private String refusal() {
        // dialogMessage waits for a showing dialog with a message view that is not the dialog
        // closed last, so a dialog still closing can't be read twice.
        String message = s.dialogMessage();
        // dialogButton records the dialog it closes, so the next call waits for a newer one.
        s.dialogButton(R.id.cd_button);
        return message;
    }
}
