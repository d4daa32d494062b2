/*
 * Shows consumer passes as PassView rows and wires their buttons to the matching screens. Tapping
 * the strip image or Use Now opens the loyalty screen for loyalty passes and the redeem screen for
 * every other type, passing the pass under the "pass" extra. Learn More opens template details,
 * but only for passes that are neither reward nor loyalty.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.ui.activity.LoyaltyActivity;
import com.selbetia.passconnect.ui.activity.RedeemPassActivity;
import com.selbetia.passconnect.ui.activity.TemplateDetailsActivity;
import com.selbetia.passconnect.views.PassView;

public class ConsumerPassArrayAdapter extends ArrayAdapter<PMConsumerPass> {

    public ConsumerPassArrayAdapter(Context context) {
        // Resource id 0 is passed because getView builds PassView rows itself and never inflates a
        // layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = new PassView(getContext());
        }

        // Listeners are rebuilt on every bind and capture the final item, so a recycled PassView
        // always acts on the pass at its current position.
        final PMConsumerPass item = getItem(position);
        PassView passView = (PassView)convertView;
        passView.setData(item);

        //Click listeners
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if(item.getPassTemplateType() == PMTypes.PassType.LOYALTY) {
                    intent = new Intent(v.getContext(), LoyaltyActivity.class);
                } else {
                    intent = new Intent(v.getContext(), RedeemPassActivity.class);
                }

                intent.putExtra("pass", item);
                v.getContext().startActivity(intent);
            }
        };
        passView.setStripImageClickListener(clickListener);
        passView.showUseNowButton(true).setOnClickListener(clickListener);

        // Learn More Button
        if(item.getPassTemplateType() == PMTypes.PassType.REWARD ||
                item.getPassTemplateType() == PMTypes.PassType.LOYALTY) {
            passView.showLearnMoreButton(false);
        } else {
            passView.showLearnMoreButton(true).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), TemplateDetailsActivity.class);
                    intent.putExtra("template", item);
                    v.getContext().startActivity(intent);
                }
            }) ;
        }

        return passView;
    }
}
