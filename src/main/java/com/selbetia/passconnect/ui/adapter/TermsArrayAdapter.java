/*
 * Shows a list of pass field templates, each row pairing the template's label with its default
 * value. getView inflates the row layout only when no recycled view is passed in, and keeps the
 * row's two text views in a ViewHolder stored as the view's tag, so later calls for a recycled row
 * skip the findViewById lookups.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMConsumerPassFieldTemplate;
import com.smoothiefactory.passconnect.R;

public class TermsArrayAdapter extends ArrayAdapter<PMConsumerPassFieldTemplate>
{
    private class ViewHolder
    {
        public final TextView labelView;
        public final TextView valueView;

        public ViewHolder(TextView labelView, TextView valueView)
        {
            this.labelView = labelView;
            this.valueView = valueView;
        }
    }

    public TermsArrayAdapter(Context context)
    {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default view creation.
        super(context, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.terms_list_item, parent, false);

            TextView labelView = (TextView)view.findViewById(R.id.text_label);
            TextView valueView = (TextView)view.findViewById(R.id.text_value);

            holder = new ViewHolder(labelView, valueView);
            // The tag is what the else branch reads back when this row view is handed in again for
            // another position.
            view.setTag(holder);
        }
        else holder = (ViewHolder)view.getTag();

        PMConsumerPassFieldTemplate fieldTemplate = getItem(position);

        holder.labelView.setText(fieldTemplate.getLabel());
        holder.valueView.setText(fieldTemplate.getDefaultValue());

        return view;
    }
}
