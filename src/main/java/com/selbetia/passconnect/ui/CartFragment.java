/*
 * Shows the cart as a RecyclerView of order items, with an item count, two subtotal views and a
 * place-order button. The shared order field is handed to an adapter observer, is read for all
 * totals and is sent as an extra to OrderPickUpActivity. A swipe (and its undo) refreshes totals
 * and tells the host whether to show the cart, so the host activity must be an OrderAheadActivity.
 * addItem and clearCart act on the adapter that setupList creates, so they can only be called
 * after onCreateView.
 */
package com.selbetia.passconnect.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.activity.OrderAheadActivity;
import com.selbetia.passconnect.ui.activity.OrderPickUpActivity;
import com.selbetia.passconnect.ui.adapter.OrderItemAdapter;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

public class CartFragment extends Fragment {
    private final UsdCurrencyFormatter currencyFormatter = new UsdCurrencyFormatter();

    private OrderItemAdapter adapter;
    private TextView itemCountView;
    private TextView subtotalView;
    private TextView toolbarSubtotalView;

    /**
     * This is the single Order that the adapter observer, the totals and the place-order intent
     * all work on; it is package-private.
     */
    Order order = new Order();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_fragment, container, false);

        itemCountView = (TextView) view.findViewById(R.id.cart_item_count);
        subtotalView = (TextView) view.findViewById(R.id.cart_subtotal);
        toolbarSubtotalView = (TextView) view.findViewById(R.id.cart_toolbar_subtotal);

        setupList(view);

        // Totals are written only after the three text views are found above, because updateTotals
        // writes to them directly.
        updateTotals();

        view.findViewById(R.id.btn_place_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart shows a toast instead of opening the pick-up screen.
                if (order.getItems().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.order_error_empty_cart, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), OrderPickUpActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    private void setupList(View view) {
        RecyclerView itemList = (RecyclerView) view.findViewById(R.id.item_list);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemList.addItemDecoration(new DividerItemDecoration(R.drawable.list_divider));

        adapter = new OrderItemAdapter(getActivity());
        // The observer gets both the order and the adapter before the adapter is attached; the
        // totals read only the order.
        adapter.registerAdapterDataObserver(new OrderItemAdapterObserver(order, adapter));
        itemList.setAdapter(adapter);

        new ItemTouchHelper(new CartItemSwipeHandler(adapter) {
            @Override
            protected void onItemRemoved() {
                // When the quantity reaches zero, the host hides the cart and the totals are not
                // refreshed. The same hook runs after an undo, which can show the cart again.
                if(order.getTotalQuantity() > 0) {
                    updateTotals();
                    ((OrderAheadActivity) getActivity()).setCartVisible(true);
                }else {
                    ((OrderAheadActivity) getActivity()).setCartVisible(false);
                }
            }
        }).attachToRecyclerView(itemList);
    }

    public void addItem(OrderItem item) {
        // Duplicate detection relies on OrderItem equality; an item already in the list is not
        // added again, and the list is only redrawn.
        if(!adapter.getItems().contains(item)){
            adapter.addItem(item);
        }else{
            adapter.notifyDataSetChanged();
        }

        updateTotals();
    }

    /**
     * The count shows the total quantity, not the number of rows; for example, rows with
     * quantities 2 and 3 show "5".
     */
    final void updateTotals() {
        itemCountView.setText(String.format("%d", getItemCount()));
        String formattedSubtotal = currencyFormatter.formatAmount(order.getSubtotal());
        subtotalView.setText(formattedSubtotal);
        toolbarSubtotalView.setText(formattedSubtotal);
    }

    public int getItemCount() {
        return order.getTotalQuantity();
    }

    public void clearCart(){
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the account on the shared order, which travels with it to the pick-up screen.
     */
    public void addAccount(@NonNull PMAccount account) {
        order.setAccount(account);
    }
}
