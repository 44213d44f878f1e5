/*
 * Checks that the garmelio.server system property reroutes the app's outside traffic. A local
 * HttpServer on a free port answers every path with a fixed text and records the request URI. Its
 * origin is set as the property before any test runs. One test sends a Volley request for the
 * store host and checks that it arrives with its path and query intact. The other checks that
 * Constants' URLs are built on that origin. After the class, the property is cleared and the
 * server stopped.
 */
package com.garmelio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The setting garmelio.server sends the app's outside calls to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {

    private static HttpServer server;
    private static String origin;
    /**
     * The server's handler thread writes the last path and query seen here, and the test thread
     * reads it.
     */
    private static final AtomicReference<String> asked = new AtomicReference<>();

    /** Before the app starts, as the start command does. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().toString());
            byte[] body = "from the stand-in".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("garmelio.server", origin);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("garmelio.server");
        server.stop(0);
    }

    @Test
    public void volleyRequestsGoToTheSettingsOrigin() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The same method reference receives either the reply text or a VolleyError, so a non-null
        // result only means the call has ended; the assert below distinguishes the two.
        AppController.getInstance().addToRequestQueue(new StringRequest(
                "https://www.store.example/appapis/api13/webservices.php?action=getcart", result::set, result::set));
        // Waits up to 200 rounds of 25 ms, about 5 s, and idles the paused main looper each round
        // so Volley can deliver its answer.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("from the stand-in", result.get());
        assertEquals("/appapis/api13/webservices.php?action=getcart", asked.get());
    }

    @Test
    public void outsideUrlsAreOnTheSettingsOrigin() {
        // The base URL keeps its trailing slash, while the two checkout URLs append a path to the
        // bare origin.
        assertEquals(origin + "/", Constants.IP_BASEURL);
        assertEquals(origin + "/tokens", Constants.CHECKOUT_TOKEN_URL);
        assertEquals(origin + "/payments", Constants.CHECKOUT_BASEURL);
    }
}
