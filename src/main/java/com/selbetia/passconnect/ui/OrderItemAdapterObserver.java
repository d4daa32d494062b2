package com.selbetia.passconnect.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.ui.adapter.OrderItemAdapter;

/**
 * Observes item insertions and removals on an {@link OrderItemAdapter}. Once such a change is
 * observed, it syncs the adapter's items with the linked {@link Order}.
 */
public class OrderItemAdapterObserver extends RecyclerView.AdapterDataObserver {

  private Order order;

  private OrderItemAdapter adapter;

  public OrderItemAdapterObserver(@NonNull Order order, OrderItemAdapter orderItemAdapter){
    this.order = order;
    this.adapter = orderItemAdapter;
  }

  /**
   * The whole item list is copied into the order on every insert, so positionStart and itemCount
   * are not used; changes that only alter item contents are not observed here.
   */
  @Override
  public void onItemRangeInserted(int positionStart, int itemCount) {
    order.setItems(adapter.getItems());
  }

  /**
   * Removals resync the full list in the same way as inserts.
   */
  @Override
  public void onItemRangeRemoved(int positionStart, int itemCount) {
    order.setItems(adapter.getItems());
  }

}
