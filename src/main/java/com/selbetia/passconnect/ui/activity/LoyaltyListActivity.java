/*
 * Turns PassListActivity into a list of loyalty passes by overriding the pass type it reports and
 * the footer view it builds, and sets the loyalty title.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.smoothiefactory.passconnect.R;

public class LoyaltyListActivity extends PassListActivity {

    //
    // Activity Lifecycle
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_loyalty);
    }

    @Override
    protected PMTypes.PassType getPassType() {
        return PMTypes.PassType.LOYALTY;
    }

    @Override
    protected View createFooterView(ListView parent) {
        // The footer is inflated with the list as its parent but not attached to it, so the list
        // can add it later. The layout's root must be a TextView, because the result is cast to
        // one.
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.common_list_footer, parent, false);
        textView.setText(R.string.loyalty_list_footer);
        // The loyalty drawable is placed above the footer text, in the top position.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_loyalty, 0, 0);
        return textView;
    }
}
