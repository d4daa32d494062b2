/*
 * Provides a base RecyclerView holder for account rows. The constructor looks up the row's views
 * once, and bind fills the logo, account name and subtitle from a PMAccount. The distance, phone
 * and favorite indicator views are looked up but not filled by bind.
 */
package com.selbetia.passconnect.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.passconnect.api.models.PMAccount;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.smoothiefactory.passconnect.R;

public abstract class AccountViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Holds the account from the most recent bind and is replaced each time the holder is
	 * recycled.
	 */
	protected PMAccount account;

	public final ImageView logoView;
	public final TextView distanceView;
	public final TextView accountNameView;
	public final TextView subtitleView;
	public final TextView phoneView;
	public final TextView favoriteIndicatorView;

	public AccountViewHolder(View itemView) {
		super(itemView);

		logoView = (ImageView) itemView.findViewById(R.id.logo);
		distanceView = (TextView) itemView.findViewById(R.id.distance);
		accountNameView = (TextView) itemView.findViewById(R.id.account_name);
		subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
		phoneView = (TextView) itemView.findViewById(R.id.phone);
		favoriteIndicatorView = (TextView) itemView.findViewById(R.id.favorite_indicator);
	}

	public void bind(PMAccount account) {
		this.account = account;

		// Holders are reused, so any pending image load for this view is cancelled and the default
		// logo is set first. Otherwise an older request could finish on the new row, or a row with
		// no URL would keep the previous logo.
		ImageLoader.getInstance().cancelDisplayTask(logoView);
		logoView.setImageResource(R.drawable.account_default);
		if (!TextUtils.isEmpty(this.account.getBrandImageUrl())) {
			ImageLoader.getInstance().displayImage(this.account.getBrandImageUrl(), logoView);
		}

		accountNameView.setText(this.account.getAccountName());

		subtitleView.setText(this.account.getAddressLine1());
	}
}
