/*
 * Shows PMSearchPassTemplate rows, each with a strip image and up to two buttons. The pass type
 * decides which buttons appear: loyalty shows only use-now, coupon and reward show both, and any
 * other type shows only learn-more. Use-now calls the listener given at construction, and
 * learn-more starts TemplateDetailsActivity with the template under the "template" extra. For
 * loyalty templates the use-now label reads join-now when no pass in MainApp's pass list matches
 * the template or its parent.
 */
package com.selbetia.passconnect.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.ui.activity.TemplateDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

public class SearchTemplateListAdapter extends ArrayAdapter<PMSearchPassTemplate>
{
	public interface OnUseNowClickListener
	{
		void onUseNowClick(PMSearchPassTemplate template);
	}

	/**
	 * Called from every row's use-now button with that row's template.
	 */
	OnUseNowClickListener listener;

	public SearchTemplateListAdapter(Context context, OnUseNowClickListener listener)
	{
		super(context, R.layout.account_details_template_list_item);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_details_template_list_item, parent, false);
			viewHolder = new ViewHolder((ImageView) convertView.findViewById(R.id.img_strip),
			                            convertView.findViewById(R.id.btn_use_now),
			                            convertView.findViewById(R.id.btn_learn_more),
			                            (TextView) convertView.findViewById(R.id.text_btn_use_now),
			                            (ImageView) convertView.findViewById(R.id.img_btn_use_now));
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PMSearchPassTemplate item = getItem(position);

		// Cancels any pending load into this recycled ImageView and shows the default strip first.
		// That way an earlier row's image cannot land here late, and a row with an empty URL keeps
		// the default image.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.stripImage);
		viewHolder.stripImage.setImageResource(R.drawable.strip_default);
		if (!TextUtils.isEmpty(item.getCurrentStripImageUrl()))
		{
			ImageLoader.getInstance().displayImage(item.getCurrentStripImageUrl(), viewHolder.stripImage);
		}

		// Each branch sets the visibility of both buttons, because a recycled row may still show
		// the buttons of a different type.
		if (item.getPassTemplateType() == PMTypes.PassType.LOYALTY)
		{
			viewHolder.learnMoreButton.setVisibility(View.GONE);
			viewHolder.useNowButton.setVisibility(View.VISIBLE);
			viewHolder.useNowIcon.setImageResource(R.drawable.ic_join_now);
			viewHolder.useNowText.setText(getActionText(item));
		}
		else if (item.getPassTemplateType() == PMTypes.PassType.COUPON || item.getPassTemplateType() == PMTypes.PassType.REWARD)
		{
			// Coupon and reward rows always get the use-now label, because getActionText returns
			// join-now only for loyalty templates.
			viewHolder.useNowButton.setVisibility(View.VISIBLE);
			viewHolder.learnMoreButton.setVisibility(View.VISIBLE);
			viewHolder.useNowIcon.setImageResource(R.drawable.ic_redeem);
			viewHolder.useNowText.setText(getActionText(item));
		}
		else
		{
			viewHolder.learnMoreButton.setVisibility(View.VISIBLE);
			viewHolder.useNowButton.setVisibility(View.GONE);
		}

		// New listeners are attached on every bind so that each one captures the current row's
		// item. A listener left from the row's earlier use would act on the previous template.
		viewHolder.useNowButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onUseNowClick(item);
			}
		});

		viewHolder.learnMoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(v.getContext(), TemplateDetailsActivity.class);
				intent.putExtra("template", item);
				v.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns join-now only for a loyalty template with no matching pass; every other case gets
	 * use-now.
	 */
	private String getActionText(PMSearchPassTemplate template)
	{
		return (template.getPassTemplateType() == PMTypes.PassType.LOYALTY
				&& !hasMatchingPass(template))
		       ? getContext().getString(R.string.pass_join_now)
		       : getContext().getString(R.string.pass_use_now);
	}

	/**
	 * A pass matches when its template id equals the template's id, equals the template's parent
	 * id, or when both have the same non-null parent id. For template T with parent P, a pass with
	 * id P or with parent P matches. A template without a parent matches only by exact id, and a
	 * null pass list matches nothing. The boxed result is unboxed when getActionText tests it.
	 */
	private Boolean hasMatchingPass(PMSearchPassTemplate template)
	{
		PMConsumerPass[] passes = MainApp.getInstance().getPasses();
		if (passes != null)
		{
			for (PMConsumerPass pass : passes)
			{
				if (pass.getPassTemplateId().equals(template.getPassTemplateId()))
				{
					return true;
				}
				else if (template.getParentPassTemplateId() != null)
				{
					if (template.getParentPassTemplateId().equals(pass.getPassTemplateId()))
					{
						return true;
					}
					else if (pass.getParentPassTemplateId() != null &&
							template.getParentPassTemplateId().equals(pass.getParentPassTemplateId()))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	private class ViewHolder
	{
		final ImageView stripImage;
		final View useNowButton;
		final View learnMoreButton;
		final TextView useNowText;
		final ImageView useNowIcon;

		public ViewHolder(ImageView stripImage,
		                  View useNowButton,
		                  View learnMoreButton,
		                  TextView useNowText,
		                  ImageView useNowIcon)
		{
			this.stripImage = stripImage;
			this.useNowButton = useNowButton;
			this.learnMoreButton = learnMoreButton;
			this.useNowText = useNowText;
			this.useNowIcon = useNowIcon;
		}
	}
}
