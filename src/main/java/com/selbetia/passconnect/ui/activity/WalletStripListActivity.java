/*
 * Lists installed wallet passes named by two parallel intent arrays of serial numbers and pass
 * type identifiers. The activity finishes if either array is missing, or as soon as none of the
 * named passes is found installed. The list is rebuilt in onCreate and again on every resume. Each
 * row shows the pass strip and its first primary field, and its "use now" button opens
 * WalletPassActivity for that pass.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.models.Pass;
import com.smoothiefactory.passconnect.R;

public class WalletStripListActivity extends BaseActivity {
	private StripAdapter stripAdapter;
	/**
	 * Index i here and in typeIdentifiers names one pass. refreshPasses loops over this array's
	 * length, so typeIdentifiers needs at least as many entries.
	 */
	private String[] serialNumbers;
	private String[] typeIdentifiers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		serialNumbers = getIntent().getStringArrayExtra("pass_serialnumber_list");
		typeIdentifiers = getIntent().getStringArrayExtra("pass_type_identifier_list");

		// Finishes before setContentView, so stripAdapter stays unset on this path.
		if(serialNumbers == null || typeIdentifiers == null){
			finish();
			return;
		}

		setContentView(R.layout.wallet_strip_list_activity);
		setTitle(R.string.title_wallet);

		ListView listView = (ListView) findViewById(R.id.list);
		stripAdapter = new StripAdapter(this);
		listView.setAdapter(stripAdapter);
		refreshPasses();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPasses();
	}

	/**
	 * Looks up each pair with Pass.find and keeps only passes found and installed; for three pairs
	 * with one uninstalled, two rows remain, and with none installed the activity finishes.
	 */
	private void refreshPasses(){
		stripAdapter.clear();
		for(int i = 0; i < serialNumbers.length; i++){
			Pass pass = Pass.find(this, typeIdentifiers[i], serialNumbers[i]);
			if(pass != null && pass.isInstalled()) { stripAdapter.add(pass); }
		}
		if(stripAdapter.getCount() == 0) finish();
	}

	static class StripAdapter extends ArrayAdapter<Pass> {

		public StripAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_details_template_list_item, parent, false);
				// Hidden once at inflation; recycled rows keep it hidden.
				convertView.findViewById(R.id.btn_learn_more).setVisibility(View.GONE);
				holder = new ViewHolder(
						(ImageView) convertView.findViewById(R.id.img_strip),
						(TextView) convertView.findViewById(R.id.text_label),
						(TextView) convertView.findViewById(R.id.text_value),
						convertView.findViewById(R.id.btn_use_now)
				);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Pass item = getItem(position);

			// The strip bitmap is fetched from the pass on every bind.
			holder.stripImage.setImageBitmap(item.getStrip(getContext()));

			// Only the first primary field is shown; with no fields both texts are hidden so
			// recycled rows show no stale values.
			if(item.getStyle().getPrimaryFields().size() > 0) {
				holder.labelText.setText(item.getStyle().getPrimaryFields().get(0).getLabel());
				holder.valueText.setText(item.getStyle().getPrimaryFields().get(0).getValue());
				holder.labelText.setVisibility(View.VISIBLE);
				holder.valueText.setVisibility(View.VISIBLE);
			} else {
				holder.labelText.setVisibility(View.GONE);
				holder.valueText.setVisibility(View.GONE);
			}

			// The listener is replaced on each bind, so a recycled row opens the pass now at its
			// position rather than the one it showed before.
			holder.useNowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), WalletPassActivity.class);
					intent.putExtra("pass_serialnumber", item.getSerialNumber());
					intent.putExtra("pass_type_identifier", item.getPassTypeIdentifier());
					getContext().startActivity(intent);
				}
			});
			return convertView;
		}

		private static class ViewHolder {
			public final ImageView stripImage;
			public final TextView labelText;
			public final TextView valueText;
			public final View useNowButton;

			public ViewHolder(ImageView stripImage, TextView labelText, TextView valueText, View useNowButton) {
				this.stripImage = stripImage;
				this.labelText = labelText;
				this.valueText = valueText;
				this.useNowButton = useNowButton;
			}
		}
	}
}
