/*
 * Lists Order objects; each row shows the order notes, the formatted total and at most three
 * line-item rows. The InventoryCallbacks given to the constructor are queried with each shown
 * item's id, and an item whose query returns false gets a struck-through red name. Order rows are
 * recycled with a ViewHolder kept in the tag, but their line-item rows are inflated again on every
 * bind.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.Order;
import com.selbetia.passconnect.models.OrderItem;
import com.selbetia.passconnect.ui.InventoryCallbacks;
import com.selbetia.passconnect.ui.OrderItemViewHolder;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Order>
{
	private InventoryCallbacks callbacks;

	/**
	 * A null list leaves the adapter empty. addAll notifies observers because ArrayAdapter's
	 * notifyOnChange defaults to true.
	 */
	public OrderAdapter(@NonNull Context context, @Nullable List<Order> orders, @NonNull InventoryCallbacks callbacks)
	{
		super(context, 0);
		this.callbacks = callbacks;
		if (orders != null)
		{
			this.addAll(orders);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.order_list_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bind(getItem(position), callbacks);

		return convertView;
	}

	public static class ViewHolder
	{
		private Context context;
		private TextView headerView;
		private ViewGroup lineItemContainer;
		private TextView priceView;

		public ViewHolder(@NonNull View view)
		{
			context = view.getContext();
			headerView = (TextView) view.findViewById(R.id.header);
			priceView = (TextView) view.findViewById(R.id.price);
			lineItemContainer = (ViewGroup) view.findViewById(R.id.line_item_container);
		}

		public void bind(@NonNull Order order, @Nullable InventoryCallbacks callbacks)
		{
			// Bind Header
			headerView.setText(order.getNotes());
			// A new formatter is created for each bind.
			priceView.setText(new UsdCurrencyFormatter().formatAmount(order.getTotal()));


			// LineItems
			lineItemContainer.removeAllViews();
			// At most three rows are added, and rows from the previous bind were removed just
			// above. With more than three items the third row becomes a summary: for 5 items, rows
			// 0 and 1 show items and row 2 reports 5 - 2 = 3 more. With exactly three items, all
			// three are shown.
			for (int i = 0; i < order.getItems().size() && i < 3; i++)
			{
				View rowView = LayoutInflater.from(context).inflate(R.layout.order_line_item_row, lineItemContainer, false);
				if (i == 2 && order.getItems().size() > 3)
				{
					int moreItems = order.getItems().size() - i;
					String moreItemsText = context.getString(R.string.order_ahead_last_order_more_items, moreItems);
					((TextView) rowView.findViewById(R.id.name)).setText(moreItemsText);
				}
				else
				{
					OrderItem item = order.getItems().get(i);

					OrderItemViewHolder viewHolder = new OrderItemViewHolder(rowView);
					viewHolder.bind(item);

					// With null callbacks the check is skipped. The strike-through flag is ORed
					// onto the current paint flags; each row is freshly inflated, so no flag
					// carries over from an earlier bind.
					if (callbacks != null && !callbacks.onQuerySubmitted(item.getItemId()))
					{
						viewHolder.getNameView()
						          .setPaintFlags(viewHolder.getNameView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.getNameView()
						          .setTextColor(MainApp.getInstance().getResources().getColor(android.R.color.holo_red_dark));
					}
				}
				lineItemContainer.addView(rowView);
			}
		}
	}

}
