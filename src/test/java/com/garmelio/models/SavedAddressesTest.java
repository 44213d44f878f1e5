package com.garmelio.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Previous addresses (job 15): the deliver and edit buttons hand an address to the next screen as
 * JSON text, which reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAddressesTest {

    @Test
    public void anAddressComesBackWholeFromItsJson() throws Exception {
        SavedAddresses sent = new SavedAddresses(41, "Ann Lee", "Hospital", "Friend", "Ward 3", "City Hospital",
                "Dubai", "0501234567", "United Arab Emirates", "00000", "042345678", true);

        SavedAddresses read = new SavedAddresses(new JSONObject(sent.getJsonObject().toString()));

        assertEquals(41, read.getId());
        assertEquals("Ann Lee", read.getName());
        assertEquals("Hospital", read.getLocation());
        assertEquals("Friend", read.getRelation());
        assertEquals("Ward 3", read.getAddress_line1());
        assertEquals("City Hospital", read.getAddress_line2());
        assertEquals("Dubai", read.getCity());
        assertEquals("0501234567", read.getMobile_number());
        assertEquals("United Arab Emirates", read.getCountry_name());
    }

    /** The delivery screen then falls back to the stored delivery address. */
    @Test
    public void anEmptyAddressDoesNotReadBack() {
        JSONObject empty = new SavedAddresses().getJsonObject();
        assertThrows(JSONException.class, () -> new SavedAddresses(empty));
    }
}
