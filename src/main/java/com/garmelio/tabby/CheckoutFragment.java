/*
 * Shows Tabby's hosted checkout page in a WebView and turns the page's final redirect into an app
 * action. onCreateView adds the three merchant URLs to the request body from the arguments and
 * passes the body to a SessionViewModel through MyViewModelFactory. It then observes the session:
 * on Success it loads the web_url for the chosen product, and on Error or a missing product it
 * calls notCompleted. While the page runs, the WebViewClient checks each navigation. A success
 * path reports the payment to MainActivity, and a cancel or failure path goes back to the payment
 * method screen.
 */
package com.garmelio.tabby;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.fragment.PaymentMethodFragment;

import org.json.JSONObject;

/**
 * Tabby's checkout page for one product ("pay_later" or "installments"). It opens a session for
 * the body built by TabbyPaymentFragment and shows the session's page for that product; the page
 * ends by going to one of the merchant URLs given with the session, and a success places the order.
 */
public class CheckoutFragment extends Fragment {

    /**
     * Merchant URLs handed to the session. The page's last step is recognised by the path alone,
     * so a page served from another origin (the garmelio.server setting) ends the same way.
     */
    public static final String SUCCESS_URL = "https://www.store.example/tabby/success";
    public static final String CANCEL_URL = "https://www.store.example/tabby/cancel";
    public static final String FAILURE_URL = "https://www.store.example/tabby/failure";

    /**
     * The single holder of the factory method; its private constructor means no other instance
     * exists.
     */
    public static final Companion Companion = new Companion();

    /**
     * Assigned in onCreateView before the WebViewClient or the session observer can use it.
     */
    WebView tabby_web_view;

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores both values as fragment arguments so they survive the fragment being recreated;
         * onCreateView reads "product" and "body" back from these arguments.
         */
        public final CheckoutFragment newInstance(String product, String body) {
            CheckoutFragment fragment = new CheckoutFragment();
            Bundle bundle = new Bundle();
            bundle.putString("product", product);
            bundle.putString("body", body);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * The lint warning for setJavaScriptEnabled is silenced here, on the method that enables it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabby_checkout, container, false);
        tabby_web_view = view.findViewById(R.id.tabby_web_view);
        tabby_web_view.getSettings().setJavaScriptEnabled(true);
        tabby_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                // Uri.getPath is null for opaque URIs such as "mailto:x"; the empty string keeps
                // equals from failing and lets such a URL fall through to the final return false.
                String path = uri.getPath() == null ? "" : uri.getPath();
                if (path.equals(Uri.parse(SUCCESS_URL).getPath())) {
                    try {
                        // Builds {"id": payment_id, "status": "authorized"}. Without a payment_id
                        // query parameter, getQueryParameter gives null, and org.json's put with a
                        // null value leaves "id" out.
                        JSONObject response = new JSONObject();
                        response.put("id", uri.getQueryParameter("payment_id"));
                        response.put("status", "authorized");
                        ((MainActivity) getActivity()).sendFinalCheckout("Tabby", response.toString());
                    } catch (Exception e) {
                        // A failure here is only logged, but the URL is still consumed, so the
                        // merchant success page never loads in the WebView.
                        e.printStackTrace();
                    }
                    return true;
                }
                // Cancel and failure lead to the same result.
                if (path.equals(Uri.parse(CANCEL_URL).getPath()) || path.equals(Uri.parse(FAILURE_URL).getPath())) {
                    notCompleted();
                    return true;
                }
                // Every other URL, including the checkout page's own steps, loads normally.
                return false;
            }
        });

        // Selects the key of available_products whose page is loaded, for example "installments".
        final String product = getArguments().getString("product");
        try {
            // A body that is not valid JSON throws here, and the catch below turns that into
            // notCompleted.
            JSONObject body = new JSONObject(getArguments().getString("body"));
            JSONObject merchantUrls = new JSONObject();
            merchantUrls.put("success", SUCCESS_URL);
            merchantUrls.put("cancel", CANCEL_URL);
            merchantUrls.put("failure", FAILURE_URL);
            // put replaces any merchant_urls already present in the body.
            body.put("merchant_urls", merchantUrls);

            // ViewModelProviders keeps one SessionViewModel per fragment scope, so the factory,
            // and with it the session request, runs only when none exists yet. A recreated view
            // observes the existing model again instead of posting another session.
            SessionViewModel sessionViewModel = ViewModelProviders.of(this, new MyViewModelFactory(body.toString()))
                    .get(SessionViewModel.class);
            // LiveData hands a new observer its current value, so Loading arrives first and
            // matches neither branch; tying the observer to the view lifecycle stops callbacks
            // after the view is destroyed.
            sessionViewModel.data().observe(getViewLifecycleOwner(), new Observer<Event<CheckoutSession>>() {
                @Override
                public void onChanged(Event<CheckoutSession> event) {
                    if (event instanceof Event.Success) {
                        // The value is the product's web_url; it is null when the session does not
                        // offer this product to the buyer.
                        Object webUrl = ((Event.Success<CheckoutSession>) event).getData()
                                .getConfiguration().getAvailableProducts().get(product);
                        if (webUrl != null) {
                            tabby_web_view.loadUrl(webUrl.toString());
                        } else {
                            notCompleted();
                        }
                    } else if (event instanceof Event.Error) {
                        notCompleted();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The fragment still returns its view, but notCompleted has already started going back
            // to the payment methods.
            notCompleted();
        }
        return view;
    }

    /**
     * Shows a long toast and replaces the screen with a new PaymentMethodFragment; the cast
     * requires that a MainActivity hosts this fragment.
     */
    private void notCompleted() {
        Toast.makeText(getActivity(), "The Tabby payment was not completed. Please try another method.", Toast.LENGTH_LONG).show();
        ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());
    }
}
