/*
 * Exercises Prefs' saved-card store with three cards for two user ids, "7" and "8", where both
 * users have a card with the same number. It checks that lookup, update and removal by card number
 * touch only the given user's cards.
 */
package com.garmelio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmelio.models.CreditCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Saved cards (job 24) are kept per user in Prefs only. */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void savedCardsAreKeptPerUserUpdatedAndRemoved() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // The fourth argument is the user id the card is filed under, as the lookups for "7" and
        // "8" below show.
        prefs.setCreditCard(new CreditCard("4111111111111111", "Ann", "12/29", "7", "123"));
        prefs.setCreditCard(new CreditCard("5500000000000004", "Ann", "01/30", "7", "456"));
        prefs.setCreditCard(new CreditCard("4111111111111111", "Bob", "05/28", "8", "789"));

        assertEquals(2, prefs.getCreditCard("7").size());
        assertTrue(prefs.isCCStored("5500000000000004", "7"));
        assertFalse(prefs.isCCStored("5500000000000004", "8"));

        // Changes the holder and expiry of user 7's matching card only; Bob's card with the same
        // number keeps "05/28".
        prefs.updateCC("4111111111111111", "Ann B", "11/31", "7");
        List<CreditCard> ann = prefs.getCreditCard("7");
        assertEquals("11/31", ann.get(0).getExpiryDate());
        assertEquals("Ann B", ann.get(0).getHolderName());
        assertEquals("05/28", prefs.getCreditCard("8").get(0).getExpiryDate());

        // After the removal, user 7 keeps only the other card, and user 8's card with this number
        // is untouched.
        prefs.removeCC("4111111111111111", "7");
        ann = prefs.getCreditCard("7");
        assertEquals(1, ann.size());
        assertEquals("5500000000000004", ann.get(0).getCardNumber());
        assertEquals(1, prefs.getCreditCard("8").size());
    }
}
