package com.dortedex.acc.video.datetimepicker;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * DateTimePicker presents the user with a custom date picker dialog followed by a time picker dialog.
 * After selecting time, user is then notified via the DateTimePickerListener.
 */
public class DateTimePicker implements DatePickerDialog.OnDateSetListener, TimePickerDialogFragment.OnTimeSetListener {

    private final FragmentManager fragmentManager;
    private final DateTimePickerListener dateTimePickerListener;
    private final Calendar initialDate;

    /**
     * Held between the two callbacks, because the time callback carries only the hour and minute.
     */
    private int setYear;
    private int setMonth;
    private int setDay;

    private int dayOffset;

    public DateTimePicker(FragmentManager fragmentManager,
                          DateTimePickerListener dateTimePickerListener,
                          long initialDateInMillis,
                          int dayOffset) {
        this.fragmentManager = fragmentManager;
        this.dateTimePickerListener = dateTimePickerListener;

        this.initialDate = Calendar.getInstance();
        this.initialDate.setTimeInMillis(initialDateInMillis);

        this.dayOffset = dayOffset;
    }

    /**
     * Call show to begin the selection process through date and time pickers.
     * The user will be notified via the DateTimePickerListener.
     */
    public void show() {
        DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
        datePicker.setUp(initialDate, dayOffset, this);
        datePicker.show(fragmentManager, DatePickerDialogFragment.class.getSimpleName());
    }

    // Date set callback
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.setYear = year;
        this.setMonth = month;
        this.setDay = day;

        TimePickerDialogFragment timePicker = new TimePickerDialogFragment();
        // The time picker starts from initialDate's hour and minute, not from the date the user
        // just picked.
        timePicker.setUp(initialDate, this);
        timePicker.show(fragmentManager, TimePickerDialogFragment.class.getSimpleName());
    }

    // Time set callback
    @Override
    public void onTimeSet(int selectedHour, int selectedMinute) {
        // Month is passed through zero-based, as the DatePicker reports it.
        dateTimePickerListener.onDateTimeSet(setYear, setMonth, setDay, selectedHour, selectedMinute);
    }

    public interface DateTimePickerListener {
        void onDateTimeSet(int year, int month, int day, int hour, int minute);
    }
}
