package com.dortedex.acc.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that keeps track of the currently selected year, month and day,
 * and limits selectable dates to between dayOffset days ago and now.
 */
public class DatePickerDialogFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    private int dayOffset;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Must be called before show(); onCreateDialog throws if no listener is set. Month is
     * zero-based, as Calendar.MONTH returns it.
     */
    public void setUp(Calendar currentCalendar, int dayOffset, DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
        this.dayOffset = dayOffset;
        this.currentYear = currentCalendar.get(Calendar.YEAR);
        this.currentMonth = currentCalendar.get(Calendar.MONTH);
        this.currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after the activity was recreated: setUp was not called again,
        // so the picker is closed instead of shown without a listener.
        if (savedInstanceState != null && onDateSetListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onDateSetListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method before calling show");
        }

        // The overridden onDateChanged keeps the current fields in step with the picker. A dialog
        // rebuilt by this fragment then reopens on the last selection rather than the initial
        // date.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), onDateSetListener, currentYear, currentMonth, currentDay) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
                currentYear = year;
                currentMonth = month;
                currentDay = day;
            }
        };

        Calendar minCal = Calendar.getInstance();
        // With dayOffset 7, the earliest selectable date is seven days before now, and the latest
        // is now.
        minCal.add(Calendar.DATE, -dayOffset);
        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is closed on configuration change instead of being rebuilt. State-loss is
        // allowed so that dismissing after the state is saved does not throw.
        dismissAllowingStateLoss();
    }
}
