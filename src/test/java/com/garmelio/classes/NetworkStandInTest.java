package com.garmelio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.Backend;

/** Network's calls reach the backend stand-in through the setting and get its computed answers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStandInTest {

    private static Backend backend;

    /** Before the app starts, so the setting is in place when it does. */
    @BeforeClass
    public static void startStandIn() {
        backend = Backend.shared();
    }

    @Before
    public void emptyState() {
        backend.reset();
    }

    @Test
    public void cartTotalIsComputedFromPricesAndQuantities() throws Exception {
        Network network = new Network(Robolectric.buildActivity(Activity.class).setup().get());
        // Red Rose Bouquet (AED 150) in its 24-rose size (+120) with a glass vase (+45): AED 315.
        for (int i = 0; i < 2; i++) {
            Map<String, String> add = new HashMap<>();
            add.put("action", Network.M_ADD_TO_CART);
            add.put("customer_id", "device-1");
            add.put("customer_type", "0");
            add.put("cart_object", "[{\"product_id\":\"101{1}2{2}1\",\"qty\":\"1\"}]");
            assertEquals("true", new JSONObject(call(network, add)).getString("result"));
        }

        Map<String, String> get = new HashMap<>();
        get.put("action", Network.M_GET_CART);
        get.put("customer_id", "device-1");
        get.put("customer_type", "0");
        get.put("cur", "AED");
        JSONObject cart = new JSONObject(call(network, get));

        assertEquals("2", cart.getString("item_count"));
        assertEquals("AED 630.00", cart.getString("items_subtotal"));
    }

    /** Volley answers on the main looper, which Robolectric keeps paused. */
    private static String call(Network network, Map<String, String> params) throws InterruptedException {
        AtomicReference<String> reply = new AtomicReference<>();
        network.execute(params, reply::set);
        for (int i = 0; i < 400 && reply.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no reply from the stand-in", reply.get());
        return reply.get();
    }
}
