package com.selbetia.passconnect.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.selbetia.passconnect.models.BillingInfo;
import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.models.Order;

/**
 * Takes the card and billing details for an order and adds them to it before payment is
 * confirmed.
 */
public class OrderCreditCardActivity extends CreditCardInfoActivity
{
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        order = getIntent().getParcelableExtra("order");

        restoreBillingInfo();
    }

    @Override
    protected void onCardInfoReady(@NonNull BillingInfo billingInfo, @NonNull CreditCard card)
    {
        order.setBillingInfo(billingInfo);
        order.setCreditCard(card);

        // Saved only after the card data is accepted, as for gift purchases.
        saveBillingInfo();

        Intent intent = new Intent(this, OrderConfirmPaymentActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }
}
