/*
 * Collects the delivery date, time slot, occasion, gift message and signature for an order,
 * restores them from Prefs, and saves them before moving on to the order summary. onCreateView
 * binds the views, starts the occasion request through init, routes the pickers and the send
 * button to this fragment's onClick, and refills the fields from the saved delivery list. init's
 * callback later reads index 2 of that list to select the saved occasion. Date, occasion and time
 * are picked in bottom sheets or a dialog, which write back into the EditTexts and into
 * SELECTED_OCCASION, time_id and time_value. The send button checks date, time and occasion in
 * that order, and only then stores everything with Prefs.setDelivery.
 */
package com.garmelio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.activity.Constants;
import com.garmelio.activity.MainActivity;
import com.garmelio.adapters.CustomDatePicker;
import com.garmelio.adapters.DeliveryTimeSlotAdapter;
import com.garmelio.adapters.SpacesItemDecoration;
import com.garmelio.adapters.TimingAdapter;
import com.garmelio.classes.CustomDialog;
import com.garmelio.classes.Network;
import com.garmelio.classes.Prefs;
import com.garmelio.classes.ToolbarActionListener;
import com.garmelio.classes.VResponse;
import com.garmelio.classes.WheelView;
import com.garmelio.models.CustomDatePickerModal;
import com.garmelio.models.ResponseTimeSlot;
import com.garmelio.models.TimingModal;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DeliveryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeliveryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "DeliveryFragment";
    EditText et_date, et_time, et_occasion, et_gift_message, et_sign;
    CheckBox chk_anno;
    Dialog timeSlotDialog;
    Prefs prefs;
    TextView tv_whats_this, whats_new;
    RelativeLayout relative_send;

    /**
     * Parallel lists filled by init: the name at index i belongs to the id at index i.
     * bottomSheetOccasion relies on this when it maps a wheel position to an id.
     */
    List<String> occasion_list = new ArrayList<>();
    List<String> occasion_id_list = new ArrayList<>();

    /**
     * Slots for the grid in bottomSheetCity, refilled by getTimeList's callback. The callback in
     * timeSlotDialog also clears it.
     */
    List<TimingModal> time_list = new ArrayList<>();
    /**
     * Occasion id sent on save; it starts as "0" and changes only when init matches the saved id
     * or the occasion wheel is confirmed.
     */
    String SELECTED_OCCASION = "0";
    /**
     * Saved delivery values from Prefs.getDelivery, read by position: 0 date, 1 time text, 2
     * occasion id, 3 gift message, 4 signature, 6 time id, 7 time value.
     */
    List<String> list = new ArrayList<>();
    /**
     * Empty until a slot is chosen or restored; the send branch of onClick rejects an empty
     * time_id even when the time text is filled.
     */
    private String time_id = "";
    private String time_value = "";
    public DeliveryFragment() {
        // Required empty public constructor
    }

    public static DeliveryFragment newInstance() {
        DeliveryFragment fragment = new DeliveryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delivery, container, false);
        prefs = new Prefs(getActivity());
        ((MainActivity) getActivity()).changeToolbar(R.layout.toolbar_product_details, false, new ToolbarActionListener() {
            // Replaces the title's layout params with wrap_content ones centred both ways inside
            // its RelativeLayout parent.
            @Override
            public void actionPerformed(Toolbar toolbar) {
                TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                title.setText("Delivery");
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                title.setLayoutParams(lp);

                // The toolbar back arrow returns to DeliveryAddressesFragment through
                // MainActivity.backTO rather than popping a back stack.
                toolbar.findViewById(R.id.linereview_Back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).backTO(getActivity(), new DeliveryAddressesFragment());
                    }
                });
            }
        }, true);

        // Must run before init and the listener wiring below, since both dereference the view
        // fields it assigns.
        findViewById(view);
        init();
        tv_whats_this.setOnClickListener(this);
        et_occasion.setOnClickListener(this);
        et_date.setOnClickListener(this);
        et_time.setOnClickListener(this);
        relative_send.setOnClickListener(this);
        // The root view is a click target too, so tapping anywhere outside the inputs reaches
        // onClick and hides the whats_new text.
        view.setOnClickListener(this);
        // Unchecking clears the signature completely, so text typed before checking the box is not
        // brought back.
        chk_anno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    et_sign.setText("ANONYMOUS");
                    et_sign.setEnabled(false);
                } else {
                    et_sign.setText("");
                    et_sign.setEnabled(true);
                }
            }
        });


        // Restores the saved values in index order. If the saved list is too short, get throws,
        // the catch skips the remaining fields, and the anonymous box is not restored.
        try {
            list = prefs.getDelivery();
            et_date.setText(list.get(0));
            et_time.setText(list.get(1));
            et_gift_message.setText(list.get(3));
            et_sign.setText(list.get(4));
            time_id = list.get(6);
            time_value = list.get(7);
            // setChecked fires the listener above, so the signature restored a line earlier is
            // replaced by ANONYMOUS and the field is disabled.
            if (prefs.isAnno()) {
                chk_anno.setChecked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    private void findViewById(View view) {
        et_date = (EditText) view.findViewById(R.id.et_date);
        et_time = (EditText) view.findViewById(R.id.et_time);
        et_occasion = (EditText) view.findViewById(R.id.et_occasion);
        et_gift_message = (EditText) view.findViewById(R.id.et_gift_message);
        et_sign = (EditText) view.findViewById(R.id.et_sign);
        chk_anno = (CheckBox) view.findViewById(R.id.chk_anno);
        tv_whats_this = (TextView) view.findViewById(R.id.tv_whats_this);
        whats_new = (TextView) view.findViewById(R.id.whats_new);
        relative_send = (RelativeLayout) view.findViewById(R.id.relative_send);
    }

    /**
     * Shows the occasions loaded by init on a wheel in a bottom dialog. Done writes the chosen
     * name to et_occasion and the id at the same index to SELECTED_OCCASION. If init's response
     * has not filled the lists yet, the wheel is empty and Done only closes the dialog.
     */
    public void bottomSheetOccasion() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        TextView heading = (TextView) view.findViewById(R.id.heading);
        heading.setText("Select Occasion");

        final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
        wheelview.setOffset(2);
        wheelview.setSeletion(0);
        wheelview.setItems(occasion_list);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selected_pos = wheelview.getSeletedIndex();

                // The wheel index is clamped before indexing occasion_list and occasion_id_list.
                // An index past the end becomes the last item and -1 becomes 0, so get() does not
                // throw.
                if (selected_pos >= occasion_list.size()) {
                    selected_pos = occasion_list.size() - 1;
                }

                // With an empty list the clamp above has already turned selected_pos into -1. This
                // return comes before that value could reach get().
                if (occasion_list.isEmpty()) {
                    mBottomSheetDialog.dismiss();
                    return;
                }

                if (selected_pos == -1) {
                    selected_pos = 0;
                }

                String text = occasion_list.get(selected_pos);
                et_occasion.setText(text);
                // The same index reads both lists; with names [A, B] and ids [4, 9], position 1
                // shows B and stores id 9.
                SELECTED_OCCASION = occasion_id_list.get(selected_pos);
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();

    }
    /**
     * Shows time_list, built by getTimeList, as a three-column grid with 10 units of spacing. Done
     * copies the adapter's selected time into et_time.
     */
    public void bottomSheetCity() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.bottomsheet_time, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        final TimingAdapter adapter = new TimingAdapter(getActivity(), time_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the displayed text changes here; time_id and time_value keep their earlier
                // values.
                et_time.setText(adapter.getSelectedTime());
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();


    }

    /**
     * Lists every month from January 2017 to December 2050 in a single-column list and scrolls to
     * the saved month, or else to the current month. The date button copies the adapter's chosen
     * date into et_date.
     */
    public void bottomSheetDatePicker() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker, null);

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        Button button = (Button) view.findViewById(R.id.date_selector);

        List<CustomDatePickerModal> customDatePickerModalList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // zero-based month index as used by the picker list
        int currentMonth = calendar.get(Calendar.MONTH);
        // One-based number of the current month. Compared with the zero-based j below, it matches
        // the entry for the following month.
        int month = currentMonth + 1;
        calendar.get(Calendar.DATE);

        int selectedMonth = 0, selectedYear = 0;
        // Expects year-month-day separated by "-". Text that does not parse, including an empty
        // field, leaves selectedYear and selectedMonth at 0, and no entry matches then.
        try {
            String selectedDate = et_date.getText().toString();
            String[] split = selectedDate.split("-");
            selectedYear = Integer.parseInt(split[0]);
            selectedMonth = Integer.parseInt(split[1]);
            // The day is parsed only as a check. If it fails, the exception comes after year and
            // month are already set, so they are kept.
            Integer.parseInt(split[2]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String selectedDate = et_date.getText().toString();
        int position = 0, pos = 0;

        // 34 years of 12 months give 408 entries, and pos equals (i - 2017) * 12 + j.
        for (int i = 2017; i <= 2050; i++) {
            for (int j = 0; j <= 11; j++) {
                Log.d("__DATA__", "MONTH : " + "SELECTED" + selectedMonth + "-" + selectedYear + " >>  " + "MONTH : " + month + "-" + currentYear + " >>  " + "MM : " + j + "-" + i);
                // Example for March 2024: currentMonth is 2 and pos is 7 * 12 + 2 = 86, so
                // position becomes 87. At j = 3, pos is 87, so the next rule also gives 87.
                if (currentMonth == j && i == currentYear) {
                    position = pos + 1;
                }
                // In December month is 12 and never equals any j from 0 to 11, so only the rule
                // above sets position.
                if (month == j && i == currentYear) {
                    position = pos;
                }
                // The saved month is 1-based, so it matches j + 1 and, like the current-month
                // rule, is set one entry ahead. If the saved date comes earlier in the range than
                // the current month, the current-month rules fire later in the loop and override it.
                if (!selectedDate.isEmpty() && selectedYear == i && selectedMonth == j + 1) {
                    Log.d("__DATA__", "INSIDE SELECTED : " + pos);
                    position = pos + 1;
                }

                // Each entry gets its own day count and the raw text of et_date, with the month
                // passed zero-based.
                customDatePickerModalList.add(new CustomDatePickerModal(CustomDatePickerModal.getNumberOfDays(j, i), j, i, selectedDate));
                pos++;
            }
        }

        final CustomDatePicker adapter = new CustomDatePicker(getActivity(), customDatePickerModalList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        Log.d("__DATA__", "POSITION IS " + position);
        // Position is one past the target index, so subtracting one scrolls to the month itself,
        // such as index 86 in the March 2024 example.
        recyclerView.scrollToPosition(position - 1);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_date.setText(adapter.getSelectedDate());
                // Slots are fetched for a specific delivery date, so the old time text is cleared;
                // the send check on empty time then forces a new choice.
                et_time.setText("");
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Shared click handler for the date, time and occasion inputs, the explanation link, the send
     * button and the root view.
     */
    @Override
    public void onClick(View view) {

        // Runs before the switch, so any click closes the explanation. For tv_whats_this the case
        // below shows it again.
        if (whats_new.getVisibility() == View.VISIBLE) {
            whats_new.setVisibility(View.GONE);
        }
        switch (view.getId()) {
            case R.id.et_date:
                bottomSheetDatePicker();
                break;
            case R.id.et_occasion:
                bottomSheetOccasion();
                break;
            case R.id.et_time:
                // The slot request sends et_date as delivery_date, so the dialog is not opened
                // without a date.
                if (et_date.getText().toString().trim().isEmpty()) {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage("Please Select Delivery Date First");
                    customDialog.show();
                } else {
                    timeSlotDialog();
                }
                break;
            case R.id.tv_whats_this:
                whats_new.setVisibility(View.VISIBLE);
                break;
            case R.id.relative_send:
                String date = et_date.getText().toString().trim();
                String time = et_time.getText().toString().trim();
                String occasion_id = SELECTED_OCCASION;
                String occasion = et_occasion.getText().toString().trim();
                String comment = et_gift_message.getText().toString().trim();
                String sign_it = et_sign.getText().toString();

                String error = null;
                // Only the first failing check is reported: a missing date hides any time or
                // occasion problem.
                if (date.isEmpty()) {
                    error = "Please Select Date.";
                } else if (time.isEmpty() || time_id.equals("")) {
                    error = "Please Select Time.";
                } else if (occasion_id.isEmpty()) {
                    error = "Please select Occasion.";
                }

                if (error != null) {
                    CustomDialog customDialog = new CustomDialog(getActivity());
                    customDialog.setTitle("Garmelio");
                    customDialog.setMessage(error);
                    customDialog.show();
                } else {
                    // Every "&" in the message and signature is saved as "and", so "Tom & Ann" is
                    // stored as "Tom and Ann". The signature, unlike the other fields, is not
                    // trimmed.
                    comment = comment.replace("&", "and");
                    sign_it = sign_it.replace("&", "and");
                    // The values are saved first, then MainActivity switches to OrderSummary with
                    // the code 100.
                    prefs.setDelivery(date, time, occasion_id, occasion, comment, sign_it, chk_anno.isChecked(), time_id, time_value);
                    ((MainActivity) getActivity()).changeFragment(100, new OrderSummary());
                }
                break;
        }
    }


    /**
     * Requests the occasion list and appends each name and id to the parallel lists. The lists are
     * never cleared here, so each run adds to what they already hold.
     */
    private void init() {
        final HashMap<String, String> header = new HashMap<>();
        header.put("action", Network.M_SEARCHLIST);
        header.put("cid", "0");

        new Network(getActivity()).execute(header, new VResponse() {
            @Override
            public void output(String output) {
                try {
                    JSONObject object = new JSONObject(output);
                    // Boolean.parseBoolean gives true only for the text "true" in any case; any
                    // other value leaves the lists unchanged.
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {
                        JSONArray jsonArray = object.getJSONArray("occasionList");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            occasion_list.add(jsonObject.getString("cname").trim());
                            occasion_id_list.add(jsonObject.getString("cid").trim());

                            try {
                                // Compares against index 2 of the field list, which onCreateView
                                // assigns only after init returns. Its own try block keeps a short
                                // or empty list from stopping the loop.
                                if (jsonObject.getString("cid").trim().equals(list.get(2))) {
                                    et_occasion.setText(jsonObject.getString("cname").trim());
                                    // The id is stored untrimmed here, while occasion_id_list
                                    // holds the trimmed form.
                                    SELECTED_OCCASION = jsonObject.getString("cid");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the slot request from the saved delivery address (index 5 as city, index 2 as
     * location), the given date and the user's Prefs values. On success it fills time_list and
     * opens bottomSheetCity; otherwise it shows the server's response text.
     */
    private void getTimeList(String date) {
        Prefs prefs = new Prefs(getActivity());
        List<String> list = prefs.getDeliveryAddress();

        HashMap<String, String> header = new HashMap<>();
        header.put("action", Network.M_TIME_LIST);
        header.put("city", list.get(5));
        header.put("location", list.get(2));
        header.put("delivery_date", date);
        header.put("country_id", "221");
        header.put("cur", prefs.getCurrencySymbol());
        header.put("customer_id", prefs.getUID());
        header.put("customer_type", prefs.getCustomerType());
        header.put("ip", Constants.EXTERNAL_IP_ADDRESS);

        new Network(getActivity()).execute(header, new VResponse() {
            @Override
            public void output(String output) {
                try {
                    JSONObject object = new JSONObject(output);
                    Log.e(TAG, "output: object:" + object.toString());
                    // The list is emptied before the result is checked, so a failed request leaves
                    // time_list empty.
                    time_list.clear();
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {

                        JSONArray deliverytimings = object.getJSONArray("deliverytimings");
                        JSONArray deliverytimings_value = object.getJSONArray("deliverytimings_value");
                        // Labels and values are paired by index, and only the first slot starts
                        // selected. A value array shorter than the label array makes getString
                        // throw, and the grid is not shown.
                        for (int i = 0; i < deliverytimings.length(); i++) {
                            time_list.add(new TimingModal(deliverytimings.getString(i), deliverytimings_value.getString(i), i == 0));
                        }

                        bottomSheetCity();
                    } else {
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage(object.getString("response"));
                        customDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches grouped time slots for the date in et_date and shows them in a dialog. The dialog is
     * built at once but shown only when the request succeeds. A chosen slot reaches this fragment
     * through setTimeSlotEditText, which closes the dialog.
     */
    private void timeSlotDialog() {
        timeSlotDialog = new Dialog(getActivity());
        // Not cancelable, so only the back icon, the close icon or a chosen slot closes it.
        timeSlotDialog.setCancelable(false);
        timeSlotDialog.setContentView(R.layout.delivery_time_slot_dialog);
        timeSlotDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView img_back = timeSlotDialog.findViewById(R.id.img_back);
        ImageView img_close = timeSlotDialog.findViewById(R.id.img_close);
        RecyclerView rv_time_slot = timeSlotDialog.findViewById(R.id.rv_time_slot);
        TextView txt_no_data = timeSlotDialog.findViewById(R.id.txt_no_data);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSlotDialog.dismiss();
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSlotDialog.dismiss();
            }
        });

        Prefs prefs = new Prefs(getActivity());
        List<String> list = prefs.getDeliveryAddress();

        HashMap<String, String> header = new HashMap<>();
        header.put("action", Network.M_TIME_LIST);
        header.put("city", list.get(5));
        header.put("location", list.get(2));
        header.put("delivery_date", et_date.getText().toString().trim());
        header.put("country_id", "221");
        header.put("cur", prefs.getCurrencySymbol());
        header.put("customer_id", prefs.getUID());
        header.put("customer_type", prefs.getCustomerType());
        header.put("ip", Constants.EXTERNAL_IP_ADDRESS);

        new Network(getActivity()).execute(header, new VResponse() {
            @Override
            public void output(String output) {
                try {
                    JSONObject object = new JSONObject(output);
                    Log.e(TAG, "output: object:" + object.toString());
                    // This also empties time_list, which feeds the grid in bottomSheetCity.
                    time_list.clear();
                    boolean result = Boolean.parseBoolean(object.getString("result"));
                    if (result) {

                        // All three groups' enable flag, title and array must be present. A
                        // missing key throws into the catch below, and no dialog appears even if
                        // the other groups are complete.
                        boolean deliverytimings_new1_enable = object.getBoolean("deliverytimings_new1_enable");
                        String deliverytimings_new1_title = object.getString("deliverytimings_new1_title");
                        List<ResponseTimeSlot.DeliveryTimingsNew> deliveryTimingsNew1List = new Gson().fromJson(object.getJSONArray("deliverytimings_new1").toString(), new TypeToken<List<ResponseTimeSlot.DeliveryTimingsNew>>() {
                        }.getType());

                        boolean deliverytimings_new2_enable = object.getBoolean("deliverytimings_new2_enable");
                        String deliverytimings_new2_title = object.getString("deliverytimings_new2_title");
                        List<ResponseTimeSlot.DeliveryTimingsNew> deliveryTimingsNew2List = new Gson().fromJson(object.getJSONArray("deliverytimings_new2").toString(), new TypeToken<List<ResponseTimeSlot.DeliveryTimingsNew>>() {
                        }.getType());

                        boolean deliverytimings_new3_enable = object.getBoolean("deliverytimings_new3_enable");
                        String deliverytimings_new3_title = object.getString("deliverytimings_new3_title");
                        List<ResponseTimeSlot.DeliveryTimingsNew> deliveryTimingsNew3List = new Gson().fromJson(object.getJSONArray("deliverytimings_new3").toString(), new TypeToken<List<ResponseTimeSlot.DeliveryTimingsNew>>() {
                        }.getType());

                        // Enabled groups are added in the order 1, 2, 3, and disabled ones are
                        // left out, so the list holds zero to three groups.
                        List<ResponseTimeSlot> timeSlotList = new ArrayList<>();
                        if (deliverytimings_new1_enable) {
                            timeSlotList.add(new ResponseTimeSlot(deliverytimings_new1_enable, deliverytimings_new1_title, deliveryTimingsNew1List));
                        }
                        if (deliverytimings_new2_enable) {
                            timeSlotList.add(new ResponseTimeSlot(deliverytimings_new2_enable, deliverytimings_new2_title, deliveryTimingsNew2List));
                        }

                        if (deliverytimings_new3_enable) {
                            timeSlotList.add(new ResponseTimeSlot(deliverytimings_new3_enable, deliverytimings_new3_title, deliveryTimingsNew3List));
                        }

                        if (timeSlotList.size() > 0) {
                            txt_no_data.setVisibility(View.GONE);
                            rv_time_slot.setVisibility(View.VISIBLE);

                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                            // The adapter receives this fragment so that a selected slot can be
                            // handed back to setTimeSlotEditText.
                            DeliveryTimeSlotAdapter adapter = new DeliveryTimeSlotAdapter(getActivity(), DeliveryFragment.this, timeSlotList);
                            rv_time_slot.setLayoutManager(layoutManager);
                            rv_time_slot.setAdapter(adapter);
                            // Adds 20 px of space on every side of each group row.
                            rv_time_slot.addItemDecoration(new RecyclerView.ItemDecoration() {
                                @Override
                                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                    super.getItemOffsets(outRect, view, parent, state);
                                    outRect.top = 20;
                                    outRect.bottom = 20;
                                    outRect.left = 20;
                                    outRect.right = 20;
                                }
                            });
                        } else {
                            txt_no_data.setVisibility(View.VISIBLE);
                            rv_time_slot.setVisibility(View.GONE);
                        }

                        // The width must be set after setContentView and before show, so the
                        // dialog fills the screen width.
                        timeSlotDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
                        timeSlotDialog.show();
                    } else {
                        // On a false result the built timeSlotDialog is never shown; only this
                        // message appears.
                        CustomDialog customDialog = new CustomDialog(getActivity());
                        customDialog.setTitle("Garmelio");
                        customDialog.setMessage(object.getString("response"));
                        customDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Records a chosen slot: timeSlot goes to time_id, value to time_value, and text is shown in
     * et_time. The null check covers a call made before timeSlotDialog has ever built a dialog.
     */
    public void setTimeSlotEditText(String timeSlot, String text, String value) {
        if (timeSlotDialog != null) {
            timeSlotDialog.dismiss();
        }
        et_time.setText(text);
        time_id = timeSlot;
        time_value = value;
    }
}
