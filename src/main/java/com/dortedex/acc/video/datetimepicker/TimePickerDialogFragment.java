/*
 * Shows a time picker in an alert dialog, prefilled with the hour and minute of the given
 * calendar, and reports the chosen time to the listener when OK is pressed. setUp must run before
 * the fragment is shown, since onCreateDialog throws without a listener. A fragment the system
 * rebuilds without setUp is dismissed in onCreate, and any configuration change dismisses the
 * dialog. Cancel closes it without a callback.
 */
package com.dortedex.acc.video.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.dortedex.acc.R;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    private OnTimeSetListener onTimeSetListener;
    /**
     * Only its hour of day and minute are read, to prefill the picker.
     */
    private Calendar initialDate;

    public void setUp(Calendar initialDate, OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
        this.initialDate = initialDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system after the activity was recreated: setUp was not called again,
        // so the picker is closed instead of shown without a listener.
        if (savedInstanceState != null && onTimeSetListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (onTimeSetListener == null) {
            throw new IllegalStateException("Listener must be set via setUp method before calling show");
        }

        return createTimePickerDialog(getActivity(), initialDate, onTimeSetListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog closes on rotation and similar changes, and the listener is not called, so
        // the choice is lost.
        dismissAllowingStateLoss();
    }

    private AlertDialog createTimePickerDialog(Context context, Calendar initialDate, final OnTimeSetListener listener) {
        // Themed through a ContextThemeWrapper so only the picker gets the picker style, while the
        // dialog uses the plain context.
        final TimePicker timePicker = new TimePicker(new ContextThemeWrapper(context, R.style.DateTimePickerDialogTheme));
        // Uses 12- or 24-hour display according to the device's time format setting.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setCurrentHour(initialDate.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(initialDate.get(Calendar.MINUTE));

        // The picker sits inside a ScrollView so it can scroll when it is taller than the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(timePicker);

        return new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the picker's values at the moment OK is pressed, including any
                        // edits the user made.
                        listener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setView(scrollView)
                .setTitle(null)
                .create();
    }

    /**
     * Implemented by DateTimePicker, which joins the time with the date chosen earlier.
     */
    interface OnTimeSetListener {
        void onTimeSet(int hour, int minute);
    }
}
