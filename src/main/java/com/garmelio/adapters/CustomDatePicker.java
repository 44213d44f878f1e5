/*
 * Builds a scrolling month-by-month calendar in which each row of this adapter is a month with a
 * nested 7-column grid fed by a DatePickerItemAdapter. bind lays out leading blank cells, then one
 * cell per day, then trailing blanks, and marks one day as selected. A tap in any grid calls back
 * dateActionPerformed here. That method clears the selection in every grid created so far, marks
 * the tapped day and stores it in SELECTED_DATE, which getSelectedDate returns.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.DatePickerCommunicator;
import com.garmelio.models.CustomDatePickerModal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomDatePicker extends RecyclerView.Adapter<CustomDatePicker.ItemRowHolder> implements DatePickerCommunicator {

    private List<CustomDatePickerModal> list;
    private Context context;
    /**
     * Every nested adapter created by bind is kept here so that a tap can update the selection
     * across all month grids, including grids for rows that were bound more than once.
     */
    List<DatePickerItemAdapter> adapters = new ArrayList<>();
    DatePickerItemAdapter adapter;


    Calendar calendar;
    /**
     * Today's year, month counted from 1, and day, read once at construction.
     */
    int yyyy, mm, dd;
    private String SELECTED_DATE;
    /**
     * Once true, every later bind takes the selection from SELECTED_DATE instead of from the
     * month's own getSelectedDateArray.
     */
    private boolean dateTapped;

    public CustomDatePicker(Context context, List<CustomDatePickerModal> list) {
        this.context = context;
        this.list = list;

        calendar = Calendar.getInstance();
        yyyy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH) + 1;
        dd = calendar.get(Calendar.DATE);

        // Zero-pads month and day to two digits, so month 3 and day 7 give "yyyy-03-07"; until a
        // date is tapped this holds today.
        SELECTED_DATE = yyyy + "-" + (("" + mm).length() == 1 ? "0" + mm : mm) + "-" + (("" + dd).length() == 1 ? "0" + dd : dd);

    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        RecyclerView recycler_view;
        TextView month_year;

        public ItemRowHolder(View view) {
            super(view);
            recycler_view = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            month_year = (TextView) itemView.findViewById(R.id.month_year);

            // The layout manager and spacing are set once per holder, because adding the
            // decoration in bind would stack another one on every rebind.
            recycler_view.setLayoutManager(new GridLayoutManager(context, 7));
            recycler_view.addItemDecoration(new SpacesItemDecoration(0)); // 0 px


        }

        public void bind(CustomDatePickerModal modal, int position) {


            month_year.setText(modal.getMonthYear(modal.getMonth(), modal.getYear()));

            List<CustomDatePickerModal> list = new ArrayList<>();

            int blanks = 0;

            try {
                // If working out the blank count throws, the trace is printed and the month starts
                // with no leading blanks.
                blanks = CustomDatePickerModal.getBlankDays(modal.getDayInName(modal.getYear(), modal.getMonth(), 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < blanks; i++) {
                // Padding cells are built with day, month and year 0 and the fifth argument true,
                // while day cells pass false there.
                list.add(new CustomDatePickerModal(0, 0, 0, false, true));
            }

            int counter = 1;

            for (; counter <= modal.getNumberOfDays(); counter++) {

                String s[] = dateTapped ? SELECTED_DATE.split("-") : modal.getSelectedDateArray();

                // A selection of "0000-00-00" means none is set; today's cell is selected instead
                // when this month is the current one.
                if (s[0].equals("0000") && s[1].equals("00") && s[2].equals("00")) {
                    if (yyyy == modal.getYear() && mm == modal.getMonth() && dd == counter) {
                        list.add(new CustomDatePickerModal(counter, modal.getMonth(), modal.getYear(), true, false));
                    } else {
                        list.add(new CustomDatePickerModal(counter, modal.getMonth(), modal.getYear(), false, false));
                    }
                } else {
                    // Otherwise only the day matching the parsed year, month and day is marked,
                    // and in any other month no cell is selected.
                    if (Integer.parseInt(s[0]) == modal.getYear() && Integer.parseInt(s[1]) == modal.getMonth() && Integer.parseInt(s[2]) == counter) {
                        list.add(new CustomDatePickerModal(counter, modal.getMonth(), modal.getYear(), true, false));
                    } else {
                        list.add(new CustomDatePickerModal(counter, modal.getMonth(), modal.getYear(), false, false));
                    }
                }
            }

            // 35 cells make five rows of seven; for example, 30 days after 2 blanks leave 3
            // trailing blanks. When days plus blanks exceed 35, remain is negative, no trailing
            // cells are added and the grid runs into a sixth row.
            int remain = 35;

            remain -= modal.getNumberOfDays() + blanks;

            for (int i = 0; i < remain; i++) {
                list.add(new CustomDatePickerModal(0, 0, 0, false, true));
            }

            // A fresh nested adapter is made on every bind, with this picker as its
            // DatePickerCommunicator.
            adapter = new DatePickerItemAdapter(context, list, CustomDatePicker.this);
            adapters.add(adapter);
            recycler_view.setAdapter(adapter);
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_datepicker_item, null);
        return new ItemRowHolder(v);
    }


    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        itemRowHolder.bind(list.get(i), i);
    }

    @Override
    public int getItemCount() {
        return (null != list ? list.size() : 0);
    }

    public CustomDatePickerModal getItem(int position) {
        return list.get(position);
    }


    @Override
    public void dateActionPerformed(int days, int day, int month, int year) {

        // days is not read here; matching uses only day, month and year.
        int sections = adapters.size();

        for (int i = 0; i < sections; i++) {

            DatePickerItemAdapter adapter = adapters.get(i);
            int itemCount = adapter.getItemCount();

            for (int j = 0; j < itemCount; j++) {

                CustomDatePickerModal item = adapter.getItem(j);

                // Padding cells carry zeros, so only a real day cell can match, and each match
                // also sets dateTapped.
                if (item.getDay() == day && item.getMonth() == month && item.getYear() == year) {
                    item.setSelected(true);
                    SELECTED_DATE = year + "-" + (("" + month).length() == 1 ? "0" + month : month) + "-" + (("" + day).length() == 1 ? "0" + day : day);
                    dateTapped = true;
                } else {
                    item.setSelected(false);
                }
                // Rebinds the grid so that its cells redraw with the new selection state.
                adapter.notifyDataSetChanged();
            }
        }

    }

    public String getSelectedDate() {
        return SELECTED_DATE;
    }
}
