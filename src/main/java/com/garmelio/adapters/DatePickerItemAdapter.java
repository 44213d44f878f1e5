/*
 * Draws one month's grid of day cells for CustomDatePicker and reports taps back through the
 * DatePickerCommunicator passed in. Cells for today or later are clickable, and selected ones get
 * the date_background drawable. Earlier days show gray, padding cells show no text, and both
 * ignore taps. The adapter never changes the selection itself: the communicator flips isSelected
 * on its items and calls notifyDataSetChanged, and the next bind draws the change.
 */
package com.garmelio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmelio.R;
import com.garmelio.interfaces.DatePickerCommunicator;
import com.garmelio.models.CustomDatePickerModal;

import java.util.Calendar;
import java.util.List;

public class DatePickerItemAdapter extends RecyclerView.Adapter<DatePickerItemAdapter.ItemRowHolder> {

    private List<CustomDatePickerModal> list;
    private Context context;
    private Calendar calendar;
    private int currentDay = 0;
    private int currentMonth = 0;
    private int currentYear = 0;
    /**
     * Static, so it is shared by all instances; each constructor overwrites it with today's date
     * without zero padding, so month 3 and day 7 end in "-3-7".
     */
    public static String SDATE;
    DatePickerCommunicator communicator;

    /**
     * The list reference is kept as given, so setSelected calls made on items from getItem show
     * here after a rebind.
     */
    public DatePickerItemAdapter(Context context, List<CustomDatePickerModal> list, DatePickerCommunicator com) {
        this.context = context;
        this.list = list;
        calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH)+1;
        this.communicator = com;
        SDATE = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView days;

        public ItemRowHolder(View view) {
            super(view);
            days = (TextView) itemView.findViewById(R.id.days);
        }

        /**
         * When isTodayOrLater is true the cell is tappable, drawn black, or white on
         * date_background when selected. Otherwise it is gray and inert.
         */
        public void bind(final CustomDatePickerModal modal, int position, final DatePickerCommunicator communicator) {

            if (modal.isTodayOrLater(modal.getDay(), modal.getMonth(), modal.getYear())) {
                if (modal.isSelected()) {
                    days.setBackgroundResource(R.drawable.date_background);
                    days.setTextColor(Color.WHITE);
                } else {
                    days.setBackgroundColor(Color.WHITE);
                    days.setTextColor(Color.BLACK);
                }
            } else {
                days.setBackgroundColor(Color.WHITE);
                days.setTextColor(Color.GRAY);
            }

            // Same check as above, now deciding the text and the click handling.
            if (modal.isTodayOrLater(modal.getDay(), modal.getMonth(), modal.getYear())) {
                if (!modal.isBlank()) {
                    days.setText(String.valueOf(modal.getDay()));
                    // Passes this grid's cell count with the day, month and year;
                    // CustomDatePicker.dateActionPerformed uses only the date parts.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            communicator.dateActionPerformed(getItemCount(), modal.getDay(), modal.getMonth(), modal.getYear());
                        }
                    });
                } else {
                    days.setText("");
                    // Every branch sets a listener, empty ones included, because a recycled holder
                    // would otherwise keep the tap listener from a day it showed before.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            } else {
                if (!modal.isBlank()) {
                    days.setText(String.valueOf(modal.getDay()));
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    days.setText("");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.date_picker_tv, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        // The communicator is passed on each bind, so every cell reports to the same object that
        // was given to the constructor.
        itemRowHolder.bind(list.get(i), i, communicator);
    }

    @Override
    public int getItemCount() {
        // list must be non-null here, unlike in the parent adapter's count.
        return list.size();
    }

    public CustomDatePickerModal getItem(int position) {
        return list.get(position);
    }

    /**
     * Within these files SDATE is set only by the constructor, so this returns today's date from
     * the latest construction, not a tapped date.
     */
    public static String getSelectedDate() {
        return SDATE;
    }
}
