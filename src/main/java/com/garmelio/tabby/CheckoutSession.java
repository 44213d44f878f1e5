package com.garmelio.tabby;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Tabby checkout session as its session call answers it.
 */
public class CheckoutSession {

    private final Configuration configuration;

    public CheckoutSession(JSONObject json) throws JSONException {
        this.configuration = new Configuration(json.getJSONObject("configuration"));
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {

        /**
         * Product ("pay_later", "installments") to the web_url of its checkout page. A product the
         * buyer is not offered is missing.
         */
        private final Map<String, Object> availableProducts = new HashMap<>();

        Configuration(JSONObject json) throws JSONException {
            JSONObject products = json.getJSONObject("available_products");
            Iterator<String> keys = products.keys();
            while (keys.hasNext()) {
                String product = keys.next();
                JSONArray offers = products.getJSONArray(product);
                availableProducts.put(product, offers.getJSONObject(0).getString("web_url"));
            }
        }

        public Map<String, Object> getAvailableProducts() {
            return availableProducts;
        }
    }
}
