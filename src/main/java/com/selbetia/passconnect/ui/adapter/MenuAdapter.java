/*
 * Renders a list of ListItem rows of two kinds: header rows, whose value is a String shown in a
 * plain TextView, and item rows, whose value is a PMMenuItem or a PMInventoryItem bound through
 * MenuItemViewHolder. getItemViewType reads the type from each ListItem, and getView dispatches on
 * it, so a type 0 entry has to carry a String and a type 1 entry one of the two model classes. A
 * recycled item row keeps its holder in the view tag, so its child views are looked up only when
 * the row is first inflated.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMInventoryItem;
import com.selbetia.passconnect.api.models.PMMenuItem;
import com.selbetia.passconnect.models.ListItem;
import com.selbetia.passconnect.utils.UsdCurrencyFormatter;
import com.smoothiefactory.passconnect.R;

import java.math.BigDecimal;

public class MenuAdapter extends ArrayAdapter<ListItem>
{
	public MenuAdapter(Context context)
	{
		super(context, 0);
	}

	private final UsdCurrencyFormatter currencyFormatter = new UsdCurrencyFormatter();

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result = null;
		// Any type other than 0 or 1 leaves result null, so ListItem types must stay within the
		// two that getViewTypeCount reports.
		switch (getItemViewType(position))
		{
			case 0:
				result = getHeaderView(position, convertView, parent);
				break;
			case 1:
				result = getMenuItemView(position, convertView, parent);
				break;
		}
		return result;
	}

	private View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		if (contentView == null)
		{
			contentView = LayoutInflater.from(getContext())
			                            .inflate(R.layout.menu_list_header, parent, false);
		}
		// The header layout's root view must itself be a TextView, because the inflated or
		// recycled view is cast to one directly.
		TextView rootView = (TextView) contentView;
		rootView.setText((String) getItem(position).getValue());

		return rootView;
	}

	private View getMenuItemView(int position, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		MenuItemViewHolder viewHolder;
		if (contentView == null)
		{
			contentView = LayoutInflater.from(getContext())
			                            .inflate(R.layout.menu_list_item, parent, false);
			viewHolder = new MenuItemViewHolder(contentView);
			contentView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (MenuItemViewHolder) contentView.getTag();
		}
		// Any value that is not a PMMenuItem is cast to PMInventoryItem, so a value of another
		// class throws ClassCastException here.
		if (getItem(position).getValue() instanceof PMMenuItem)
		{
			viewHolder.bindMenuItem((PMMenuItem) getItem(position).getValue());
		}
		else
		{
			viewHolder.bindInventoryItem((PMInventoryItem) getItem(position).getValue());
		}

		// Enabled rows get a selector background for press feedback, and disabled rows get plain
		// white. Both branches set the background because a recycled view still carries the one
		// from its previous row.
		if (getItem(position).isEnabled())
		{
			contentView.setBackgroundResource(R.drawable.white_bg_selector);
		}
		else
		{
			contentView.setBackgroundResource(android.R.color.white);
		}

		return contentView;
	}

	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).getType();
	}

	@Override
	public int getViewTypeCount()
	{
		// Must match the two types, 0 and 1, that getView handles, since ListView keeps a separate
		// pool of recycled views for each type.
		return 2;
	}

	/**
	 * Caches the title, price and description views of an item row, so rebinding a recycled row
	 * does not search the layout again.
	 */
	private class MenuItemViewHolder
	{
		private final TextView titleView;
		private final TextView priceView;
		private final TextView descriptionView;

		public MenuItemViewHolder(View rootView)
		{
			this.titleView = (TextView) rootView.findViewById(R.id.text_title);
			this.priceView = (TextView) rootView.findViewById(R.id.text_price);
			this.descriptionView = (TextView) rootView.findViewById(R.id.text_description);
		}

		public void bindMenuItem(@NonNull PMMenuItem item)
		{
			setTextOrHide(this.titleView, item.getName());
			bindPrice(item.getPrice());

			// Items show their description in italics, other entries show their plain text
			String description;
			if (item.isItem())
			{
				description = item.getDescription();
				this.descriptionView.setTypeface(null, Typeface.ITALIC);
			}
			else
			{
				description = item.getText();
				// Resetting to NORMAL matters because a recycled row may still be set to italics
				// from an earlier item.
				this.descriptionView.setTypeface(null, Typeface.NORMAL);
			}

			setTextOrHide(this.descriptionView, description);
		}

		/**
		 * Inventory items have no description, so the description view is hidden.
		 */
		public void bindInventoryItem(@NonNull PMInventoryItem item)
		{
			setTextOrHide(this.titleView, item.getName());
			bindPrice(item.getUnitPrice());
			setTextOrHide(this.descriptionView, null);
		}

		/**
		 * Null or empty text hides the view with GONE so the row collapses around it. Visibility
		 * is set in both branches because a recycled view may have been hidden for a previous row.
		 */
		private void setTextOrHide(TextView view, String text)
		{
			if (!TextUtils.isEmpty(text))
			{
				view.setVisibility(View.VISIBLE);
				view.setText(text);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}

		private void bindPrice(@Nullable BigDecimal price)
		{
			// A null or zero price hides the price view. compareTo is used rather than equals
			// because equals also compares scale: 0.00 equals 0 under compareTo but not under
			// equals.
			if (price != null && BigDecimal.ZERO.compareTo(price) != 0)
			{
				setTextOrHide(this.priceView, currencyFormatter.formatAmount(price));
			}
			else
			{
				setTextOrHide(this.priceView, null);
			}
		}
	}
}
