/*
 * Settings screen for automatic check-in: one master switch, plus a switch for each store found in
 * shared preferences. Stores are discovered from preference keys prefixed
 * "profile_pass_beacon_name", where the suffix is the store id and the value is the store name.
 * The master flag and the per-store flags are booleans that default to true. Toggling them
 * registers or unregisters that store's beacon region with BeaconService. The store list is
 * attached only while the master switch is on.
 */
package com.selbetia.passconnect.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetia.passconnect.services.BeaconService;
import com.smoothiefactory.passconnect.R;

public class CheckInSettingsActivity extends BaseActivity {

	ListView listView;
	StoreArrayAdapter adapter;
	/**
	 * Taken from the shared MainApp while the activity is constructed, so it is ready before
	 * onCreate.
	 */
	SharedPreferences prefs = mainApp.getPreferences();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_settings_activity);

		// Note: 'Enabled' state is enabled by default
		final boolean isCheckInSettingEnabled = prefs.getBoolean("automatic_check_in_enabled", true);

		adapter = new StoreArrayAdapter(this);
		// Example: the key "profile_pass_beacon_name42" gives store id "42". The list order
		// follows the map's iteration order, which SharedPreferences does not define.
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith("profile_pass_beacon_name")) {
				final String storeId = key.replace("profile_pass_beacon_name", "");
				final String storeName = prefs.getString(key, "");
				adapter.add(new Store(storeId, storeName));
			}
		}

		listView = (ListView) findViewById(R.id.list);
		// Turning check-in off hides the store list by leaving the ListView without an adapter.
		if (isCheckInSettingEnabled) {
			listView.setAdapter(adapter);
		}

		//Automatic Check-In Switch On/Off
		SwitchCompat toggleView = (SwitchCompat) findViewById(R.id.switch_enable_auto_check_in);
		toggleView.setChecked(isCheckInSettingEnabled);
		toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				prefs.edit().putBoolean("automatic_check_in_enabled", isChecked).apply();
				// Turning the master switch on registers only stores whose own flag is on (default
				// true). Turning it off unregisters every store but keeps the per-store flags, so
				// they apply again when it is switched back on.
				for (int i = 0; i < adapter.getCount(); i++) {
					final Store store = adapter.getItem(i);
					if (isChecked) {
						if (prefs.getBoolean("automatic_check_in_store_enabled" + store.storeId, true)) {
							BeaconService.registerRegion(CheckInSettingsActivity.this, store.storeId, store.storeName);
						}
					} else {
						BeaconService.unregisterRegion(CheckInSettingsActivity.this, store.storeId);
					}
				}

				if (isChecked) {
					listView.setAdapter(adapter);
				} else {
					listView.setAdapter(null);
				}
			}
		});
	}

	class StoreArrayAdapter extends ArrayAdapter<Store> {

		public StoreArrayAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Store store = getItem(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.check_in_settings_list_item, parent, false);

				viewHolder = new ViewHolder(
						(TextView) convertView.findViewById(R.id.text_label),
						(SwitchCompat) convertView.findViewById(R.id.switch_enable_auto_check_in)
				);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.label.setText(store.storeName);
			// The old listener is removed before setChecked. On a recycled row it still belongs to
			// the previous store, and it would otherwise write that store's flag and change its
			// region.
			viewHolder.toggle.setOnCheckedChangeListener(null);
			viewHolder.toggle.setChecked(prefs.getBoolean("automatic_check_in_store_enabled" + store.storeId, true));

			// The listener is attached after the switch state is set, for the store at this position.
			viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// These switches can only be reached while the master switch is on, because
					// the list is detached otherwise.
					prefs.edit().putBoolean("automatic_check_in_store_enabled" + store.storeId, isChecked).apply();
					if (isChecked) {
						BeaconService.registerRegion(getContext(), store.storeId, store.storeName);
					} else {
						BeaconService.unregisterRegion(getContext(), store.storeId);
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds the row's views in its tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			public final TextView label;
			public final SwitchCompat toggle;

			public ViewHolder(TextView label, SwitchCompat toggle) {
				this.label = label;
				this.toggle = toggle;
			}
		}
	}

	class Store {
		public final String storeId;
		public final String storeName;

		public Store(String storeId, String storeName) {
			this.storeId = storeId;
			this.storeName = storeName;
		}
	}
}
