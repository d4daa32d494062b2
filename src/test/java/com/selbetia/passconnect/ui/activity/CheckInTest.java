/*
 * Exercises automatic check-in with beacons. A signed-up consumer gets a loyalty pass, the passes
 * are put into BaseActivity.mainApp, and the device is given Bluetooth LE, switched on. After
 * check-in starts, BeaconService is run by hand and the tests look at which store regions the
 * beacon manager monitors. One test toggles a store in the settings screen and simulates entering
 * its region; the other sends Bluetooth state broadcasts and checks that monitoring stops and
 * resumes. The store id from storeWithPass serves as both the region's unique id and the
 * notification tag.
 */
package com.selbetia.passconnect.ui.activity;

import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;

import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.Region;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.services.BeaconService;
import com.selbetia.passconnect.stubserver.WalletServer;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Automatic check-in at stores with beacons; the screens' MainApp (BaseActivity.mainApp) holds the stores. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** A consumer with a pass of one store, as loaded after login; the device has Bluetooth LE, switched on. */
	String storeWithPass(String phone) {
		ServerTestSupport.signUp(phone, "pw");
		ServerTestSupport.Outcome<PMConsumerPass> created = new ServerTestSupport.Outcome<>();
		ServerTestSupport.await(PassMarketConsumerAPI.createPass(WalletServer.LOYALTY, created), created);
		ServerTestSupport.Outcome<PMConsumerPass[]> passes = new ServerTestSupport.Outcome<>();
		ServerTestSupport.await(PassMarketConsumerAPI.getPasses(BaseActivity.mainApp.getAgencyId(), passes), passes);
		// The passes are set on mainApp directly instead of being loaded by a screen.
		BaseActivity.mainApp.setPasses(passes.result);
		// Both the feature flag and the enabled adapter are set, so check-in sees a device able to
		// scan.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The first pass's account id is the store id that the regions and notifications are
		// looked up by.
		return passes.result[0].getAccountId();
	}

	/** Runs BeaconService as Android does for the last startService call that named it. */
	void runBeaconService() {
		Intent started;
		// Drains the recorded service starts until one names BeaconService; any starts before it
		// are discarded.
		while ((started = shadowOf(app).getNextStartedService()) != null && !started.getComponent().getClassName().equals(BeaconService.class.getName())) { }
		Robolectric.buildService(BeaconService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	Region monitored(String uniqueId) {
		// Finds a monitored region by its unique id, or null when the store is not monitored.
		for (Region region : IBeaconManager.getInstanceForApplication(app).getMonitoredRegions()) if (region.getUniqueId().equals(uniqueId)) return region;
		return null;
	}

	@Test
	public void storeChosenInSettingsChecksInWhenItsBeaconRegionIsEntered() throws Exception {
		String store = storeWithPass("5552000005");
		CheckInSettingsActivity settings = Robolectric.buildActivity(CheckInSettingsActivity.class).setup().get();
		ListView stores = (ListView) settings.findViewById(R.id.list);
		// The switch comes from row 0 built fresh from the adapter, so the clicks act on the first
		// store's setting.
		SwitchCompat storeSwitch = (SwitchCompat) stores.getAdapter().getView(0, null, stores).findViewById(R.id.switch_enable_auto_check_in);
		// The first click turns the store's auto check-in off, so once check-in starts no region
		// is monitored for it.
		storeSwitch.performClick();
		BaseActivity.mainApp.startCheckIn();
		runBeaconService();
		assertNull(monitored(store));

		// Clicking again turns it back on; didEnterRegion is then called by hand with the now
		// monitored region, as the beacon library would call it.
		storeSwitch.performClick();
		IBeaconManager.getInstanceForApplication(app).getMonitoringNotifier().didEnterRegion(monitored(store));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Checking in posts a notification tagged with the store id under id 4.
		idleUntil(() -> shadowOf(notifications).getNotification(store, 4) != null);
	}

	@Test
	public void bluetoothOffAndOnStopsAndStartsTheBeaconService() throws Exception {
		String store = storeWithPass("5552000006");
		BaseActivity.mainApp.startCheckIn();
		runBeaconService();
		assertNotNull(monitored(store));

		// Bluetooth going off makes the app start BeaconService so that monitoring stops; going on
		// starts it again and monitoring resumes.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		runBeaconService();
		assertNull(monitored(store));

		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		runBeaconService();
		assertNotNull(monitored(store));
	}
}
