/*
 * Lets the user pick a gift card purchase amount, either on a keypad or with one of three
 * suggested amounts. The amount is then passed on to the sender screen. The template and the
 * partly filled request come in as the "gift_response" and "purchase_request" extras. The right
 * keypad button writes the amount into the request and forwards both extras. updatingKeypad is
 * true while the keypad shows a suggested amount, so the next digit or left press replaces that
 * amount instead of editing it.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.selbetia.toolkit.views.iM3Keypad;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;

public class GiftPurchaseAmountActivity extends BaseActivity
{
    /**
     * Set to zero fraction digits in onCreate, so the suggested amounts appear on their buttons
     * without fraction digits.
     */
    private final UsdCurrencyFormatter amountFormatter = new UsdCurrencyFormatter();
    /**
     * Both bounds are inclusive: 10 and 2000 are accepted, while 9 or 2001 bring up the invalid
     * amount dialog.
     */
    static final BigDecimal MIN_AMOUNT = BigDecimal.TEN;
    static final BigDecimal MAX_AMOUNT = new BigDecimal(2000);
    static final BigDecimal SUGGESTED_AMOUNT_1 = new BigDecimal(25);
    static final BigDecimal SUGGESTED_AMOUNT_2 = new BigDecimal(50);
    static final BigDecimal SUGGESTED_AMOUNT_3 = new BigDecimal(100);
    GiftPassTemplateResponse giftResponse;
    CreateGiftRequest purchaseRequest;
    iM3Keypad keypad;
    /**
     * True only after a suggested button has set the keypad value and before the user's next key.
     */
    boolean updatingKeypad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_set_gift_card_amount);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gift_purchase_amount_activity);

        amountFormatter.setFractionDigits(0);

        giftResponse = getIntent().getParcelableExtra("gift_response");
        purchaseRequest = getIntent().getParcelableExtra("purchase_request");

        ImageLoader.getInstance().displayImage(giftResponse.getPassTemplate().getCurrentStripImageUrl(), (ImageView) findViewById(R.id.img_strip));

        Button btnSuggestedAmount1 = (Button) findViewById(R.id.btn_suggested_amount_1);
        btnSuggestedAmount1.setText(amountFormatter.formatAmount(SUGGESTED_AMOUNT_1));
        btnSuggestedAmount1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is cleared before setValue, so if setValue fires onValueChanged, that
                // callback does not clear the suggested value. Setting it afterwards marks the
                // amount as replaceable.
                updatingKeypad = false;
                keypad.setValue(SUGGESTED_AMOUNT_1);
                updatingKeypad = true;
            }
        });

        Button btnSuggestedAmount2 = (Button) findViewById(R.id.btn_suggested_amount_2);
        btnSuggestedAmount2.setText(amountFormatter.formatAmount(SUGGESTED_AMOUNT_2));
        btnSuggestedAmount2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updatingKeypad  = false;
                keypad.setValue(SUGGESTED_AMOUNT_2);
                updatingKeypad = true;
            }
        });

        Button btnSuggestedAmount3 = (Button) findViewById(R.id.btn_suggested_amount_3);
        btnSuggestedAmount3.setText(amountFormatter.formatAmount(SUGGESTED_AMOUNT_3));
        btnSuggestedAmount3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updatingKeypad = false;
                keypad.setValue(SUGGESTED_AMOUNT_3);
                updatingKeypad = true;
            }
        });

        // Found after the button listeners are created, which is enough because they read it only
        // on click.
        keypad = (iM3Keypad) findViewById(R.id.keypad);
        keypad.setKeypadListener(new iM3Keypad.KeypadListener()
        {
            @Override
            public void onValueChanged(iM3Keypad keypad, BigDecimal value, String raw)
            {
                // A suggested amount is shown: the typed digit starts a new amount
                if (updatingKeypad)
                {
                    // The flag is cleared first so the onValueChanged fired by pressDigit does not
                    // repeat this branch. Example: 25 is suggested and the user presses 7, so raw
                    // ends in "7". The keypad is cleared and then shows 7, not 257.
                    updatingKeypad = false;
                    keypad.clear();
                    keypad.pressDigit(Integer.parseInt(raw.substring(raw.length() - 1)));
                }
            }

            @Override
            public void onLeftButtonClick(iM3Keypad keypad)
            {
                // While a suggested amount is shown, the left button clears it. Otherwise it
                // deletes the last typed digit.
                if (updatingKeypad)
                {
                    updatingKeypad = false;
                    keypad.clear();
                }
                else
                {
                    keypad.backspace();
                }
            }

            @Override
            public void onRightButtonClick(iM3Keypad keypad)
            {
                // compareTo returning -1 means below 10 and 1 means above 2000. Example: 5 is
                // rejected, while 2000 passes because compareTo returns 0.
                if (GiftPurchaseAmountActivity.this.keypad.getValue().compareTo(MIN_AMOUNT) == -1 || GiftPurchaseAmountActivity.this.keypad.getValue().compareTo(MAX_AMOUNT) == 1)
                {
                    new AlertDialog.Builder(GiftPurchaseAmountActivity.this)
                            .setMessage(R.string.gift_purchase_invalid_amount_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                else
                {
                    // The amount goes into the request received from the previous screen, which is
                    // then sent on with the template.
                    purchaseRequest.setAmount(GiftPurchaseAmountActivity.this.keypad.getValue());

                    Intent senderIntent = new Intent(GiftPurchaseAmountActivity.this, GiftPurchaseSenderActivity.class);
                    senderIntent.putExtra("gift_response", giftResponse);
                    senderIntent.putExtra("purchase_request", purchaseRequest);
                    startActivity(senderIntent);
                }
            }
        });
    }
}
