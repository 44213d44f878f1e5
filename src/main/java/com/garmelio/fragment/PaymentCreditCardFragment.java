/*
 * Runs the checkout step that pays by credit card, either with a card saved in Prefs for the
 * current user or with one typed into a form. While the user types, the card number is reformatted
 * into dash-separated groups of four, and the expiry is picked from a bottom dialog. The use-card
 * button checks the input and calls getToken, which posts the card details to a tokenization URL.
 * On HTTP 201 the response goes to doCreditCardPayment, which charges the checkout amount and
 * passes an approved result to MainActivity.sendFinalCheckout. Each failure path hides the spinner
 * and shows a CustomDialog. All handlers share the views bound in findViewById, so onCreateView
 * must run before any click.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bruce.pickerview.LoopView;
import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.PaymentCreditCardAdapter;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.interfaces.GeneralCommunicator;
import com.garmelio.models.CreditCard;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles all of its own clicks in one onClick, chosen by view id. It is passed to
 * PaymentCreditCardAdapter as its GeneralCommunicator.
 */
public class PaymentCreditCardFragment extends Fragment implements View.OnClickListener, GeneralCommunicator {

    /**
     * A full number such as 1234-5678-9012-3456 has 16 digits plus 3 dividers, which gives the 19
     * symbols below. The watcher in onCreateView uses these constants together.
     */
    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000-0000-0000-0000
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1; // means divider position is every 4th symbol beginning with 0
    private static final char CARD_NUMBER_DIVIDER = '-';

    /**
     * View references bound in findViewById and read by the click handlers and the scroll step, so
     * they are null until onCreateView has run.
     */
    EditText et_card_number, et_card_holder_name, et_card_cvv;
    public TextView tv_card_exp_dt, tv_heading_invi_use_card;
    public LinearLayout add_new_card_content, ll_add_new,layout_heading_cc;
    ScrollView scrollview;

    Button btn_use_card;
    SwitchCompat et_switch;
    Prefs prefs;

    PaymentCreditCardAdapter adapter;
    RecyclerView recycler_view;
    public PaymentCreditCardFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no Bundle, so the fragment reads everything it needs from Prefs
     * when its view is created.
     */
    public static PaymentCreditCardFragment newInstance() {
        PaymentCreditCardFragment fragment = new PaymentCreditCardFragment();
        return fragment;
    }

