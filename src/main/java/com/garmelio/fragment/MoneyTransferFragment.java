/*
 * Shows the money-transfer payment step. On view creation it replaces the activity toolbar with a
 * product-details layout, whose title is set and centred here and whose back control opens a new
 * PaymentMethodFragment. The submit button sends a final checkout through the host activity with
 * the label "Money Transfer" and an empty second argument. The heading row shows or hides the bank
 * list. Views are bound once per inflation, and the click handler reads those same fields.
 */
package com.garmelio.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.ToolbarActionListener;

public class MoneyTransferFragment extends Fragment implements View.OnClickListener {

    Button btn_submit;
    RelativeLayout rr_heading;
    LinearLayout layout_banks;

    public MoneyTransferFragment() {
    }

    public static MoneyTransferFragment newInstance() {
        MoneyTransferFragment fragment = new MoneyTransferFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_transfer, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {
                // This callback runs against the toolbar the activity applies, so its views are
                // looked up there and not in this fragment's layout.
                TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv_toolbar_title.setText("Money Transfer");

                // Fresh wrap-content params with both centring rules replace the title's existing
                // params, which centres it horizontally and vertically within its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_toolbar_title.setLayoutParams(params);

                View linereview_Back = toolbar.findViewById(R.id.linereview_Back);
                linereview_Back.setOnClickListener(new View.OnClickListener() {
                    // Each back tap builds a new PaymentMethodFragment instance.
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());
                    }
                });
            }
        }, true);

        // Binding must come before the listener calls below, because they use these fields.
        findViewById(view);
        btn_submit.setOnClickListener(this);
        rr_heading.setOnClickListener(this);
        return view;
    }

    private void findViewById(View view) {
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        layout_banks = (LinearLayout) view.findViewById(R.id.layout_banks);
        rr_heading = (RelativeLayout) view.findViewById(R.id.rr_heading);
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Ids other than these two pass through the switch with no action.
        switch (v.getId()) {
            // Checkout is sent straight away, without reading any view on this screen.
            case R.id.btn_submit:
                ((MainActivity) getActivity()).sendFinalCheckout("Money Transfer", "");
                break;
            case R.id.rr_heading:
                // GONE becomes VISIBLE; any other state, INVISIBLE included, becomes GONE.
                if (layout_banks.getVisibility() == View.GONE) {
                    layout_banks.setVisibility(View.VISIBLE);
                } else {
                    layout_banks.setVisibility(View.GONE);
                }
                break;
        }
    }
}
