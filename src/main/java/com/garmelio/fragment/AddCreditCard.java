/*
 * Collects a payment card's holder name, number, CVV and expiry date, then hands a CreditCard
 * built from them to Prefs.setCreditCard. A TextWatcher keeps the number field in the dashed
 * 0000-0000-0000-0000 form: whenever the text breaks that pattern, it pulls out up to 16 digits
 * and rebuilds the string with dashes. The expiry date is picked from month and year LoopView
 * wheels in a bottom dialog. Saving checks the fields in order and rejects one card type reported
 * by CreditCard. It then shows a feedback dialog whose success() callback opens
 * CreditCardsFragment.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bruce.pickerview.LoopView;
import com.garmelio.R;
import com.garmelio.activity.MainActivity;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.CustomDialogFeedback;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.DialogCallback;
import com.garmelio.models.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddCreditCard extends Fragment implements View.OnClickListener, DialogCallback {

    List<String> cityList = new ArrayList<>();
    EditText et_name, et_number, et_cvv;
    TextView et_expiry_date;
    Button btn_save, btn_cancel;

    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000-0000-0000-0000
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
    private static final char CARD_NUMBER_DIVIDER = '-';


    public static AddCreditCard newInstance() {
        return new AddCreditCard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_card, container, false);

        // The cast requires the hosting activity to be a MainActivity.
        MainActivity ma = (MainActivity) getActivity();
        ma.changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolBar) {
                TextView tv = toolBar.findViewById(R.id.toolbar_title);
                tv.setText("Add Card");
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                tv.setLayoutParams(layoutParams);
                toolBar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity ma = (MainActivity) getActivity();
                        // The toolbar's back control always opens a fresh CreditCardsFragment.
                        ma.backTO(getActivity(), new CreditCardsFragment());
                    }
                });
            }
        });

        // Views must be bound before the TextWatcher and the click listeners are attached.
        findViewById(view);

        // editable.replace inside afterTextChanged fires this watcher again; on that second pass
        // the text already matches the pattern, so isInputCorrect returns true and the recursion
        // stops.
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing "12345" breaks the pattern because index 4 must be a dash, so the text
                // becomes "1234-5". A 17th digit makes the text longer than 19 characters, and
                // since only the first 16 digits are kept, the extra one is dropped.
                if (!isInputCorrect(editable, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
                    int length = editable.length();
                    editable.replace(0, length, concatString(getDigitArray(editable, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
                }

            }
        });

        btn_save.setOnClickListener(this);
        et_expiry_date.setOnClickListener(this);

        return view;
    }

    /**
     * Accepts text of at most totalSymbols characters where every dividerModulo-th character
     * (indices 4, 9 and 14 for modulo 5) is the divider and every other character is a digit. An
     * empty string passes, and so does a trailing dash such as "1234-".
     */
    private boolean isInputCorrect(Editable editable, int totalSymbols, int dividerModulo, char divider) {
        boolean isCorrect = editable.length() <= totalSymbols; // check size of entered string
        for (int i = 0; i < editable.length(); i++) { // check that every element is right
            if (i > 0 && (i + 1) % dividerModulo == 0) {
                isCorrect &= divider == editable.charAt(i);
            } else {
                isCorrect &= Character.isDigit(editable.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Empty slots of the digit array hold the char value 0 and are skipped. Filled digits are
     * contiguous from slot 0, so the slot index equals the digit count, and a divider follows
     * slots 3, 7 and 11. The last slot is excluded, so 16 digits give 19 characters with no
     * trailing dash.
     */
    private String concatString(char[] digitArray, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digitArray.length; i++) {
            if (digitArray[i] != 0) {
                formatted.append(digitArray[i]);
                if (i > 0 && i < (digitArray.length - 1) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Copies digits in order and ignores dashes and any other characters; it stops once size
     * digits are collected, and unfilled slots stay at char 0 for concatString to skip.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }


    private void findViewById(View view) {
        et_name = view.findViewById(R.id.et_name);
        et_number = view.findViewById(R.id.et_number);
        et_cvv = view.findViewById(R.id.et_cvv);
        btn_save = view.findViewById(R.id.btn_save);
        et_expiry_date = view.findViewById(R.id.et_expiry_date);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save: {
                // get Data
                String name = et_name.getText().toString().trim();
                // The number still holds its dashes here, so each check below strips them first.
                String number = et_number.getText().toString().trim();
                String expDate = et_expiry_date.getText().toString().trim();
                String cvv = et_cvv.getText().toString().trim();

                // validate input
                String errorMessage = null;
                if (TextUtils.isEmpty(name)) {
                    errorMessage = "Please Enter Card Holder Name";
                } else if (TextUtils.isEmpty(number.replace("-", ""))) {
                    errorMessage = "Please Enter Card Number";
                } else if (TextUtils.isEmpty(cvv)) {
                    errorMessage = "Please Enter CVV Number";
                } else if (TextUtils.isEmpty(expDate)) {
                    errorMessage = "Please Enter Card Expiration Date";
                } else if (!isCardAllowed(number.replace("-", ""))) {
                    errorMessage = "Sorry, we only accept Visa, Master Card, American Express and Discover cards.";
                }

                if (errorMessage == null) {
                    Prefs prefs = new Prefs(getActivity());
                    // The number is stored without dashes, and the expiry is the "Month, Year"
                    // text written by the picker, not a parsed date.
                    CreditCard creditCard = new CreditCard(number.replace("-", ""), name, expDate, prefs.getUID(), cvv);
                    prefs.setCreditCard(creditCard);
                    // This fragment is passed as the DialogCallback, so success() runs once the
                    // confirmation is acknowledged.
                    CustomDialogFeedback customDialog = new CustomDialogFeedback(getActivity(), this);
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("You have successfully added your card.");
                    customDialog.show();
                } else {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage(errorMessage);
                    customDialog.show();
                }
            }
            break;
            case R.id.et_expiry_date: {
                // Same bottom-sheet setup as the other pickers: null-parent inflation, full-width
                // window and bottom gravity.
                final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.expiry_date_dialog, null);
                final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(dialogView);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

                final LoopView loop_months = (LoopView) dialogView.findViewById(R.id.loop_months);
                loop_months.setInitPosition(2);
                loop_months.setCanLoop(false);
                loop_months.setTextSize(15);

                final List<String> months = new ArrayList<String>();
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

                final List<String> years = new ArrayList<String>();
                // Years run from the current calendar year up to the loop's upper bound inclusive,
                // so the list length shrinks by one each calendar year.
                int startYear = Calendar.getInstance().get(Calendar.YEAR);
                while (startYear <= 2116) {
                    years.add(startYear + "");
                    startYear++;
                }

                loop_years.setDataList(years);


                final View btn_done = dialogView.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both wheels report an index that is looked up in the same lists they
                        // were given, producing text such as "March, " followed by the year.
                        int selectedMonthIndex = loop_months.getSelectedItem();
                        int selectedYearIndex = loop_years.getSelectedItem();
                        String selectedExpiration = months.get(selectedMonthIndex)+", "+ years.get(selectedYearIndex);
                        et_expiry_date.setText(selectedExpiration);
                        mBottomSheetDialog.dismiss();
                    }
                });
                mBottomSheetDialog.show();

            }
            break;
        }
    }

    /**
     * Builds a CreditCard from the bare digits and rejects only when its getCardType() is "5";
     * every other type string is accepted.
     */
    private boolean isCardAllowed(String number) {
        // visa, master card, Amex or discovery
        boolean state = true;
        CreditCard creditCard = new CreditCard(number);
        if (creditCard.getCardType().equals("5")) {
            return false;
        }
        return state;
    }


    @Override
    public void success() {
        MainActivity ma = (MainActivity) getActivity();
        // Runs after the success dialog is acknowledged and replaces this screen with a new
        // CreditCardsFragment through changeFragment.
        ma.changeFragment(200, new CreditCardsFragment());
    }

    public void onButtonPressed(Uri uri) {

    }
}
