/*
 * Lets the user choose between buying a new gift card and adding an existing one, forwarding the
 * gift template response unchanged to the chosen screen. When issuance is not available it skips
 * the choice, opening the digitize screen and finishing at once without setting a content view.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.smoothiefactory.passconnect.R;

public class GiftAddActivity extends BaseActivity {
    GiftPassTemplateResponse response;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        response = getIntent().getParcelableExtra("gift_response");
        // The response extra must be present, since isIssuanceAvailable is called on it without a
        // null check.
        if (!response.isIssuanceAvailable()) {
            openGiftDigitize();
            // Finishing after starting the next screen keeps this empty screen out of the back
            // stack.
            finish();
        } else {
            setContentView(R.layout.gift_add_activity);
            setTitle(R.string.title_add_gift_card);

            findViewById(R.id.btn_new_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(GiftAddActivity.this, GiftPurchaseDeliveryMethodActivity.class);
                    intent.putExtra("gift_response", response);
                    startActivity(intent);
                }
            });

            findViewById(R.id.btn_existing_card).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    openGiftDigitize();
                }
            });
        }
    }

    /**
     * Opens GiftDigitizeActivity with the same template response.
     */
    final void openGiftDigitize() {
        final Intent intent = new Intent(this, GiftDigitizeActivity.class);
        intent.putExtra("gift_response", response);
        startActivity(intent);
    }
}
