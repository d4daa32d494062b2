/*
 * Supports swipe-to-delete for cart rows toward the start edge, with no dragging. A swipe removes
 * the item from the adapter, calls the subclass hook, and shows a Snackbar whose undo reinserts
 * the item at its old index and calls the hook again.
 */
package com.selbetia.passconnect.ui;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.adapter.OrderItemAdapter;
import com.smoothiefactory.passconnect.R;

public abstract class CartItemSwipeHandler extends ItemTouchHelper.SimpleCallback {
    OrderItemAdapter adapter;

    public CartItemSwipeHandler(@NonNull OrderItemAdapter adapter) {
        // Zero means no drag directions; START is the only swipe direction.
        super(0, ItemTouchHelper.START);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false; // we don't support drag and drop
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position and item are captured before removal so the undo action can put back the
        // same object at the same index.
        final int adapterPosition = viewHolder.getAdapterPosition();
        final OrderItem item = adapter.getItem(adapterPosition);

        adapter.removeItem(adapterPosition);
        onItemRemoved();

        Snackbar.make(viewHolder.itemView, R.string.cart_item_removed, Snackbar.LENGTH_LONG)
                .setAction(R.string.cart_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.insertItem(adapterPosition, item);
                        // The hook also runs after reinsertion, so subclasses recompute their
                        // state both ways.
                        onItemRemoved();
                    }
                })
                .show();
    }

    protected abstract void onItemRemoved();
}
