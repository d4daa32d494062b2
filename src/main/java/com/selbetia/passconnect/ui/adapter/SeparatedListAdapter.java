/*
 * Joins a header adapter and an item adapter into one sectioned list, in which each section is one
 * header row followed by that section's items. The sections list keeps each section's array so
 * SectionPosition can map a flat list position to a section index and to a position in the flat
 * item adapter. The two adapters' view types are packed into one range, with header types first.
 * The item adapter's own notifications are turned off, so only the wrapper notifies, and
 * setNotifyOnChange lets callers batch section changes until the next notifyDataSetChanged.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

import java.util.ArrayList;
import java.util.List;

public class SeparatedListAdapter<T> extends BaseAdapter
{
	private final List<T[]> sections = new ArrayList<>();
	private final ArrayAdapter<T> itemAdapter;
	private final ArrayAdapter<Header> headerAdapter;
	private boolean notifyOnChange = true;

	public SeparatedListAdapter(Context context, ArrayAdapter<T> itemAdapter)
	{
		this.itemAdapter = itemAdapter;
		// Turning this off means each addAll or clear on the item adapter does not notify on its
		// own; the wrapper sends one notification for the whole change instead.
		this.itemAdapter.setNotifyOnChange(false);

		// Headers use the location_list_header layout, and their title and image go into the views
		// with ids textView and imageView.
		this.headerAdapter = new HeaderArrayAdapter(context, R.layout.location_list_header, R.id.textView, R.id.imageView);
	}

	public static class Header
	{
		private String title = "";
		private String imageUrl = null;
		private Drawable icon = null;

		public Header(String title, Drawable icon, String imageUrl)
		{
			this.title = title;
			this.icon = icon;
			this.imageUrl = imageUrl;
		}

		public String getTitle() { return title; }

		public Drawable getIcon() { return icon; }

		public String getImageUrl() { return imageUrl; }

		@Override
		public String toString()
		{
			return getTitle();
		}
	}

	/**
	 * The header, the array and its items are added together so the three stores stay in step.
	 * SectionPosition assumes sections and itemAdapter hold the same items in the same order.
	 */
	public void addSection(Header header, T[] objects)
	{
		headerAdapter.add(header);
		sections.add(objects);
		itemAdapter.addAll(objects);

		if (notifyOnChange)
		{
			notifyDataSetChanged();
		}
	}

	public void clearSections()
	{
		headerAdapter.clear();
		sections.clear();
		itemAdapter.clear();

		if(notifyOnChange)
		{
			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position)
	{
		SectionPosition sectionPosition = new SectionPosition(position);
		return sectionPosition.isHeader() ? headerAdapter.getItem(sectionPosition.getSectionIndex())
		                                  : itemAdapter.getItem(sectionPosition.getItemIndex());
	}

	@Override
	public int getCount()
	{
		// One row for each header plus every item: sections of 2 and 3 items give 2 + 5 = 7 rows.
		return itemAdapter.getCount() + headerAdapter.getCount();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setNotifyOnChange(boolean notifyOnChange)
	{
		this.notifyOnChange = notifyOnChange;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();

		// Reset the notifyOnChange in case it was turned off when clearing/adding an individual item
		notifyOnChange = true;
	}

	@Override
	public int getViewTypeCount()
	{
		// The two adapters' type ranges are laid end to end, so the total is the sum of their
		// counts.
		return itemAdapter.getViewTypeCount() + headerAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position)
	{
		SectionPosition sectionPosition = new SectionPosition(position);
		int viewType;
		if (sectionPosition.isHeader())
		{
			viewType = headerAdapter.getItemViewType(sectionPosition.getSectionIndex());
		}
		else
		{
			// Item types are shifted past the header types so the ranges do not overlap. With
			// HeaderArrayAdapter's single type (ArrayAdapter's default count is 1), item type 0
			// becomes 1.
			viewType = headerAdapter.getViewTypeCount() + itemAdapter.getItemViewType(sectionPosition.getItemIndex());
		}
		return viewType;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returns false because header rows are never enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		SectionPosition sectionPosition = new SectionPosition(position);
		// Headers are not clickable; an item row is enabled only if the item adapter says so.
		return !sectionPosition.isHeader() && itemAdapter.isEnabled(sectionPosition.getItemIndex());
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SectionPosition sectionPosition = new SectionPosition(position);
		return sectionPosition.isHeader() ? headerAdapter.getView(sectionPosition.getSectionIndex(), convertView, parent)
		                                  : itemAdapter.getView(sectionPosition.getItemIndex(), convertView, parent);
	}

	public class SectionPosition
	{
		private final int sectionIndex;
		private final int rowInSection;
		private final int position;

		/**
		 * Walks the sections, subtracting each section's size plus its header row, until the
		 * position falls inside one. With sections of 2 and 3 items, position 3 exhausts section 0
		 * (3 rows), leaving remaining 0 in section 1, which is that header (rowInSection -1).
		 * Position 5 leaves remaining 2, so rowInSection is 1.
		 */
		public SectionPosition(int position)
		{
			this.position = position;

			int remaining = position;
			int sectionIndex = 0;
			for (Object[] section : sections)
			{
				int sectionSize = section.length+1;
				if (remaining < sectionSize)
				{
					break;
				}
				remaining -= sectionSize;
				sectionIndex++;
			}

			this.sectionIndex = sectionIndex;
			this.rowInSection = remaining - 1;
		}

		public int getSectionIndex()
		{
			return this.sectionIndex;
		}

		public int getItemIndex()
		{
			// Subtracts one header for each section up to and including this one. Position 5 in
			// the example above gives 5 - 2 = 3, the second item of section 1, because section 0
			// holds flat items 0 and 1.
			return this.position - (this.sectionIndex + 1);
		}

		public boolean isHeader()
		{
			// Row 0 of each section is its header, which gives rowInSection -1.
			return this.rowInSection < 0;
		}
	}

	public static class HeaderArrayAdapter extends ArrayAdapter<Header>
	{
		/**
		 * An id of 0 means the header layout has no image view, and getView then skips image
		 * handling.
		 */
		private int imageViewId = 0;

		public HeaderArrayAdapter(Context context, int resource, int textViewResourceId, int imageViewId)
		{
			super(context, resource, textViewResourceId);
			this.imageViewId = imageViewId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// super.getView inflates or reuses the layout and fills the text view from toString,
			// which returns the header's title.
			View itemView = super.getView(position, convertView, parent);
			if (imageViewId != 0)
			{
				final Header item = getItem(position);
				// The tag is set only on the first pass over a freshly inflated view; recycled
				// views already carry their holder.
				if (itemView.getTag() == null)
				{
					ViewHolder holder = new ViewHolder((ImageView) itemView.findViewById(imageViewId));
					itemView.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) itemView.getTag();

				// Cancels any pending load into this recycled view and shows the header's icon,
				// which may be null, before starting the URL load that replaces it.
				ImageLoader.getInstance().cancelDisplayTask(holder.getImageView());
				holder.getImageView().setImageDrawable(item.getIcon());

				// If an image url is specified, try to load it with image loader
				if (!TextUtils.isEmpty(item.getImageUrl()))
				{
					ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.getImageView());
				}
			}
			return itemView;
		}

		private class ViewHolder
		{
			ImageView imageView;

			public ViewHolder(ImageView imageView)
			{
				this.imageView = imageView;
			}

			public ImageView getImageView()
			{
				return this.imageView;
			}
		}
	}
}
