/*
 * A dialog fragment that lists a location's opening hours, one row per day. newInstance stores the
 * hours model in the arguments under "hours", and the setArguments override copies it into a
 * field. If that field is still null, onCreateView reads it back from the saved arguments, then
 * fills an inner ArrayAdapter with the model's days. The adapter shows each day's name from a
 * string array and puts each open and close pair on its own line in short time format. It
 * alternates row backgrounds and colours the row for the current weekday in the brand colour.
 */
package com.selbetia.passconnect.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMHoursOfOperation;
import com.selbetia.passconnect.api.models.PMHoursOfOperationDay;
import com.selbetia.passconnect.api.models.PMHoursOfOperationTime;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.util.Calendar;

public class HoursDialog extends DialogFragment {
    private PMHoursOfOperation hours;

    public static HoursDialog newInstance(PMHoursOfOperation hours) {
        HoursDialog dialog = new HoursDialog();

        Bundle args = new Bundle();
        args.putParcelable("hours", hours);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Overridden so the field is filled whenever arguments are set through this method; onCreateView
     * reads the saved arguments when a restore bypasses it.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        hours = args.getParcelable("hours");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to the container when the container is
        // non-null.
        View root = inflater.inflate(R.layout.hours_dialog, container);

        if (hours == null) {
            hours = getArguments().getParcelable("hours");
        }

        HoursAdapter adapter = new HoursAdapter(getActivity());
        // Rows follow the order the model returns its days. The row position, not the day value,
        // picks the alternating background.
        adapter.addAll(hours.getDays());

        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(adapter);


        return root;
    }

    private class HoursAdapter extends ArrayAdapter<PMHoursOfOperationDay> {
        /**
         * Calendar gives 1 for Sunday through 7 for Saturday. The value is read once per adapter,
         * so the highlight follows the day the dialog was built.
         */
        private final int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        /**
         * The clone gives this adapter its own formatter instance for all its format calls.
         */
        private final DateFormat timeFormat = (DateFormat) DateFormat.getTimeInstance(DateFormat.SHORT).clone();

        public HoursAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.hours_list_item, parent, false);
                holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.text_day),
                    (TextView) convertView.findViewById(R.id.text_hours)
                );

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PMHoursOfOperationDay hours = getItem(position);
            holder.dayView.setText(formatDay(hours.getDay()));
            holder.hoursView.setText(formatTimes(hours.getTimes()));

            // Position 0 gets list_bg, position 1 gets list_bg_alt, and so on.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.color.list_bg);
            } else {
                convertView.setBackgroundResource(R.color.list_bg_alt);
            }

            // Highlight today's row; day indexes are 0-based from Sunday
            int color = Color.DKGRAY;
            // For example, on a Wednesday DAY_OF_WEEK is 4, so the day with index 3 is
            // highlighted. Every other row keeps dark grey.
            if (hours.getDay()+1 == dayOfWeek) {
                color = getResources().getColor(R.color.brand);
            }

            holder.hoursView.setTextColor(color);
            holder.dayView.setTextColor(color);

            return convertView;
        }

        private String formatDay(int day) {
            String[] days = getResources().getStringArray(R.array.hours_days);
            // An index at or past the end of the string array gives an empty day label instead of
            // a lookup.
            return day < days.length ? days[day] : "";
        }

        private String formatTimes(PMHoursOfOperationTime[] times) {
            // Each interval goes on its own line, with a newline added only before the second and
            // later intervals. Two intervals give "open1 - close1\nopen2 - close2". An empty array
            // gives an empty string.
            String time = "";
            for (PMHoursOfOperationTime t : times) {
                if (!time.isEmpty()) {
                    time += "\n";
                }
                time += timeFormat.format(t.getOpen()) + " - "
                        + timeFormat.format(t.getClose());
            }

            return time;
        }

        /**
         * Holds a row's two text views, stored in the row's tag so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            final TextView dayView;
            final TextView hoursView;

            public ViewHolder(TextView dayView, TextView hoursView) {
                this.dayView = dayView;
                this.hoursView = hoursView;
            }
        }
    }
}
