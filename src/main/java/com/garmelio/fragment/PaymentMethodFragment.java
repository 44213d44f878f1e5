/*
 * Builds the payment step. onCreateView swaps in the product-details toolbar through
 * MainActivity.changeToolbar, whose callback titles and centres it and wires its back button to
 * OrderSummary. It then makes this fragment the click listener of the five option rows. onClick
 * chooses by view id: four rows open their payment fragment through MainActivity.changeFragment,
 * and the PayPal row builds a payment from the stored total and starts PayPal's PaymentActivity.
 * The hosting activity must be a MainActivity, since every navigation casts to it.
 */
package com.garmelio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.tabby.TabbyPaymentFragment;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

/**
 * Payment step after the order summary: card, PayPal, cash on delivery, money transfer or Tabby.
 * PayPal's result comes back to MainActivity.onActivityResult under PAYPAL_REQUEST_CODE.
 */
public class PaymentMethodFragment extends Fragment implements View.OnClickListener {

    /**
     * Public so MainActivity can recognise PayPal's result among the activity results it receives.
     */
    public static final int PAYPAL_REQUEST_CODE = 123;
    private static final String PAYPAL_CLIENT_ID = "placeholder-client-id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_method, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView tv_title = toolbar.findViewById(R.id.toolbar_title);
                tv_title.setText("Payment Method");
                // These new params replace the layout's own. The title keeps only these two
                // centring rules, and anything else the toolbar layout gave it is dropped.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_title.setLayoutParams(params);

                // Each back tap builds a new OrderSummary for backTO instead of reusing one.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new OrderSummary());
                    }
                });
            }
        }, true);

        view.findViewById(R.id.pm_ll_card).setOnClickListener(this);
        view.findViewById(R.id.pm_ll_paypal).setOnClickListener(this);
        view.findViewById(R.id.pm_ll_cod).setOnClickListener(this);
        view.findViewById(R.id.pm_ll_money_transfer).setOnClickListener(this);
        view.findViewById(R.id.pm_ll_tabby).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any id not listed here leaves the click without effect.
        switch (view.getId()) {
            case R.id.pm_ll_card:
                ((MainActivity) getActivity()).changeFragment(100, new PaymentCreditCardFragment());
                break;
            case R.id.pm_ll_paypal:
                payWithPayPal();
                break;
            case R.id.pm_ll_cod:
                ((MainActivity) getActivity()).changeFragment(100, new CashOnDeliveryFragment());
                break;
            case R.id.pm_ll_money_transfer:
                ((MainActivity) getActivity()).changeFragment(100, new MoneyTransferFragment());
                break;
            case R.id.pm_ll_tabby:
                ((MainActivity) getActivity()).changeFragment(100, new TabbyPaymentFragment());
                break;
        }
    }

    /**
     * Charges the PayPal total that OrderSummary stored from the checkout answer. The activity
     * starts PayPal's screen so that the result reaches MainActivity with the request code as is.
     */
    private void payWithPayPal() {
        Prefs prefs = new Prefs(getActivity());
        // Runs in the SDK's no-network environment with this client id; PaymentActivity reads the
        // configuration from the intent extra set below.
        PayPalConfiguration config = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
                .clientId(PAYPAL_CLIENT_ID);
        // The stored checkout total is charged in USD as a sale. A stored value that BigDecimal
        // cannot parse throws here, before PayPal opens.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(prefs.getPAYPALCheckoutAmout()), "USD",
                "Garmelio order", PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        getActivity().startActivityForResult(intent, PAYPAL_REQUEST_CODE);
    }
}
