/*
 * Forwards Bluetooth adapter state changes to BeaconService, but only on API 18 or later with
 * Bluetooth LE, copying the new state into the service intent as EXTRA_STATE so the service can
 * bind or stop scanning.
 */
package com.selbetia.passconnect.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selbetia.passconnect.services.BeaconService;
import com.selbetia.toolkit.utils.iM3VersionHelper;

public class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (iM3VersionHelper.isSdkAtLeast(18) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) && intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
				Intent bluetoothServiceIntent = new Intent(context, BeaconService.class);
				// The -1 default is never used, because the extra was checked as present above.
				bluetoothServiceIntent.putExtra(BluetoothAdapter.EXTRA_STATE, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
				context.startService(bluetoothServiceIntent);
			}
		}
	}
}
