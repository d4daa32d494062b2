/*
 * A form spinner that fills itself with one entry per country from the shared locale table, led by
 * a null placeholder that renders as a hint. The adapter is fixed at construction, and setAdapter
 * is blocked so callers cannot replace it. The nested adapter draws the selected item in
 * profile-edit styling and the open list with the platform dropdown layout, giving each a
 * different text for the placeholder.
 */
package com.selbetia.passconnect.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.constants.LocaleData;
import com.smoothiefactory.passconnect.R;

import java.util.Locale;

public class CountrySpinner extends FocusableFormSpinner
{
    public CountrySpinner(Context context)
    {
        super(context);
        initAdapter(context);
    }

    public CountrySpinner(Context context, int mode)
    {
        super(context, mode);
        initAdapter(context);
    }

    public CountrySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAdapter(context);
    }

    public CountrySpinner(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAdapter(context);
    }

    public CountrySpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode)
    {
        super(context, attrs, defStyleAttr, mode);
        initAdapter(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CountrySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode)
    {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
        initAdapter(context);
    }

    private void initAdapter(Context context)
    {
        Adapter adapter = new Adapter(context);

        // Leading empty entry shows the hint
        adapter.add(null);

        // Countries appear in the key iteration order of LocaleData.LOCALES, so the list is sorted
        // only if that map keeps its keys sorted.
        for (java.util.Locale locale : LocaleData.LOCALES.keySet())
        {
            adapter.add(locale);
        }

        // The call goes to super because this class's own setAdapter always throws.
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        throw new UnsupportedOperationException("I've got my own adapter.");
    }

    /**
     * Items are Locale objects, so a selected position maps back to a locale, and position 0 holds
     * null for the hint.
     */
    public static class Adapter extends ArrayAdapter<Locale>
    {
        public Adapter(Context context)
        {
            super(context, R.layout.profile_edit_spinner_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView view;

            // A recycled view is reused as is, so both branches below must set text and colour, or
            // a hint colour could stick to a real country.
            if (convertView == null)
            {
                view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.profile_edit_spinner_item, parent, false);
            }
            else
            {
                view = (TextView) convertView;
            }

            Locale locale = getItem(position);

            // A null locale means the placeholder row: it shows the hint string in the lighter
            // text colour.
            if (locale == null)
            {
                view.setText(R.string.country_hint);
                view.setTextColor(getContext().getResources().getColor(R.color.text_lighter));
            }
            else
            {
                // Country names use the device's default locale, so the same entry can read
                // differently on other devices.
                view.setText(locale.getDisplayCountry());
                view.setTextColor(getContext().getResources().getColor(R.color.text_dark));
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView view;

            if (convertView == null)
            {
                // The open list uses the platform dropdown row, while the collapsed spinner uses
                // the app's own item layout.
                view = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            else
            {
                view = (TextView) convertView;
            }

            Locale locale = getItem(position);

            if (locale == null)
            {
                // The placeholder shows a different string in the open list than the hint shown
                // when collapsed.
                view.setText(getContext().getString(R.string.edit_profile_empty_spinner));
            }
            else
            {
                view.setText(locale.getDisplayCountry());
            }

            return view;
        }
    }
}
