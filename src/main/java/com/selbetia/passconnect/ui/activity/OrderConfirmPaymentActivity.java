/*
 * Shows the amount due and the chosen cards for an order passed in the "order" extra. On confirm
 * it either sends the consumer to pick another payment method or places the order with the server.
 * buildRequest turns the order into a PlaceOrderRequest, and a successful answer goes to
 * onOrderPlaced. That method stores the server's figures on the order, saves it as the last order
 * and opens the receipt. An unsuccessful answer shows the order-failed alert, and request errors
 * go through the customised ErrorHandler.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.models.PMLineItem;
import com.selbetia.passconnect.api.request.PlaceOrderRequest;
import com.selbetia.passconnect.api.response.OrderResponse;
import com.selbetia.passconnect.models.Address;
import com.selbetia.passconnect.models.CreditCard;
import com.selbetia.passconnect.models.GiftCard;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.models.PaymentCard;
import com.selbetia.passconnect.utils.ErrorHandler;
import com.selbetia.passconnect.utils.RetryConnectionListener;
import com.selbetia.passconnect.utils.SavedOrdersManager;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Confirms the payment of an order, places it and opens its receipt.
 */
public class OrderConfirmPaymentActivity extends ConfirmPaymentActivity {
    /**
     * Set in onCreate from the intent and updated in place by onOrderPlaced before it is handed to
     * the receipt.
     */
    Order order;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_confirmation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        order = getIntent().getParcelableExtra("order");

        setAmountLabel(getString(R.string.order_confirm_amount_label));
        setAmount(order.getAmountDue());
        setPaymentCards(order.getPaymentCards().toArray(new PaymentCard[0]));

        showTermsDisclaimer();
        setActionText(getString(R.string.payment_confirm_pay));
    }

    @Override
    protected void onConfirmClicked() {
        // A gift card that covers only part of the total leaves the rest to another payment method.
        if (order.getCreditCard() == null && order.getAmountDue().compareTo(BigDecimal.ZERO) > 0) {
            // compareTo is used rather than equals because BigDecimal equals also compares scale,
            // so 0.00 would not equal ZERO. With no credit card and anything still due, no request
            // is sent.
            final Intent intent = new Intent(this, PaymentMethodActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
            return;
        }

        final ErrorHandler handler = new ErrorHandler.General(this) {
            @Override
            protected String buildMessage(final PMError error) {
                // Connection errors keep the general message; any other failure shows the
                // order-failed text.
                final HttpStatusCode statusCode = HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode());
                // The raw status code is first mapped to the enum, and then CONNECTION_ERROR is
                // matched by identity.
                return statusCode == HttpStatusCode.CONNECTION_ERROR ? super.buildMessage(error) : getString(R.string.order_confirm_failed_message);
            }
        };
        PassMarketConsumerAPI.placeOrder(buildRequest(), new RetryConnectionListener<OrderResponse>(this, handler) {
            @Override
            public void onCompleted(final OrderResponse response) {
                super.onCompleted(response);

                // A reply that arrives but reports no success gets the same failure text as an
                // error response.
                if (response.isSuccess()) {
                    onOrderPlaced(response);
                } else {
                    new AlertDialog.Builder(OrderConfirmPaymentActivity.this)
                        .setMessage(R.string.order_confirm_failed_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                }
            }
        }).start();
    }

    private PlaceOrderRequest buildRequest() {
        final PlaceOrderRequest request = new PlaceOrderRequest();
        request.setAccountId(order.getAccountId());
        // getTaxTotal writes each line's share of the tax, which toLineItem sends, so it runs first.
        request.setTax(order.getTaxTotal());
        request.setSubtotal(order.getSubtotal());
        // Amount is the order total, not the amount due, so it still includes any gift card share.
        request.setAmount(order.getTotal());

        final List<PMLineItem> lineItems = new ArrayList<>();
        for (final OrderItem item : order.getItems()) {
            lineItems.add(item.toLineItem());
        }
        request.setLineItems(lineItems);
        // The pickup time is sent as a Date taken from the order's Calendar.
        request.setPickupDateTime(order.getDate().getTime());

        final CreditCard card = order.getCreditCard();
        // Card number, CVV, expiry and billing details are sent only with a credit card; a
        // gift-card-only order sends none of them.
        if (card != null) {
            request.setCardNumber(card.getCardNumber());
            request.setCvv(card.getCvv());
            request.setExpDate(card.getExpiration().getTime());

            final Address address = order.getBillingInfo().getAddress();
            request.setBillingFirstName(order.getBillingInfo().getFirstName());
            request.setBillingLastName(order.getBillingInfo().getLastName());
            request.setBillingAddress1(address.getLine1());
            request.setBillingAddress2(address.getLine2());
            request.setBillingCity(address.getCity());
            request.setBillingState(address.getState());
            request.setBillingPostalCode(address.getPostalCode());
            request.setBillingCountry(address.getCountry());
        }

        if (order.getGiftCard() != null) {
            // The single gift card is sent as a one-element list.
            request.setGiftCards(Collections.singletonList(order.getGiftCard().toApiGiftCard()));
        }
        return request;
    }

    /**
     * The confirmation number and order time come from the server, which also prices the order:
     * the gift card pays up to its applied balance and the credit card the rest.
     */
    final void onOrderPlaced(final OrderResponse response) {
        order.setQuantity(response.getTransactionIdentifier());
        order.setScheduledDate(response.getTransactionDateTime());

        // Starts from the amount the server charged. Example: a 30.00 charge with a 20.00 gift
        // balance puts 20.00 on the gift card and 10.00 on the credit card; with a 50.00 balance
        // the gift card takes 30.00 and the credit card 0.
        BigDecimal remaining = response.getAmount();
        final GiftCard giftCard = order.getGiftCard();
        if (giftCard != null) {
            giftCard.setAmountCharged(giftCard.getBalance().min(remaining));
            remaining = remaining.subtract(giftCard.getAmountCharged());
        }
        if (order.getCreditCard() != null) {
            order.getCreditCard().setAmountCharged(remaining);
        }

        // Saved before the receipt opens, so the stored copy already holds the charged amounts and
        // the server's time.
        SavedOrdersManager.saveLastOrder(order);

        final Intent intent = new Intent(this, OrderReceiptActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }
}
