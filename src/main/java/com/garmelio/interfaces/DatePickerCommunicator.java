/*
 * Callback carrying a day, month and year plus an action type code.
 */
package com.garmelio.interfaces;

public interface DatePickerCommunicator {
    void dateActionPerformed(int day, int month, int year, int actionType);
}
