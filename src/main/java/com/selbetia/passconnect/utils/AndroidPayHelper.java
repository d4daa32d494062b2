/*
 * Builds a Google Wallet Cart from an Order: one line item per order item, then a tax line, with
 * the cart total taken from the order's amount due rather than summed from the lines. The wallet
 * environment value is chosen once from MainApp's build type when the class is first used.
 */
package com.selbetia.passconnect.utils;

import android.support.annotation.NonNull;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;

public final class AndroidPayHelper
{
    public static int walletEnvironment;

    /**
     * Runs on first use of the class, so MainApp.getInstance() must already return the application
     * at that point.
     */
    static
    {
        if (MainApp.getInstance().isReleaseBuild()) walletEnvironment = 1; // production environment
        else walletEnvironment = 3; // test environment
    }

    private AndroidPayHelper() { }

    public static Cart createCart(@NonNull Order order)
    {
        // Sized for the item lines; the tax line added afterwards lets the list grow by one.
        List<LineItem> lineItems = new ArrayList<>(order.getItems().size());

        for (OrderItem orderItem : order.getItems()) {
            // Every amount is in US dollars and sent as the string form of the order's values;
            // quantity goes through String.valueOf.
            LineItem lineItem = LineItem.newBuilder()
                    .setCurrencyCode("USD")
                    .setRole(0)
                    .setDescription(orderItem.getName())
                    .setQuantity(String.valueOf(orderItem.getQuantity()))
                    .setUnitPrice(orderItem.getUnitPrice().toString())
                    .setTotalPrice(orderItem.getTotalPrice().toString())
                    .build();

            lineItems.add(lineItem);
        }

        // The tax line carries a description and a total but no quantity, unit price or role.
        LineItem taxLineItem = LineItem.newBuilder()
                .setCurrencyCode("USD")
                .setDescription(MainApp.getInstance().getString(R.string.payment_tax))
                .setTotalPrice(order.getTaxTotal().toString())
                .build();

        lineItems.add(taxLineItem);

        // The cart total is not checked against the lines, so any difference between amount due
        // and the item plus tax totals passes through unchanged.
        return Cart.newBuilder()
                .setCurrencyCode("USD")
                .setTotalPrice(order.getAmountDue().toString())
                .setLineItems(lineItems)
                .build();
    }
}
