/*
 * Shows a month-and-year picker inside an alert dialog and reports the chosen pair when OK is
 * pressed. The constructor wraps the picker in a padded, centred frame, routes OK and Cancel to
 * this object's onClick, and registers the dialog as the picker's change listener. Each picker
 * change re-applies the date and rewrites the title through the shared calendar. Months are
 * zero-based throughout, matching Calendar, and the year and month are kept across a state save in
 * a bundle.
 */
package com.selbetia.toolkit.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.Calendar;

public class iM3MonthYearPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        iM3MonthYearPicker.OnDateChangedListener {
    private final OnDateSetListener dateSetListener;

    private final Calendar calendar;

    private final iM3MonthYearPicker picker;

    public iM3MonthYearPickerDialog(Context context, OnDateSetListener callback, int year, int month) {
        // Theme 0 lets AlertDialog fall back to its default dialog theme.
        this(context, 0, callback, year, month);
    }

    public iM3MonthYearPickerDialog(Context context, int theme, OnDateSetListener listener, int initialYear,
                                    int initialMonth) {
        super(context, theme);

        this.dateSetListener = listener;
        // Used only by updateTitle, to turn a year and month into a timestamp for formatting.
        this.calendar = Calendar.getInstance();

        Context modalContext = getContext();

        FrameLayout frameLayout = new FrameLayout(context);

        this.picker = new iM3MonthYearPicker(context);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        this.picker.setLayoutParams(params);

        frameLayout.addView(this.picker);

        // 14 dp converted to pixels; at density 2.0 this gives 28 px on each side.
        int padding = (int) (14 * modalContext.getResources().getDisplayMetrics().density);

        frameLayout.setPadding(padding, padding, padding, padding);

        setView(frameLayout);
        setButton(AlertDialog.BUTTON_POSITIVE, modalContext.getString(android.R.string.ok), this);
        setButton(AlertDialog.BUTTON_NEGATIVE, modalContext.getString(android.R.string.cancel), this);

        // Registering this dialog here is what lets user changes reach onDateChanged.
        this.picker.setDate(initialYear, initialMonth, this);
    }

    @Override
    public void onDateChanged(iM3MonthYearPicker view, int year, int monthOfYear) {
        // NumberPicker.setValue does not notify its change listener, so re-applying the values
        // here does not loop back into this method.
        this.picker.setDate(year, monthOfYear, this);
        updateTitle(year, monthOfYear);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                if (this.dateSetListener != null) {
                    // Reads the picker directly, so the listener gets the values on screen even if
                    // no change event ran.
                    this.dateSetListener.onDateSet(this.picker, this.picker.getYear(), this.picker.getMonth());
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
            default:
                break;
        }
    }

    private void updateTitle(int year, int month) {
        // Day 1 exists in every month, and month stays zero-based, so 0 means January.
        this.calendar.set(year, month, 1);
        setTitle(DateUtils.formatDateTime(getContext(), this.calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();

        // These keys must match the ones read back in onRestoreInstanceState.
        state.putInt("year", this.picker.getYear());
        state.putInt("month", this.picker.getMonth());

        return state;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt yields 0 when a key is absent from the bundle.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");

        // Passing this again keeps the dialog as the picker's listener after a restore.
        this.picker.setDate(year, month, this);
    }

    public interface OnDateSetListener {
        void onDateSet(iM3MonthYearPicker view, int year, int month);
    }
}
