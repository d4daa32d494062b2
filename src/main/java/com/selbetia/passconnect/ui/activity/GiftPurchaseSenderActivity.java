/*
 * Collects the purchaser's billing details and card through the screen it extends, then finishes
 * the gift request begun on earlier screens. onCreate reads the gift template and request extras
 * and turns on the phone and confirm-email fields. It also restores saved billing info. When the
 * overridden onCardInfoReady receives billing info and a card, the billing fields become the
 * sender PMConsumer and the card fields are copied into the request. Billing info is then saved,
 * and the request moves on to the payment confirmation screen.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.api.request.CreateGiftRequest;
import com.selbetia.passconnect.api.response.GiftPassTemplateResponse;
import com.selbetia.passconnect.models.BillingInfo;
import com.selbetia.passconnect.models.CreditCard;
import com.smoothiefactory.passconnect.R;

public class GiftPurchaseSenderActivity extends CreditCardInfoActivity
{
    private GiftPassTemplateResponse giftResponse;
    private CreateGiftRequest purchaseRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_credit_card_info);

        giftResponse = getIntent().getParcelableExtra("gift_response");
        purchaseRequest = getIntent().getParcelableExtra("purchase_request");

        // The shown code uses phone and email when building the sender, so both inputs are turned
        // on for this screen.
        showPhone();
        showConfirmEmail();
        restoreBillingInfo();
    }

    @Override
    protected void onCardInfoReady(@NonNull BillingInfo billingInfo, @NonNull CreditCard card)
    {
        // Every sender field, address included, comes from billing info, whether the gift is
        // mailed or sent digitally.
        PMConsumer sender = new PMConsumer()
                .setFirstName(billingInfo.getFirstName())
                .setLastName(billingInfo.getLastName())
                .setPrimaryPhone(billingInfo.getPhone())
                .setEmailAddress(billingInfo.getEmail())
                .setAddressLine1(billingInfo.getAddress().getLine1())
                .setAddressLine2(billingInfo.getAddress().getLine2())
                .setCity(billingInfo.getAddress().getCity())
                .setCountry(billingInfo.getAddress().getCountry())
                .setState(billingInfo.getAddress().getState())
                .setPostalCode(billingInfo.getAddress().getPostalCode());

        // The expiration is stored as the value returned by getTime() on the card's expiration,
        // not as the object itself.
        purchaseRequest
                .setSender(sender)
                .setCardNumber(card.getCardNumber())
                .setCvv(card.getCvv())
                .setExpDate(card.getExpiration().getTime());

        // Billing info is saved before moving on, so restoreBillingInfo can prefill it on a later
        // purchase.
        saveBillingInfo();

        Intent intent = new Intent(this, GiftConfirmPaymentActivity.class);
        intent.putExtra("gift_response", giftResponse);
        intent.putExtra("purchase_request", purchaseRequest);
        startActivity(intent);
    }
}