    /**
     * Backing list that setAdapter hands to the adapter. setAdapter appends saved cards to it and
     * never clears it.
     */
    List<CreditCard> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_credit_cards,
                container, false);

        // Prefs supplies the checkout amount, user id, saved cards, order data and customer
        // details that the later payment request reads.
        prefs = new Prefs(getActivity());

        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            @Override
            public void actionPerformed(Toolbar toolbar) {

                // The title's layout params are replaced so that it is centred both ways inside
                // the RelativeLayout toolbar.
                TextView tv_toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                tv_toolbar_title.setText("Credit Cards");
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                tv_toolbar_title.setLayoutParams(params);


                // The toolbar's back control navigates to PaymentMethodFragment through
                // MainActivity.backTO.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from navigation is printed and swallowed, so a failed back
                        // press leaves the user on this screen.
                        try {
                            ((MainActivity) getActivity()).backTO(getActivity(), new PaymentMethodFragment());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, true);

        findViewById(view);

        Log.d("__DATA__",prefs.getCheckoutAmount());

        // Keeps the card number field in the 0000-0000-0000-0000 shape while the user types or
        // pastes.
        et_card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty, since we don't use this method.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty, since we don't use this method.
            }

            @Override
            public void afterTextChanged(Editable text) {

                // Rewriting the Editable calls afterTextChanged again. This check stops that
                // repeat, because text that already fits the pattern is left alone.
                if (!isInputCorrect(text, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {
                    int cardEditTextLength = text.length();
                    // The digits are extracted and joined again. For example, typing "12345" fails
                    // at index 4, keeps digits 1 to 5 and becomes "1234-5". Pasting 20 digits
                    // keeps only the first 16.
                    text.replace(0, cardEditTextLength, concatString(getDigitArray(text, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
                }
            }
        });


        setAdapter();
        btn_use_card.setOnClickListener(this);
        tv_card_exp_dt.setOnClickListener(this);
        tv_heading_invi_use_card.setOnClickListener(this);
        ll_add_new.setOnClickListener(this);
        return view;
    }

    private void setAdapter() {

        // Loads the cards saved under the current user id into the shared list. The adapter gets
        // this fragment so that it can talk back through communicate.
        list.addAll(prefs.getCreditCard(prefs.getUID()));
        adapter = new PaymentCreditCardAdapter(getActivity(), list, PaymentCreditCardFragment.this);
        recycler_view.setAdapter(adapter);
        // A GridLayoutManager with a span count of 1 shows the cards as a single column.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 1));
    }

    private void findViewById(View view) {
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_card_exp_dt = view.findViewById(R.id.tv_card_exp_dt);
        et_card_number = view.findViewById(R.id.et_card_number);
        et_card_holder_name = view.findViewById(R.id.et_card_holder_name);
        et_card_cvv = view.findViewById(R.id.et_card_cvv);
        add_new_card_content = view.findViewById(R.id.add_new_card_content);
        ll_add_new = view.findViewById(R.id.ll_add_new);
        et_switch = view.findViewById(R.id.et_switch);
        btn_use_card = view.findViewById(R.id.btn_use_card);
        tv_heading_invi_use_card = view.findViewById(R.id.tv_heading_invi_use_card);
        scrollview = view.findViewById(R.id.scrollview);
        // This view is looked up by R.id.layout. Its height is added to the list height to find
        // where the scroll stops when the new-card form opens.
        layout_heading_cc = view.findViewById(R.id.layout);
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
            case R.id.btn_use_card:

                // Removes the dashes the watcher inserted, so a gateway gets "1234567890123456"
                // rather than the formatted text.
                String card_number = et_card_number.getText().toString().trim().replace("-","");
                String card_holder_name = et_card_holder_name.getText().toString().trim();
                String card_cvv = et_card_cvv.getText().toString().trim();
                String card_exp = tv_card_exp_dt.getText().toString().trim();

                // The picker writes the expiry as "Month, Year". Splitting on the comma gives, for
                // example, ["March", " 2027"], and getToken trims both parts.
                String[] exp_dates = card_exp.split(",");

                CreditCard creditCard = adapter.getSelectedCard();
                String msg = null;

                // A selected saved card wins over the form. Its fields replace whatever was typed,
                // and none of the checks below run for it.
                if (creditCard != null) {
                    //set the selected card
                    card_holder_name = creditCard.getHolderName();
                    card_number = creditCard.getCardNumber();
                    card_cvv = creditCard.getCVV();
                    exp_dates = creditCard.getExpiryDate().split(",");
                } else if (TextUtils.isEmpty(card_holder_name)) {
                    msg = "Please Enter Card Holder Name";
                } else if (TextUtils.isEmpty(card_number)) {
                    msg = "Please Enter Card Number";
                } else if (TextUtils.isEmpty(card_cvv)) {
                    msg = "Please Enter CVV Number";
                } else if (TextUtils.isEmpty(card_exp)) {
                    msg = "Please Enter Card Expiration Date";
                } else if (new CreditCard(card_number).getCardType().equals("5")) {

                    msg = "Sorry, we only accept Visa, Master Card, American Express and Discover cards.";

                }

                // A non-null msg means a check failed, and the request is skipped.
                if (msg != null) {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage(msg);
                    customDialog.show();
                } else
                getToken(card_number, card_holder_name,exp_dates[0], exp_dates[1],card_cvv);

                break;

            // Collapses the new-card form and shows the add-new row again.
            case R.id.tv_heading_invi_use_card:
                add_new_card_content.setVisibility(View.GONE);
                ll_add_new.setVisibility(View.VISIBLE);

                break;

            // Opening the form clears any saved-card selection, so the use-card button then reads
            // the typed fields instead.
            case R.id.ll_add_new:
                add_new_card_content.setVisibility(View.VISIBLE);
                adapter.deSelectItem();
                // The scroll waits 100 ms so that the form, just made visible, can be laid out
                // first. The target offset is the card list height plus the heading height, which
                // is just past both.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.smoothScrollTo(0,recycler_view.getHeight() + layout_heading_cc.getHeight());
                        ll_add_new.setVisibility(View.GONE);
                    }
                },100);

                break;

            // Builds a bottom-anchored dialog with two LoopView wheels, full width and wrap
            // height, that the user can dismiss by cancelling.
            case R.id.tv_card_exp_dt:
                View view = getActivity().getLayoutInflater().inflate(R.layout.expiry_date_dialog, null);
                final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
                mBottomSheetDialog.setContentView(view);
                mBottomSheetDialog.setCancelable(true);
                mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

                final LoopView loop_months = view.findViewById(R.id.loop_months);
                // Starts the month wheel at index 2, with no wrap-around at either end.
                loop_months.setInitPosition(2);
                loop_months.setCanLoop(false);
                loop_months.setTextSize(15);
                List<String> months = new ArrayList<>();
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

                final LoopView loop_years = view.findViewById(R.id.loop_years);
                loop_years.setInitPosition(2);
                loop_years.setCanLoop(false);
                loop_years.setTextSize(20);
                final List<String> years = new ArrayList<>();
                int current_year = Calendar.getInstance().get(Calendar.YEAR);
                // Lists every year from the current one through 2116 inclusive. Index 0 is
                // therefore always this year.
                for (int i = current_year; i <= 2116; i++) {
                    years.add(i + "");
                }
                loop_years.setDataList(years);

                Button btn_done = view.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The wheel indexes map straight into the months and years lists. For
                        // example, indexes 2 and 1 give "March" and next year.
                        int selectedItem_month = loop_months.getSelectedItem();
                        int selectedItem_year = loop_years.getSelectedItem();
                        // The ", " separator here is what the use-card branch splits on, so the
                        // two formats have to stay matched.
                        String selectedText = months.get(selectedItem_month) + ", " + years.get(selectedItem_year);
                        tv_card_exp_dt.setText(selectedText);
                        mBottomSheetDialog.dismiss();
                    }
                });

                mBottomSheetDialog.show();
                break;
        }
    }

    // get token and them charge card
    private void getToken(String cardNumber, String cardHolderName, String expiry_month, String expiry_year, String cvv) {

        // One spinner covers the token request. It is dismissed on every result path, including a
        // 201 that goes on to doCreditCardPayment.
        final KProgressHUD progress = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.show();

        try {
            JSONObject object = new JSONObject();
            object.put("type", "card");
            object.put("number", cardNumber.trim());
            object.put("name", cardHolderName.trim());
            // The month name becomes its number, so "March" is sent as 3. Any unknown name becomes
            // 1, which means this parse cannot fail. The year parse can throw, and that lands in
            // the catch below.
            object.put("expiry_month", Integer.parseInt(getMonthNumberFromString(expiry_month.trim())));
            object.put("expiry_year", Integer.parseInt(expiry_year.trim()));
            object.put("cvv", cvv.trim());

            ByteArrayEntity entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            AsyncHttpClient client = new AsyncHttpClient();
            // The token request is authorised with Constants.PUBLIC_KEY. The charge in
            // doCreditCardPayment uses Constants.SECRET_KEY.
            client.addHeader("AUTHORIZATION", Constants.PUBLIC_KEY);
            client.post(getActivity(), Constants.CHECKOUT_TOKEN_URL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Log.e("__DATA__", statusCode + " >> " + response.toString());

                    // Only status 201 counts as a created token. Any other success status shows
                    // the generic invalid-details dialog.
                    if (statusCode == 201) {

                        //now do payment
                        progress.dismiss();
                        doCreditCardPayment(response);
                    } else {
                        progress.dismiss();
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage("Some information are not valid, please check the card details again.");
                        customDialog.show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Passes a failure with a JSON object body on to the String overload, so both
                    // share the same dismiss-and-dialog handling.
                    onFailure(statusCode, headers, (String) null, throwable);
                }

                // A failure with a JSON array body logs the status and body before showing the
                // same dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.d("__DATA__", "statusCode" + statusCode);
                    Log.d("__DATA__", "statusCode" + errorResponse);
                    progress.dismiss();
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("Some information are not valid, please check the card details again.");
                    customDialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progress.dismiss();
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("Some information are not valid, please check the card details again.");
                    customDialog.show();
                }
            });
        } catch (Exception e) {
            // Errors raised before the request is sent, such as a failed parse or encoding, end
            // with the same dialog as a server rejection.
            Log.e("Payment", "getToken: Exception:" + e.getMessage());
            progress.dismiss();

            CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.setTitle("Garmelio");
            customDialog.setMessage("Some information are not valid, please check the card details again.");
            customDialog.show();
        }
    }

    // do credit card payment
    private void doCreditCardPayment(JSONObject response) {
        final KProgressHUD progress = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.show();

        try {

            // The token is read from the tokenization response. If it is missing, a JSONException
            // lands in the outer catch.
            String token = response.getString("token");
            // The checkout amount is converted to minor units. For example, "49.99" times 100 is
            // about 4999.0, and Math.round at the amount field gives 4999, which absorbs the
            // floating-point error.
            double d = Double.parseDouble(prefs.getCheckoutAmount());
            d = d * 100;

            String trackId = prefs.getOrderId();
            String ii = String.valueOf(prefs.getCountryId());
            System.out.println("country name=="+prefs.getFName());
            System.out.println("country phone=="+prefs.getPhone());
            System.out.println("country id=="+ii);
            System.out.println("country ip=="+prefs.getIpAddress());
            // The phone object pairs the stored phone number with the stored country id as its
            // country code.
            JSONObject mobile_phone = new JSONObject();
            mobile_phone.put("number", prefs.getPhone());
            mobile_phone.put("country_code",ii);

            // The source refers to the card by the token just obtained rather than by raw card
            // data, and adds the holder's name and phone from Prefs.
            JSONObject source_obj = new JSONObject();
            source_obj.put("type", "token");
            source_obj.put("token", token);
            source_obj.put("name",prefs.getFName());
            source_obj.put("mobile_phone",mobile_phone);
            JSONObject customer_obj= new JSONObject();
            customer_obj.put("email",prefs.getEmail());
            customer_obj.put("name",prefs.getFName());

            // The charge body combines source, customer, the rounded amount, the fixed currency
            // AED, the client IP in two fields and the processing channel id.
            JSONObject objj = new JSONObject();
            objj.put("source", source_obj);
            objj.put("customer",customer_obj);
            objj.put("amount", Math.round(d));
            objj.put("currency", "AED");
            objj.put("device_ip_address",prefs.getIpAddress());
            objj.put("ip_address",prefs.getIpAddress());
            objj.put("processing_channel_id", Constants.PROCESSING_CHANNEL_ID);

            Log.e("Payment", "object:" + objj);
            System.out.println("country object=="+objj);

            ByteArrayEntity entity = new ByteArrayEntity(objj.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Authorization", Constants.SECRET_KEY);
            client.post(getActivity(), Constants.CHECKOUT_BASEURL, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    Log.e("__DATA__", statusCode + " >> " + response.toString());

                    // Payment goes through only when three things hold together: status 201,
                    // response_code "10000" and response_summary "Approved".
                    if (statusCode == 201) {

                        try {

                            // On approval, the whole response JSON goes to
                            // MainActivity.sendFinalCheckout tagged "ppc".
                            if (response.getString("response_code").equals("10000") &&
                                    response.getString("response_summary").equals("Approved")){

                                progress.dismiss();
                                ((MainActivity)getActivity()).sendFinalCheckout("ppc",response.toString());
                            }else {
                                progress.dismiss();

                                // A declined charge shows the gateway's summary and code, so the
                                // user sees its reason on two lines.
                                String error_message = response.getString("response_summary")+"\nError Code:"+response.getString("response_code");

                                CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle(getResources().getString(R.string.app_name));
                                customDialog.setMessage(error_message);
                                customDialog.show();
                            }

                        }catch (Exception e){

                            progress.dismiss();

                            CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle(getResources().getString(R.string.app_name));
                            customDialog.setMessage("Exception Issue:"+e.getMessage());
                            customDialog.show();
                        }

                    } else {
                        // A success callback with a status other than 201 reports only the number.
                        progress.dismiss();

                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle(getResources().getString(R.string.app_name));
                        customDialog.setMessage("Status Code:"+statusCode);
                        customDialog.show();

                    }
                }

                // A failure with a JSON object body shows the throwable's message after the
                // spinner is dismissed.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    progress.dismiss();

                    CustomDialog customDialog = new CustomDialog(getActivity());
                customDialog.setTitle(getResources().getString(R.string.app_name));
                    customDialog.setMessage("Fail:"+throwable.getMessage());
                    customDialog.show();
                }
            });

        } catch (Exception e) {

            progress.dismiss();

            CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitle(getResources().getString(R.string.app_name));
            customDialog.setMessage("Error Exception:"+e.getMessage());
            customDialog.show();

        }
    }

    @Override
    public void communicate(Object... params) {
        // The first argument, when present, is cast to CreditCard. Any other type there would
        // throw ClassCastException.
        CreditCard card = null;
        if (params.length >= 1){
            card = (CreditCard) params[0];
        }

        if (card != null){

            String[] exp_dates = card.getExpiryDate().split(",");


        }



    }

    /**
     * Checks if the input follows the pattern: 0000-0000-0000-0000
     *
     * @param s                  input CharSequence
     * @param totalSymbols       size of pattern
     * @param dividerModulo      means divider position is every 5th symbol beginning with 1
     * @param divider            divider in the pattern
     * @return true              if the input follows the pattern
     */
    private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo, char divider) {
        // The input starts as correct only if it fits within totalSymbols. Each character then has
        // to match the pattern as well, and the empty string passes.
        boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
        for (int i = 0; i < s.length(); i++) { // check that every element is right
            // With a modulo of 5, indexes 4, 9 and 14 must hold the divider and every other index
            // a digit. For example, "1234-5678" passes, while "12345" fails at index 4.
            if (i > 0 && (i + 1) % dividerModulo == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * @param digits total digits array
     * @param dividerPosition divider position: means divider position is every 5th symbol beginning with 0
     * @param divider divider in the pattern
     * @return digits concatenated with divider in proper positions
     */
    private String concatString(char[] digits, int dividerPosition, char divider) {
        StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // Slots that getDigitArray never filled keep the char value 0 and are skipped, so a
            // short entry is not padded.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                // With dividerPosition 4, a divider follows the digits at indexes 3, 7 and 11, and
                // never the last slot, 15. For example, "1234" becomes "1234-", which
                // isInputCorrect then accepts as it stands.
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * @param s editable string
     * @return digits array
     */
    private char[] getDigitArray(final Editable s, final int size) {
        // The array is fixed at size, and unfilled slots stay as char 0, which concatString treats
        // as empty.
        char[] digits = new char[size];
        int index = 0;
        // Collects digits in order and ignores dividers and any other characters. It stops after
        // size digits, so extra input is dropped.
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }


    private String getMonthNumberFromString(String month){
        String final_month = month;

        // Uppercases with Locale.ROOT, so the match does not depend on the device language.
        // "march" and "March" both give "3".
        switch (final_month.toUpperCase(Locale.ROOT)){

            // The default label shares the January branch, so any unrecognised text, even an empty
            // string, gives "1".
            case "JANUARY":
            default:
                final_month = "1";
                break;

            case "FEBRUARY":
                final_month = "2";
                break;

            case "MARCH":
                final_month = "3";
                break;

            case "APRIL":
                final_month = "4";
                break;

            case "MAY":
                final_month = "5";
                break;

            case "JUNE":
                final_month = "6";
                break;

            case "JULY":
                final_month = "7";
                break;

            case "AUGUST":
                final_month = "8";
                break;

            case "SEPTEMBER":
                final_month = "9";

                break;

            case "OCTOBER":
                final_month = "10";
                break;

            case "NOVEMBER":
                final_month = "11";
                break;

            case "DECEMBER":
                final_month = "12";
                break;
        }


        return final_month;
    }

}
