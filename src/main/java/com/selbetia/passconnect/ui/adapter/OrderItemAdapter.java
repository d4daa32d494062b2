/*
 * RecyclerView adapter over an in-memory list of OrderItem, with each row inflated from
 * cart_list_item. Each method that changes the list sends the matching notification, a single
 * insert or removal where possible, so RecyclerView can animate just that row. Tapping a row opens
 * an OrderItemQuantityDialog for that row's item through the activity's fragment manager.
 */
package com.selbetia.passconnect.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.OrderItemQuantityDialog;
import com.selbetia.passconnect.ui.OrderItemViewHolder;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder>
{
	private Activity activity;
	private List<OrderItem> items = new ArrayList<>();

	public OrderItemAdapter(@NonNull Activity activity)
	{
		super();
		this.activity = activity;
	}

	public OrderItemAdapter(@NonNull Activity activity, @NonNull List<OrderItem> items)
	{
		this(activity);
		this.items.addAll(items);
		// No observer can be registered while the constructor is still running, so this
		// notification reaches no one.
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		holder.bind(items.get(position));
	}

	public void addItem(@NonNull OrderItem item)
	{
		insertItem(items.size(), item);
	}

	/**
	 * index must lie between 0 and the current size inclusive, otherwise List.add throws
	 * IndexOutOfBoundsException. addItem passes the size to append at the end.
	 */
	public void insertItem(int index, @NonNull OrderItem item)
	{
		items.add(index, item);
		notifyItemInserted(index);
	}

	public void removeItem(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside the list.
		items.remove(index);
		notifyItemRemoved(index);
	}

	public OrderItem getItem(int index)
	{
		return items.get(index);
	}

	/**
	 * Returns the live backing list rather than a copy, so changes made through it skip the notify
	 * calls.
	 */
	public List<OrderItem> getItems()
	{
		return items;
	}

	@Override
	public int getItemCount()
	{
		return getItems().size();
	}

	public void clearItems()
	{
		items.clear();
		this.notifyDataSetChanged();
	}

	protected class ViewHolder extends OrderItemViewHolder implements View.OnClickListener
	{
		public ViewHolder(View itemView)
		{
			super(itemView);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// Uses the item field inherited from OrderItemViewHolder and shows the dialog without
			// a fragment tag.
			OrderItemQuantityDialog.newInstance(item).show(activity.getFragmentManager(), null);
		}
	}
}
