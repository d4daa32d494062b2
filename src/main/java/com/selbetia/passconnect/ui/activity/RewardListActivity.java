/*
 * Specialises PassListActivity for rewards: it sets the title, supplies REWARD as the pass type to
 * list, and builds the footer view that goes under the list.
 */
package com.selbetia.passconnect.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.smoothiefactory.passconnect.R;

public class RewardListActivity extends PassListActivity {

    // ********************************************************************************
    // Events
    // ********************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_rewards);
    }

    // ********************************************************************************
    // Abstract Methods
    // ********************************************************************************

    @Override
    protected PMTypes.PassType getPassType() {
        return PMTypes.PassType.REWARD;
    }

    @Override
    protected View createFooterView(ListView listView) {
        // Inflating with the ListView as parent but without attaching gives the footer
        // list-compatible layout params. The caller decides where to add it.
        TextView footerView = (TextView) LayoutInflater.from(this).inflate(R.layout.common_list_footer, listView, false);
        footerView.setText(R.string.reward_list_footer);

        // The footer picture sits above the text (the top compound-drawable slot).
        footerView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.footer_rewards, 0, 0);
        return footerView;
    }
}
