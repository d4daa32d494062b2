/*
 * Supplies the day choices for an hours-of-operation spinner from the list given to setDays. Each
 * item is labeled by its first date: the "today" or "tomorrow" string when it falls on those days,
 * and otherwise a short weekday, month and day. The closed spinner and its dropdown use different
 * layouts but share the same label logic.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.models.HoursOfOperationDay;
import com.selbetia.passconnect.utils.DateHelper;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HoursOperationDayAdapter extends BaseAdapter {

    private Context context;
    /**
     * Pattern gives the abbreviated weekday, abbreviated month and day number in the device
     * locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    private List<HoursOfOperationDay> days;

    public HoursOperationDayAdapter(@NonNull Context context) {
        super();
        this.context = context;
    }

    /**
     * Must be called with a non-null list before the spinner asks for getCount, which reads the
     * list's size directly. The list is kept by reference, and no refresh is sent here.
     */
    public void setDays(List<HoursOfOperationDay> days) {
        this.days = days;
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    public HoursOfOperationDay getDay(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.hours_operation_spinner_selected_item, parent, false);
        }

        ((TextView)convertView).setText(formatDayLabel(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.common_dialog_spinner_item, parent, false);
        }

        ((TextView)convertView).setText(formatDayLabel(position));
        return convertView;
    }

    /**
     * Checks today before tomorrow, and falls back to the formatted first date for any other day.
     */
    private String formatDayLabel(int position) {
        HoursOfOperationDay day = getDay(position);
        if (DateHelper.isToday(day.getFirstDate())) {
            return context.getString(R.string.today);
        } else if (DateHelper.isTomorrow(day.getFirstDate())) {
            return context.getString(R.string.tomorrow);
        } else {
            return dateFormat.format(getDay(position).getFirstDate());
        }
    }
}
