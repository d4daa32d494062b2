/*
 * Supplies the time choices for an hours-of-operation spinner from one day's dates. Each Date is
 * shown as hour, minutes and AM/PM in the device locale. ArrayAdapter inflates the rows, and this
 * class only replaces their text, which would otherwise be the Date's toString.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.models.HoursOfOperationDay;
import com.selbetia.passconnect.utils.DateHelper;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HoursOperationTimeAdapter extends ArrayAdapter<Date> {

    private DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    private boolean isToday;

    public HoursOperationTimeAdapter(@NonNull Context context) {
        super(context, R.layout.hours_operation_spinner_selected_item);
        setDropDownViewResource(R.layout.common_dialog_spinner_item);
    }

    public void addDayTimes(@NonNull HoursOfOperationDay day) {
        // Skips days whose date array is null or starts with a null entry. Otherwise it appends
        // all the dates, so calling it for a second day adds to the times already present.
        if (day.getDates() != null && day.getDates()[0] != null) {
            isToday = DateHelper.isToday(day.getFirstDate());
            addAll(day.getDates());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or reuses the layout given in the constructor; its text is then
        // overwritten with the formatted time.
        convertView = super.getView(position, convertView, parent);
        ((TextView)convertView).setText(timeFormat.format(getItem(position)));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = super.getDropDownView(position, convertView, parent);
        ((TextView)convertView).setText(timeFormat.format(getItem(position)));
        return convertView;
    }

}
