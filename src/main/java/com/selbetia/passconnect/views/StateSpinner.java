package com.selbetia.passconnect.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.constants.LocaleData;
import com.smoothiefactory.passconnect.R;

import java.util.Locale;

/**
 * Lists the state or province codes of one country from LocaleData, after an empty hint entry.
 */
public class StateSpinner extends FocusableFormSpinner
{
    private Locale locale;

    public StateSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLocale(null, null);
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Refills the list with the states of locale (none for null or a country LocaleData lacks) and
     * selects defaultState, matched ignoring case, or else the hint.
     */
    public void setLocale(Locale locale, String defaultState)
    {
        this.locale = locale;
        Adapter adapter = new Adapter(getContext());
        int selection = 0;

        // Leading empty entry shows the hint
        adapter.add(null);

        String[] states = locale != null ? LocaleData.LOCALES.get(locale) : null;
        if (states != null)
        {
            for (String state : states)
            {
                adapter.add(state);
                if (state.equalsIgnoreCase(defaultState))
                {
                    selection = adapter.getCount() - 1;
                }
            }
        }

        setAdapter(adapter);
        setSelection(selection);
    }

    private static class Adapter extends ArrayAdapter<String>
    {
        Adapter(Context context)
        {
            super(context, R.layout.profile_edit_spinner_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.profile_edit_spinner_item, parent, false));
            String state = getItem(position);

            // The hint is drawn in a lighter colour than real states.
            view.setText(state != null ? state : getContext().getString(R.string.state_hint));
            view.setTextColor(getContext().getResources().getColor(state != null ? R.color.text_dark : R.color.text_lighter));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
            String state = getItem(position);

            view.setText(state != null ? state : getContext().getString(R.string.edit_profile_empty_spinner));
            return view;
        }
    }
}
