/*
 * Stores favourite orders and the last order as Gson JSON in the application's shared preferences,
 * under the keys favorite_orders and last_order. Saving copies only notes, account and items into
 * a fresh Order, so other fields of the input are not persisted. Adding a favourite reads the
 * whole unfiltered list, appends to it and writes it back.
 */
package com.selbetia.passconnect.utils;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.Order;
import com.smoothiefactory.passconnect.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SavedOrdersManager {

    /**
     * Checks only that the key exists, so it stays true whatever account the saved orders belong
     * to.
     */
    public static boolean hasFavoriteOrders() {
        return MainApp.getInstance().getPreferences().contains("favorite_orders");
    }

    /**
     * Previously saved Orders.
     * @param accountId if provided, only orders with matching accountId will be provided
     * @return the saved orders, or null if none were saved
     */
    public static List<Order> getFavoriteOrders(@Nullable String accountId) {
        List<Order> orders = null;

        String ordersStr = MainApp.getInstance().getPreferences().getString("favorite_orders", null);
        if (ordersStr != null) {
            Type type = new TypeToken<List<Order>>() {}.getType();
            orders = new Gson().fromJson(ordersStr, type);

            // With an account id, returns a new list of the matching orders, which may be empty.
            // Without one, returns the whole stored list.
            if (accountId != null) {
                List<Order> filteredOrders = new ArrayList<>();
                for (Order order : orders) {
                    if (accountId.equals(order.getAccountId())) {
                        filteredOrders.add(order);
                    }
                }
                orders = filteredOrders;
            }
        }

        return orders;
    }

    public static void addFavoriteOrder(Order inOrder) {
        Order order = new Order();
        order.setNotes(inOrder.getNotes());
        order.setAccount(inOrder.getAccount());
        order.setItems(inOrder.getItems());

        // Reads with a null filter so that the orders of every account are kept when the list is
        // rewritten.
        List<Order> orders = getFavoriteOrders(null);
        if (orders == null) {
            orders = new ArrayList<>();
        }

        orders.add(order);

        saveFavoriteOrders(orders);
    }

    private static void saveFavoriteOrders(List<Order> orders) {
        Type typeOfList = new TypeToken<List<Order>>() {}.getType();
        String jsonString = new Gson().toJson(orders, typeOfList);
        MainApp.getInstance().getPreferences().edit().putString("favorite_orders", jsonString).apply();
    }

    /**
     * Returns null when no last order has been saved.
     */
    public static Order getLastOrder() {
        Order order = null;

        SharedPreferences preferences = MainApp.getInstance().getPreferences();
        if (preferences.contains("last_order")) {
            String orderStr = preferences.getString("last_order", null);
            order = new Gson().fromJson(orderStr, Order.class);
        }

        return order;
    }

    public static void saveLastOrder(Order inOrder) {
        Order order = new Order();
        // The notes are replaced by a fixed resource string, so the input's own notes are not
        // kept.
        order.setNotes(MainApp.getInstance().getString(R.string.order_ahead_last_order));
        order.setAccount(inOrder.getAccount());
        order.setItems(inOrder.getItems());
        MainApp.getInstance().getPreferences().edit().putString("last_order", new Gson().toJson(order)).apply();
    }

}
