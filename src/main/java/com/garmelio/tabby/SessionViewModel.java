/*
 * Posts the session request once, from the constructor, and publishes its progress as LiveData of
 * Event. data starts as Loading. The Volley success listener then parses the reply into a
 * CheckoutSession and sets Success, while an HTTP error, an unparsable reply or an unparsable body
 * sets Error. Volley delivers its listeners on the main thread, which is where setValue must be
 * called.
 */
package com.garmelio.tabby;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garmelio.activity.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a Tabby checkout session from the request body it is given and publishes its state.
 */
public class SessionViewModel extends ViewModel {

    /**
     * Tabby's checkout-session call. It goes through AppController's queue, which points its
     * origin at the garmelio.server setting when that is set.
     */
    public static final String SESSION_URL = "https://api.tabby.example/api/v2/checkout";
    /**
     * Sent as a bearer token in the Authorization header of the session request.
     */
    public static final String PUBLIC_KEY = "pk_test_placeholder";

    private final MutableLiveData<Event<CheckoutSession>> data = new MutableLiveData<>();

    public SessionViewModel(String body) {
        // Set before the request is queued, so an observer that attaches right away sees Loading
        // instead of null.
        data.setValue(new Event.Loading<CheckoutSession>());
        try {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SESSION_URL, new JSONObject(body),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply with no configuration or available_products, or a
                                // product whose offer list is empty, makes CheckoutSession throw a
                                // JSONException, and that ends as Error below.
                                data.setValue(new Event.Success<>(new CheckoutSession(response)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                data.setValue(new Event.Error<CheckoutSession>());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            data.setValue(new Event.Error<CheckoutSession>());
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + PUBLIC_KEY);
                    return headers;
                }
            };
            // Queued on AppController's shared queue; the result arrives only through the two
            // listeners above.
            AppController.getInstance().addToRequestQueue(request);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON never reaches the network; observers go straight from
            // Loading to Error.
            data.setValue(new Event.Error<CheckoutSession>());
        }
    }

    /**
     * Exposes the state as read-only, so only this class can set it.
     */
    public LiveData<Event<CheckoutSession>> data() {
        return data;
    }
}
