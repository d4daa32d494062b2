/*
 * Callbacks for an inventory screen: receiving a possibly null list of loaded items, and a
 * non-null submitted search query that returns a boolean.
 */
package com.selbetia.passconnect.ui;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selbetia.passconnect.api.models.PMInventoryItem;

import java.util.List;

public interface InventoryCallbacks {
    void onItemsLoaded(@Nullable List<PMInventoryItem> items);
    boolean onQuerySubmitted(@NonNull String query);
}
