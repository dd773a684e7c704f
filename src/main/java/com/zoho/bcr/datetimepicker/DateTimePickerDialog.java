/*
 * Builds an AlertDialog whose view stacks a DatePicker and, unless dateOnly, a TimePicker that
 * starts at the current time. OK turns the picker values into the listener's form; cancel closes
 * without calling the listener. updateDate and updateTime preset the pickers before show, and
 * updateTime does nothing when there is no time picker.
 */
package com.zoho.bcr.datetimepicker;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

/**
 * Picks a date, and unless dateOnly also a time, in one dialog. The listener gets the month
 * 1-based, the hour in 12-hour form (0-11) with amOrPm 0 for AM and 1 for PM, or amOrPm -1 when
 * no time was picked.
 */
public class DateTimePickerDialog {

    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    public DateTimePickerDialog(Context context, boolean dateOnly, final DateTimeListener listener) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        content.addView(datePicker);
        // timePicker stays null in date-only mode, and every later use checks for that.
        timePicker = dateOnly ? null : new TimePicker(context);
        if (timePicker != null) {
            Calendar now = Calendar.getInstance();
            timePicker.setHour(now.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(now.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    int hour = -1, minute = -1, amOrPm = -1;
                    if (timePicker != null) {
                        // Midnight gives hour 0 with amOrPm 0, noon gives hour 0 with amOrPm 1,
                        // and 15:30 gives 3, 30 and 1; the listener's hourOfDay parameter receives
                        // this 0 to 11 value.
                        hour = timePicker.getHour() % 12;
                        minute = timePicker.getMinute();
                        amOrPm = timePicker.getHour() < 12 ? 0 : 1;
                    }
                    // DatePicker months are 0-based, so adding 1 makes January 1; in date-only
                    // mode hour, minute and amOrPm all arrive as -1.
                    listener.onDateTimeSelected(datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth(), hour, minute, amOrPm);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** month is 0-based. */
    public void updateDate(int year, int month, int day) {
        datePicker.updateDate(year, month, day);
    }

    /** hourOfDay is 0-23. */
    public void updateTime(int hourOfDay, int minute) {
        if (timePicker != null) {
            timePicker.setHour(hourOfDay);
            timePicker.setMinute(minute);
        }
    }

    public void show() {
        dialog.show();
    }

    public interface DateTimeListener {
        void onDateTimeSelected(int year, int month, int date, int hourOfDay, int minute, int amOrPm);
    }
}
