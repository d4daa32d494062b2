/*
 * Monitors iBeacon regions through the Radius Networks library while Bluetooth LE is available.
 * The service binds the beacon manager when Bluetooth is on; on connect it installs a monitor
 * notifier and starts monitoring each stored region. Regions live in static maps shared with the
 * static register methods, keyed either by a location UUID for check-ins or by pass, UUID, major
 * and minor for pass regions. Entering a check-in region triggers a rate-limited check-in, and
 * state changes in a pass region show or cancel that pass's notification. Stopping ends
 * monitoring, unbinds and stops the service.
 */
package com.selbetia.passconnect.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.models.PassBeacon;
import com.selbetia.passconnect.utils.NotificationHelper;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("Registered")
public class BeaconService extends Service implements IBeaconConsumer {
	/**
	 * Set in onCreate and null until then; the register methods pass it to isBound.
	 */
	private static BeaconService instance;
	/**
	 * All regions, under either kind of key; onIBeaconServiceConnect starts them all and
	 * stopScanning stops them all.
	 */
	private static Map<String, Region> regions = new HashMap<String, Region>();
	/**
	 * Check-in location names keyed by UUID; a key here marks a region as a check-in region.
	 */
	static Map<String, String> regionNames = new HashMap<String, String>();
	/**
	 * Passes keyed by the compound key built in registerPassRegion.
	 */
	static Map<String, Pass> regionPasses= new HashMap<String, Pass>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		int returnValue = START_NOT_STICKY;
		if (iM3VersionHelper.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2) && this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Sticky only when beacons can be used, so the system restarts the service only where
			// it can do something.
			returnValue = START_STICKY;
			IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication((Context) this);
			// Starts from BluetoothStateBroadcastReceiver carry the new state; any other start
			// binds only if the adapter is already enabled.
			if (intent != null && intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
				// bind when bluetooth is turned on, stop scanning when it is turned off
				int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (btState == BluetoothAdapter.STATE_ON) {
					ibeaconmanager.bind((IBeaconConsumer) this);
				} else if (btState == BluetoothAdapter.STATE_OFF) {
					// Turning Bluetooth off also unbinds and stops the service through
					// stopScanning.
					stopScanning();
				}
			} else if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				ibeaconmanager.bind((IBeaconConsumer) this);
			}
		}
		return returnValue;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopScanning();
	}

	@Override
	public void onIBeaconServiceConnect() {
		IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication((Context) this);
		ibeaconmanager.setBackgroundMode(this, true);
		ibeaconmanager.setMonitorNotifier(new MonitorNotifier() {
			@Override
			public void didEnterRegion(final Region region) {
				iM3Logger.info("See beacon: " + region);
				// Only check-in regions use the plain UUID as their unique id, so pass regions
				// never reach this branch.
				if (regionNames.containsKey(region.getUniqueId())) {
					final SharedPreferences preferences = MainApp.getInstance().getPreferences();
					// Stored per UUID with a default of 0, so the first sighting of a location
					// always goes through.
					final long lastCheckIn = preferences.getLong("last_check_in_timestamp" + region.getProximityUuid(), 0);
					final long checkInTime = new Date().getTime();
					// The window is 7,200,000 ms; for example, a check-in at 10:00 followed by a
					// sighting at 11:30 gives 5,400,000, which is less, so the sighting is
					// ignored.
					if (checkInTime - lastCheckIn < (2 * 60 * 60 * 1000)) {
						// limit to 1 check-in per 2 hours per location
						return;
					}
					PassMarketConsumerAPI.checkIn(region.getProximityUuid(), new SilentConnectionListener<Void>() {
						@Override
						public void onCompleted(Void response) {
							onCheckedIn(response);
						}

						protected void onCheckedIn(Void response) {
							// we don't actually care about the response, only that the check-in succeeded
							preferences.edit().putLong("last_check_in_timestamp" + region.getProximityUuid(), checkInTime).apply();
							NotificationHelper.showCheckInNotification(BeaconService.this, region.getProximityUuid(), regionNames.get(region.getProximityUuid()));
						}
					}).start();
				}
			}

			@Override
			public void didExitRegion(Region region) {
				iM3Logger.info("No longer see beacon: " + region);
			}

			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				if (regionPasses.containsKey(region.getUniqueId())) {
					Pass pass = regionPasses.get(region.getUniqueId());
					for (PassBeacon beacon : pass.getBeacons()) {
						// Matches by same UUID, then major and minor each either the same
						// reference (which covers both being null) or equal as boxed Integers;
						// every matching beacon of the pass is handled.
						if (beacon.getProximityUUID().equals(region.getProximityUuid()) && (beacon.getMajor() == region.getMajor() || (beacon.getMajor() != null && beacon.getMajor().equals(region.getMajor()))) && ((beacon.getMinor() == region.getMinor()) || (beacon.getMinor() != null && beacon.getMinor().equals(region.getMinor())))) {
							// State 1 shows the notification, state 0 cancels it, and any other
							// value does nothing.
							if (state == 1) {
								String headerText;
								String bodyText;
								// Without relevant text the header falls back to the organization
								// name with an empty body; otherwise the text fills both.
								if (TextUtils.isEmpty(beacon.getRelevantText())) {
									headerText = pass.getOrganizationName();
									bodyText = "";
								} else {
									headerText = beacon.getRelevantText();
									bodyText = beacon.getRelevantText();
								}
								// Id 3 marks beacon notifications and is also used to cancel them
								// below.
								NotificationHelper.showPassNotification(BeaconService.this, 3, pass, null, headerText, pass.getOrganizationName(), bodyText);
							} else if (state == 0) {
								NotificationHelper.cancelPassNotification(BeaconService.this, 3, pass);
							}
						}
					}
				}
			}
		});

		// A RemoteException ends the loop, so regions after the failing one are not started on
		// this connect.
		try {
			for (Region region : regions.values()) {
				ibeaconmanager.startMonitoringBeaconsInRegion(region);
			}
		} catch (RemoteException e) {
			iM3Logger.infoThrowable(e);
		}
	}

	private void stopScanning() {
		IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication((Context) this);
		try {
			for (Region region : regions.values()) {
				ibeaconmanager.stopMonitoringBeaconsInRegion(region);
			}
		} catch (RemoteException e) {
			iM3Logger.infoThrowable(e);
		}
		// Unbinding comes after the regions are stopped, while the manager is still bound.
		ibeaconmanager.unBind(this);
		stopSelf();
	}

	/**
	 * Uses the UUID as both unique id and proximity UUID, with null major and minor; registering
	 * the same UUID again replaces the name and region.
	 */
	public static void registerRegion(Context context, String uuid, String name) {
		IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication(context);
		regionNames.put(uuid, name);
		Region region = new Region(uuid, uuid, null, null);
		regions.put(uuid, region);
		// When unbound the region is only stored, and onIBeaconServiceConnect starts it later.
		if (ibeaconmanager.isBound(BeaconService.getInstance())) {
			try {
				ibeaconmanager.startMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				iM3Logger.infoThrowable(e);
			}
		}
	}

	/**
	 * Removes only check-in entries; pass regions use other keys and stay registered.
	 */
	public static void unregisterRegion(Context context, String uuid) {
		IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication(context);
		regionNames.remove(uuid);
		Region region = regions.remove(uuid);
		if (region != null && ibeaconmanager.isBound(BeaconService.getInstance())) {
			try {
				ibeaconmanager.stopMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				iM3Logger.infoThrowable(e);
			}
		}
	}

	public static void registerPassRegion(Context context, String uuid, Integer major, Integer minor, Pass pass) {
		IBeaconManager ibeaconmanager = IBeaconManager.getInstanceForApplication(context);

		// For type "t", serial "s", UUID "u", major 1 and null minor, the key is "t;s;u.1.null",
		// so each beacon of each pass gets its own region.
		String key = pass.getPassTypeIdentifier() + ";" + pass.getSerialNumber() + ";" + uuid + "." + major + "." + minor;
		regionPasses.put(key, pass);

		Region region = new Region(key, uuid, major, minor);
		regions.put(key, region);
		if (ibeaconmanager.isBound(BeaconService.getInstance())) {
			try {
				ibeaconmanager.startMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				iM3Logger.infoThrowable(e);
			}
		}
	}

	public static BeaconService getInstance() {
		return instance;
	}
}
