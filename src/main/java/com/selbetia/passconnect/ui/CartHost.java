/*
 * Declares the callback that FavoriteOrdersFragment uses, through a cast of its activity, to add
 * items to a cart.
 */
package com.selbetia.passconnect.ui;

import android.support.annotation.NonNull;

import com.selbetia.passconnect.models.OrderItem;

public interface CartHost {
    void addItem(@NonNull OrderItem item);
}
