/*
 * Lets the user choose how a gift card is delivered: to themselves, digitally to someone else, or
 * by mail when the gift template allows physical fulfillment. The gift template arrives as the
 * "gift_response" extra and is forwarded unchanged, together with a new CreateGiftRequest under
 * "purchase_request". The self option goes straight to the amount screen. The digital and mail
 * options first record the delivery kind in a field, then show a dialog whose answer decides
 * whether the recipient screen starts by picking a contact or by manual entry.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.smoothiefactory.passconnect.R;

public class GiftPurchaseDeliveryMethodActivity extends BaseActivity
{
    GiftPassTemplateResponse giftResponse;
    /**
     * Set by the digital or mail button just before chooseRecipient runs, and read only later when
     * a dialog button is pressed, so it always holds the delivery kind of the most recent choice.
     */
    boolean physicalFulfillment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_new_gift_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gift_purchase_delivery_method_activity);

        giftResponse = getIntent().getParcelableExtra("gift_response");

        findViewById(R.id.btn_card_for_myself).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Buying for oneself needs no recipient, so this path skips the recipient screen
                // and leaves physical fulfillment at whatever default CreateGiftRequest has.
                CreateGiftRequest request =
                        new CreateGiftRequest()
                                .setIssuance(true)
                                .setForSelf(true);
                Intent giftIntent = new Intent(GiftPurchaseDeliveryMethodActivity.this, GiftPurchaseAmountActivity.class);
                giftIntent.putExtra("gift_response", giftResponse);
                giftIntent.putExtra("purchase_request", request);
                startActivity(giftIntent);
            }
        });

        findViewById(R.id.btn_send_digitally).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                physicalFulfillment = false;
                chooseRecipient();
            }
        });

        // When the template has no physical fulfillment, the whole mail row is hidden and
        // btn_mail_card never gets a listener.
        if (giftResponse.isPhysicalFulfillmentAvailable())
        {
            findViewById(R.id.btn_mail_card).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    physicalFulfillment = true;
                    chooseRecipient();
                }
            });
        }
        else
        {
            findViewById(R.id.layout_mail_card).setVisibility(View.GONE);
        }
    }

    final void chooseRecipient()
    {
        // One listener serves both dialog buttons; the pressed button arrives as which, and every
        // request built here is marked as not for self with the delivery kind taken from the
        // field.
        DialogInterface.OnClickListener chooseClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CreateGiftRequest request =
                        new CreateGiftRequest()
                                .setIssuance(true)
                                .setForSelf(false)
                                .setPhysicalFulfillment(physicalFulfillment);
                Intent giftIntent = new Intent(GiftPurchaseDeliveryMethodActivity.this, GiftPurchaseRecipientActivity.class);
                giftIntent.putExtra("gift_response", giftResponse);
                giftIntent.putExtra("purchase_request", request);
                // The positive button is "from contacts", so the recipient screen gets true and
                // opens the contact picker at once; the negative "enter manually" button gives
                // false.
                giftIntent.putExtra("choose_contact", which == DialogInterface.BUTTON_POSITIVE);
                startActivity(giftIntent);
            }
        };

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.gift_purchase_entry_method_message)
                .setPositiveButton(R.string.gift_purchase_entry_method_from_contacts, chooseClickListener)
                .setNegativeButton(R.string.gift_purchase_entry_method_manually_enter, chooseClickListener);

        adb.show();
    }
}
