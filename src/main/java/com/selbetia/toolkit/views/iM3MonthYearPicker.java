package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A simple picker for numeric month and year values.
 * <p>
 * Requires API level 11, as {@code NumberPicker} was added in 11.
 */
@TargetApi(11)
public class iM3MonthYearPicker extends LinearLayout {
    /**
     * Month runs 0 to 11, matching Calendar.MONTH. Year runs 1900 to 2100.
     */
    NumberPicker monthPicker, yearPicker;

    OnDateChangedListener listener;

    /**
     * Reports year before month. NumberPicker calls this only for user changes, not for
     * setValue(), so the setters below never trigger it.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener =
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    if (iM3MonthYearPicker.this.listener != null) {
                        iM3MonthYearPicker.this.listener.onDateChanged(iM3MonthYearPicker.this, iM3MonthYearPicker.this.yearPicker.getValue(), iM3MonthYearPicker.this.monthPicker.getValue());
                    }
                }
            };

    public iM3MonthYearPicker(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        // use a simple default calendar...
        Calendar cal = Calendar.getInstance(Locale.getDefault());

        // The month picker is added first, so it sits left of the year picker.
        this.monthPicker = createPicker(context);
        this.monthPicker.setMinValue(0);
        this.monthPicker.setMaxValue(11);
        this.monthPicker.setDisplayedValues(DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths());
        // Month wraps from December back to January without changing the year. The year stops at
        // its limits.
        this.monthPicker.setWrapSelectorWheel(true);

        this.yearPicker = createPicker(context);
        this.yearPicker.setMinValue(1900);
        this.yearPicker.setMaxValue(2100);
        this.yearPicker.setWrapSelectorWheel(false);
        // The calendar is used only for the current year's default.
        this.yearPicker.setValue(cal.get(Calendar.YEAR));
    }

    private NumberPicker createPicker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 4dp converted to pixels. For example, density 2.0 gives 8px on each side.
        int margins = (int) (4 * metrics.density);

        NumberPicker picker = new NumberPicker(context);
        // Field initialisers run before init(), so this listener is already assigned here.
        picker.setOnValueChangedListener(this.valueChangeListener);

        // Zero width with weight 1 makes the pickers split the width equally.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        layoutParams.leftMargin = margins;
        layoutParams.rightMargin = margins;

        addView(picker, layoutParams);

        return picker;
    }

    /**
     * Sets the date for this picker.
     *
     * @param year     The desired 4-digit year for the date.
     * @param month    The desired month for the date (0 = January, 1 = February, etc.).
     * @param listener A listener that will be triggered whenever the date is updated.
     */
    public void setDate(int year, int month, OnDateChangedListener listener) {
        this.yearPicker.setValue(year);
        this.monthPicker.setValue(month);

        setOnDateChangeListener(listener);
    }

    public int getMonth() {
        return this.monthPicker.getValue();
    }

    public void setMonth(int month) {
        this.monthPicker.setValue(month);
    }

    public int getYear() {
        return this.yearPicker.getValue();
    }

    public void setYear(int year) {
        this.yearPicker.setValue(year);
    }

    /**
     * Sets a listener that will be triggered each time this picker's date changes.
     *
     * @param listener The listener to assign to the date picker.
     */
    public void setOnDateChangeListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDateChangedListener {
        void onDateChanged(iM3MonthYearPicker picker, int year, int month);
    }
}
