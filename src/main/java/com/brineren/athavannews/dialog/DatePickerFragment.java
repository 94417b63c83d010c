/*
 * Shows a date picker dialog opened at the current date. When the user sets a date, it is turned
 * into epoch milliseconds and passed to the host activity.
 */
package com.brineren.athavannews.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a date, starting at today, and hands it to the host activity, which must implement
 * DateSelectListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DateSelectListener {
        void onDateSelected(long timeInMillis);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed on
        // unchanged.
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // set changes only year, month and day, so the result is the picked date at the current
        // time of day.
        calendar.set(year, month, dayOfMonth);
        ((DateSelectListener) getActivity()).onDateSelected(calendar.getTimeInMillis());
    }
}
