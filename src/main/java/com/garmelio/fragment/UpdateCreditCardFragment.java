/*
 * Shows one stored credit card, lets the user pick a new expiry month and year, and saves or
 * deletes the card through Prefs. The card details arrive as a JSON string in the "data" argument
 * and are copied into fields that fill the views. onCreateView must bind the views before filling
 * them and before attaching this fragment as their click listener. onClick sends every button to
 * one handler. The update and delete paths end in a CustomDialogFeedback that gets this fragment
 * as its DialogCallback, and success() returns to CreditCardsFragment.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bruce.pickerview.LoopView;
import com.bumptech.glide.Glide;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.DialogCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click handler for all three tappable views and as the DialogCallback handed to the
 * feedback dialogs.
 */
public class UpdateCreditCardFragment extends Fragment implements View.OnClickListener, DialogCallback {

    TextView card_number;
    TextView ch_name;
    TextView tv_exp_date;
    Button btn_update;
    Button btn_delete;
    ImageView img;

    /**
     * Copied from the "data" argument in onCreateView; expDate keeps the original expiry so
     * onClick can tell whether the user changed it.
     */
    String cardNumber;
    String holderName;
    String userId;
    String expDate;
    int image;

    public UpdateCreditCardFragment() {
        // Required empty public constructor
    }

    public static UpdateCreditCardFragment newInstance() {
        UpdateCreditCardFragment fragment = new UpdateCreditCardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_card, container, false);

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar topToolBar) {

                TextView title = topToolBar.findViewById(R.id.toolbar_title);
                title.setText("Credit Card Detail");
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                parms.addRule(RelativeLayout.CENTER_HORIZONTAL);
                parms.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(parms);
                topToolBar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new CreditCardsFragment());
                    }
                });
            }
        });

        // Binds the view fields before the JSON block writes into them; calling them earlier would
        // hit null views.
        findViewById(view);

        // Any failure, such as missing arguments, unparsable JSON or a missing key, drops into the
        // catch. Fields read before the failing key keep their values, later ones stay null (image
        // stays 0), and the views keep their layout text.
        try {
            String data = getArguments().getString("data");
            JSONObject object = new JSONObject(data);
            cardNumber = object.getString("cardNumber");
            holderName = object.getString("holderName");
            userId = object.getString("userId");
            // The card image is stored as an int, and Glide treats an int passed to load() as a
            // drawable resource id.
            image = object.getInt("image");
            expDate = object.getString("expDate");
            String cardNumberXXX = object.getString("cardNumberXXX");

            card_number.setText(cardNumberXXX);
            ch_name.setText(holderName);
            tv_exp_date.setText(expDate);
            if (img != null)
            Glide.with(getActivity()).load(image).into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are attached after the try block, so the buttons still respond when the card
        // data failed to parse.
        btn_update.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        tv_exp_date.setOnClickListener(this);

        return view;
    }

    private void findViewById(View view) {
        img = view.findViewById(R.id.img);
        card_number = view.findViewById(R.id.card_number);
        ch_name = view.findViewById(R.id.ch_name);
        tv_exp_date = view.findViewById(R.id.tv_exp_date);
        btn_update = view.findViewById(R.id.btn_update);
        btn_delete = view.findViewById(R.id.btn_delete);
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
        switch (v.getId()) {
            case R.id.btn_update:
                String error = null;

                String expiryUpdate = tv_exp_date.getText().toString().trim();

                // An unchanged expiry text matches the stored expDate exactly and is rejected
                // before any save. A freshly picked value from the picker has the form "Month,
                // year", so it matches only when expDate uses that same form.
                if (expiryUpdate.equals(expDate)) {

                    CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle("Garmelio");
                    dialog.setMessage("Please change Expiration date to update.");
                    dialog.show();

                } else {

                    // An empty field reaches here only when expDate is non-empty; if both are
                    // empty, the equality check above has already caught it.
                    if (TextUtils.isEmpty(expiryUpdate)) {
                        error = "Please Enter Card Expiration Date";
                    }
                    if (error == null) {
                        Prefs prefs = new Prefs(getActivity());
                        // The card is matched by number and the current user id from Prefs, and
                        // only the expiry is replaced with the picker text.
                        prefs.updateCC(cardNumber, holderName, tv_exp_date.getText().toString(), prefs.getUID());

                        CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), UpdateCreditCardFragment.this);
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage("You have successfully updated your card.");
                        customDialog.show();
                    } else {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setTitle("Garmelio");
                        dialog.setMessage(error);
                        dialog.show();
                    }
                }
                break;
            case R.id.btn_delete:
                Prefs prefs = new Prefs(getActivity());
                // Deletes without a confirmation step; the card is matched by its number and the
                // current user id.
                prefs.removeCC(cardNumber, prefs.getUID());

                CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), UpdateCreditCardFragment.this);
                customDialog.setTitle("Garmelio");
                customDialog.setMessage("You have successfully delete your card.");
                customDialog.show();
                break;
            case R.id.tv_exp_date:

                // Builds a dialog pinned to the bottom of the screen at full width, with two
                // scroll wheels for month and year.
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.expiry_date_dialog, null);
                final Dialog mBottomSheetDialog2 = new Dialog(getActivity(),
                        R.style.MaterialDialogSheet);
                mBottomSheetDialog2.setContentView(dialogView);
                mBottomSheetDialog2.setCancelable(true);
                mBottomSheetDialog2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog2.getWindow().setGravity(Gravity.BOTTOM);

                final LoopView loop_months = (LoopView) dialogView.findViewById(R.id.loop_months);
                // The wheel opens on index 2, the third entry, and does not wrap around from the
                // last item to the first.
                loop_months.setInitPosition(2);
                loop_months.setCanLoop(false);

                loop_months.setTextSize(15);
                final List<String> months = new ArrayList<>();
                months.add("January");
                months.add("February");
                months.add("March");
                months.add("April");
                months.add("May");
                months.add("June");
                months.add("July");
                months.add("August");
                months.add("September");
                months.add("October");
                months.add("November");
                months.add("December");

                loop_months.setDataList(months);

                final LoopView loop_years = (LoopView) dialogView.findViewById(R.id.loop_years);
                loop_years.setInitPosition(2);
                loop_years.setCanLoop(false);
                loop_years.setTextSize(20);


                final List<String> years = new ArrayList<>();
                int startYear = Calendar.getInstance().get(Calendar.YEAR);
                // Offers the current year through 2116 inclusive, so the list holds 2117 minus the
                // current year entries and index 0 is always the current year.
                for (int i = startYear; i <= 2116; i++) {
                    years.add(i + "");
                }
                loop_years.setDataList(years);

                Button btn_done = (Button) dialogView.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getSelectedItem returns a list index, so it is mapped back through the
                        // same months and years lists passed to setDataList. A month index of 0
                        // and a year index of 1 give "January, " plus the year after the current
                        // one.
                        int month = loop_months.getSelectedItem();
                        int year = loop_years.getSelectedItem();
                        String date = months.get(month) + ", " + years.get(year);
                        tv_exp_date.setText(date);

                        mBottomSheetDialog2.dismiss();
                    }
                });

                mBottomSheetDialog2.show();
                break;
        }
    }

    /**
     * DialogCallback hook that navigates back to the card list through
     * MainActivity.changeFragment.
     */
    @Override
    public void success() {
        ((MainActivity) getActivity()).changeFragment(200, new CreditCardsFragment());
    }
}
