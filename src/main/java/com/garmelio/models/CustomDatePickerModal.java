/*
 * Holds a day, month and year with selected and blank flags, and supplies date helpers for laying
 * out a month of days. Static helpers give a month's length and the blank count before a week day.
 * Instance helpers give a day name, a "Mon yyyy" label and a not-in-the-past check. Calendar-based
 * calls take zero-based months, while SimpleDateFormat-based calls take one-based months.
 */
package com.garmelio.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CustomDatePickerModal {
    private int day;
    private int month;
    private int year;
    private boolean isSelected;
    private String selectedDate;
    private boolean isBlank;

    public CustomDatePickerModal() {
        this.day = 0;
        this.month = 0;
        this.year = 0;
    }

    /**
     * Stores a zero-based month as one-based, e.g. 0 becomes 1; the five-argument constructor
     * stores month as given.
     */
    public CustomDatePickerModal(int day, int month, int year, String selectedDate) {
        this.day = day;
        this.month = month + 1;
        this.year = year;
        this.selectedDate = selectedDate;
    }

    public CustomDatePickerModal(int day, int month, int year, boolean isSelected, boolean isBlank) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.isSelected = isSelected;
        this.isBlank = isBlank;
    }

    /**
     * Splits selectedDate on hyphens; an empty string gives the fallback with part widths four,
     * two and two, and only the four-argument constructor sets selectedDate.
     */
    public String[] getSelectedDateArray() {
        String[] temp = {"0000", "00", "00"};
        if (!selectedDate.isEmpty())
            return selectedDate.split("-");
        else
            return temp;
    }

    /**
     * This is to get the number of blank days before the given week day
     */
    public static int getBlankDays(String weekDay) {
        // Uppercasing makes the match case-insensitive; Sunday and any unrecognised name fall to
        // the default of zero.
        switch (weekDay.toUpperCase()) {
            case "MONDAY":
                return 1;

            case "TUESDAY":
                return 2;
            case "WEDNESDAY":
                return 3;
            case "THURSDAY":
                return 4;
            case "FRIDAY":
                return 5;
            case "SATURDAY":
                return 6;
            default:
                return 0;
        }

    }

    /**
     * True unless the given date is already past, taking today's date as base.
     */
    public boolean isTodayOrLater(int day, int month, int year) {
        try {

            // The MM pattern reads month as one-based, e.g. (5, 3, 2024) is 5 March 2024. The
            // same-day check must come first, because the parsed time is midnight and the
            // millisecond comparison would call today past; a parse failure also returns true.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            Date date;
            date = formatter.parse(day + "-" + month + "-" + year);

            Calendar todayDate = Calendar.getInstance();
            Calendar providedDate = Calendar.getInstance();

            providedDate.setTime(date);

            if (providedDate.get(Calendar.YEAR) == todayDate.get(Calendar.YEAR) && providedDate.get(Calendar.DAY_OF_YEAR) == todayDate.get(Calendar.DAY_OF_YEAR)) {
                return true;
            } else if (System.currentTimeMillis() > date.getTime()) {
                return false;

            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public boolean isBlank() {
        return this.isBlank;
    }

    /**
     * Joins short name and year, e.g. (5, 2024) gives "May 2024"; months outside 1 to 12 give only
     * a space and the year.
     */
    public String getMonthYear(int month, int year) {
        String currentMonth = "";
        currentMonth = getMonthName(month);
        currentMonth += " " + year;
        return currentMonth;

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public static int getNumberOfDays(int month, int year) {
        // Month is zero-based here and the result is one less than the month's length, e.g. (1,
        // 2024) is February 2024 and returns 28.
        Calendar mycal = new GregorianCalendar(year, month, 1);

        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        return daysInMonth - 1;
    }

    public int getNumberOfDays() {
        // Subtracts one from the stored one-based month because GregorianCalendar is zero-based,
        // then returns the full length, e.g. stored month 2 of 2024 gives 29.
        Calendar mycal = new GregorianCalendar(this.getYear(), this.getMonth() - 1, 1);

        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        return daysInMonth;
    }

    public String getMonthName(int month) {
        switch (month) {
            case 1:
                return "Jan";

            case 2:
                return "Feb";

            case 3:
                return "Mar";

            case 4:
                return "Apr";

            case 5:
                return "May";

            case 6:
                return "Jun";

            case 7:
                return "Jul";

            case 8:
                return "Aug";

            case 9:
                return "Sep";

            case 10:
                return "Oct";

            case 11:
                return "Nov";

            case 12:
                return "Dec";

            default:
                return "";

        }
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public static int getDayofWeek(int year, int month, int day) {
        // Year is an offset from 1900, as java.util.Date counts it, and month is zero-based; the
        // result follows Calendar.DAY_OF_WEEK, where Sunday is 1.
        year += 1900;
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        int dayofweek = c.get(Calendar.DAY_OF_WEEK);

        return dayofweek;
    }

    public String getDayInName(int year, int month, int day) throws Exception {
        // Parses a one-based month and formats the full weekday name in the default locale; parse
        // failures reach the caller through the declared exception.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date;

        date = formatter.parse(day + "-" + month + "-" + year);

        SimpleDateFormat formate = new SimpleDateFormat("EEEE");

        return formate.format(date);

    }

}
