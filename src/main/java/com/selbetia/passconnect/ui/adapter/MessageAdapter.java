/*
 * Shows a mixed list of MessageItem entries, each holding either a consumer message or a
 * profile-data notice. getItemViewType and getView both test getMessage() for null to choose
 * between two layouts, and each layout keeps its own view holder in the row's tag. The
 * checkBoxesVisible flag, changed through setCheckBoxesVisible, controls the checkbox on message
 * rows and whether profile-data rows can be clicked. indexOfConsumerMessage and getConsumerMessage
 * find messages by id with a linear scan.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.models.MessageItem;
import com.selbetia.passconnect.models.ProfileDataMessage;
import com.smoothiefactory.passconnect.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MessageAdapter extends ArrayAdapter<MessageItem>
{
	/**
	 * Uses short date and short time styles in the default locale, and is built once and shared by
	 * every adapter instance.
	 */
	private static final DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	private boolean checkBoxesVisible = false;

	public MessageAdapter(Context context)
	{
		// The layout passed to the superclass is not used to draw rows, because getView inflates
		// its own two layouts.
		super(context, R.layout.messages_list_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MessageItem item = getItem(position);
		// An item without a message is treated as profile data, so every item must carry one of
		// the two; with neither, getProfileDataView receives null.
		if (item.getMessage() != null)
		{
			return getMessageView(item.getMessage(), convertView, parent);
		}
		else
		{
			return getProfileDataView(item.getProfileData(), convertView, parent);
		}
	}

	@Override
	public int getItemViewType(int position)
	{
		MessageItem item = getItem(position);
		// Type 0 is profile data and type 1 is a message. The test matches the one in getView, so
		// a recycled view always arrives with the holder class its branch casts to.
		return item.getMessage() == null ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	protected View getProfileDataView(ProfileDataMessage item, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		ProfileDataViewHolder viewHolder;
		if (contentView == null)
		{
			contentView = LayoutInflater.from(getContext()).inflate(R.layout.messages_profile_data_item, parent, false);
			viewHolder = new ProfileDataViewHolder((TextView) contentView.findViewById(R.id.text_sender),
			                                       (TextView) contentView.findViewById(R.id.text_message));
			contentView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ProfileDataViewHolder) contentView.getTag();
		}

		viewHolder.senderView.setText(item.getSender());
		viewHolder.messageView.setText(item.getMessage());

		return contentView;
	}

	protected View getMessageView(PMConsumerMessage item, View convertView, ViewGroup parent)
	{
		View contentView = convertView;
		MessageViewHolder viewHolder;
		if (contentView == null)
		{
			contentView = LayoutInflater.from(getContext()).inflate(R.layout.messages_list_item, parent, false);
			viewHolder = new MessageViewHolder(
					(ImageView) contentView.findViewById(R.id.img_read_indicator),
					(CheckBox) contentView.findViewById(R.id.checkbox),
					(TextView) contentView.findViewById(R.id.text_sender),
					(TextView) contentView.findViewById(R.id.text_message),
					(TextView) contentView.findViewById(R.id.text_date));
			contentView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (MessageViewHolder) contentView.getTag();
		}

		// Checkbox visibility is set on every bind because a recycled row may still reflect the
		// state from before the last toggle.
		if (this.checkBoxesVisible)
		{
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		// A null read time marks the message as unread.
		if (item.getReadDateTime() == null)
		{
			viewHolder.readIndicator.setImageResource(R.drawable.message_indicator_unread);
		}
		else
		{
			viewHolder.readIndicator.setImageResource(R.drawable.message_indicator_read);
		}

		// When the header is empty the sender line is hidden and the body gets at least two lines
		// instead of one. Both branches set visibility and minLines because rows are recycled.
		if (!TextUtils.isEmpty(item.getMessageHeader()))
		{
			viewHolder.senderView.setVisibility(View.VISIBLE);
			viewHolder.senderView.setText(item.getMessageHeader());
			viewHolder.messageView.setMinLines(1);
		}
		else
		{
			viewHolder.senderView.setVisibility(View.GONE);
			viewHolder.messageView.setMinLines(2);
		}
		viewHolder.messageView.setText(item.getMessageBody());
		viewHolder.dateView.setText(dateFormat.format(item.getCreationDateTime()));

		return contentView;
	}

	/**
	 * notifyDataSetChanged rebinds the visible rows so the checkboxes appear or disappear, and
	 * makes the list query isEnabled again for profile-data rows.
	 */
	public void setCheckBoxesVisible(boolean visible)
	{
		this.checkBoxesVisible = visible;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Profile data entries don't respond to clicks while the checkboxes are shown
		if (getItem(position).getProfileData() != null)
		{
			return !checkBoxesVisible;
		}
		return true;
	}

	/**
	 * Returns the position of the first message row with the given id, or -1 when none matches.
	 * Profile-data rows are skipped, and the scan is linear in the item count.
	 */
	public int indexOfConsumerMessage(int messageId)
	{
		int index = -1;
		for (int i = 0; i < getCount(); i++)
		{
			MessageItem item = getItem(i);
			if (item.getMessage() != null && item.getMessage().getConsumerMessageId() == messageId)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns null when no message row has that id.
	 */
	public PMConsumerMessage getConsumerMessage(int messageId)
	{
		PMConsumerMessage message = null;
		int index = indexOfConsumerMessage(messageId);
		if (index >= 0)
		{
			MessageItem item = getItem(index);
			message = item.getMessage();
		}
		return message;
	}

	/**
	 * Holds the child views of a message row, looked up once when the row is inflated.
	 */
	private class MessageViewHolder
	{
		public final ImageView readIndicator;
		public final CheckBox checkBox;
		public final TextView senderView;
		public final TextView messageView;
		public final TextView dateView;

		public MessageViewHolder(ImageView readIndicator,
		                         CheckBox checkBox,
		                         TextView senderView,
		                         TextView messageView,
		                         TextView dateView)
		{
			this.readIndicator = readIndicator;
			this.checkBox = checkBox;
			this.senderView = senderView;
			this.messageView = messageView;
			this.dateView = dateView;
		}
	}

	/**
	 * Holds the sender and message views of a profile-data row.
	 */
	private class ProfileDataViewHolder
	{
		public final TextView senderView;
		public final TextView messageView;

		public ProfileDataViewHolder(TextView senderView, TextView messageView)
		{
			this.senderView = senderView;
			this.messageView = messageView;
		}
	}
}
