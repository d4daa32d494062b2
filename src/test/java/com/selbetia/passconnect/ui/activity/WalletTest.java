/*
 * Drives the wallet screens end to end under Robolectric against a WalletServer: each test makes
 * passes on that server, then opens a link, a changed file, a scanned code or an installed pass.
 * It follows the intents each screen starts and builds the next activity from the recorded intent
 * by hand. Background work such as downloads, registration and updates is waited for with await,
 * which runs the main looper until a condition holds. Some helpers go through the screens, while
 * others talk to the server directly to install passes or read the device's registrations.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.stubserver.WalletServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selbetia.passconnect.providers.PassContentProvider;
import com.selbetia.toolkit.views.iM3CameraView;
import com.smoothiefactory.passconnect.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * A new server is made for every test in setUp, and its URLs are what the links, downloads and
	 * registration queries point at.
	 */
	WalletServer server;

	@Before
	public void setUp() throws Exception {
		server = new WalletServer();
		// After this, a bindService call that the app makes with this action returns false instead
		// of binding.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// Not the first launch: for the app (and for the screens' MainApp, BaseActivity.mainApp, the first one of the test run).
		MainApp.getInstance().getPreferences().edit().putBoolean("first_launch", false).apply();
		BaseActivity.mainApp.getPreferences().edit().putBoolean("first_launch", false).apply();
	}

	/**
	 * Polls done up to 300 times, running queued main-looper tasks and sleeping 50 ms between
	 * checks, so it gives up after about 15 seconds. It never fails on a time-out and leaves that
	 * to the caller's assertions. The last idle runs whatever the final check or background work
	 * posted.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a pass link as the browser hands it to the app: MainActivity forwards it to the wallet. */
	WalletListActivity open(String url) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// Robolectric only records started activities, so this takes the forwarded intent off the
		// queue and builds the wallet activity from it.
		Intent forwarded = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(WalletListActivity.class, forwarded).setup().get();
	}

	@Test
	public void passLinkIsDownloadedCheckedInstalledAndOpened() throws Exception {
		String passId = server.newPass(WalletServer.COUPON);
		WalletListActivity wallet = open(server.downloadUrl(passId));
		// peek leaves the intent in the queue, so getNextStartedActivity below still gets it.
		await(() -> shadowOf(wallet).peekNextStartedActivity() != null);

		Intent opened = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WalletPassActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(passId, opened.getStringExtra("pass_serialnumber"));
		Pass pass = Pass.find(wallet, opened.getStringExtra("pass_type_identifier"), passId);
		assertTrue(pass.isInstalled());
		assertEquals(1, wallet.accountAdapter.getCount());
	}

	byte[] download(String passId) throws Exception {
		try (InputStream in = new URL(server.downloadUrl(passId)).openStream()) {
			return in.readAllBytes();
		}
	}

	Pass install(String passId) throws Exception {
		return server.install(RuntimeEnvironment.getApplication(), passId);
	}

	/**
	 * Asks the server which passes of the app's pass type are registered for this device. The
	 * device id comes from preferences, or is empty if none is stored, and callers only check
	 * whether the reply contains a pass id.
	 */
	String registrations() throws Exception {
		return server.call("GET", "/api/androidmobileapp/v1/devices/" + MainApp.getInstance().getPreferences().getString("device_id", "")
				+ "/registrations/pass.com.smoothiefactory.passconnect", null);
	}

	/**
	 * Uses the same two extras, serial number and pass type identifier, that the wallet puts on
	 * the intent it starts.
	 */
	WalletPassActivity openPass(Pass pass) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletPassActivity.class);
		intent.putExtra("pass_serialnumber", pass.getSerialNumber());
		intent.putExtra("pass_type_identifier", pass.getPassTypeIdentifier());
		return Robolectric.buildActivity(WalletPassActivity.class, intent).setup().get();
	}

	@Test
	public void passFileWithBadSignatureIsRefused() throws Exception {
		String passId = server.newPass(WalletServer.COUPON);
		File file = File.createTempFile("changed", ".pkpass");
		// Copies every entry of the downloaded archive into a new file and changes only the text
		// of pass.json, so the pass no longer matches what it was signed with.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(download(passId)));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				byte[] data = in.readAllBytes();
				if (e.getName().equals("pass.json")) data = new String(data, "UTF-8").replace("$1 off", "$9 off").getBytes("UTF-8");
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(data);
			}
		}
		WalletListActivity wallet = open(Uri.fromFile(file).toString());
		// Waits until the progress dialog has been replaced. If no dialog has been shown, the
		// latest one is null, which also ends the wait at once.
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

		assertEquals(wallet.getString(R.string.wallet_problem_opening_pass), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, Pass.find(wallet, "pass.com.smoothiefactory.passconnect", passId));
	}

	@Test
	public void unknownPassLinkOffersRetry() throws Exception {
		// The server knows no pass with this id, so the download fails.
		WalletListActivity wallet = open(server.downloadUrl("no-such-pass"));
		await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(wallet.getString(R.string.wallet_problem_downloading_pass), shadowOf(dialog).getMessage());
		assertEquals(wallet.getString(R.string.common_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void listStripListOpenAndFlip() throws Exception {
		Pass pass = install(server.newPass(WalletServer.COUPON));
		WalletListActivity wallet = Robolectric.buildActivity(WalletListActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletListActivity.class)).setup().get();
		// The list fills in the background, so the test waits for the installed pass's row.
		await(() -> wallet.accountAdapter.getCount() == 1);
		ListView list = (ListView) wallet.findViewById(R.id.list);
		// Lays out the rows so that getChildAt(0) returns a view to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);

		WalletStripListActivity strip = Robolectric.buildActivity(WalletStripListActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		ListView stripList = (ListView) strip.findViewById(R.id.list);
		shadowOf(stripList).populateItems();
		stripList.getChildAt(0).findViewById(R.id.btn_use_now).performClick();
		Intent opened = shadowOf(strip).getNextStartedActivity();
		assertEquals(pass.getSerialNumber(), opened.getStringExtra("pass_serialnumber"));

		WalletPassActivity passActivity = Robolectric.buildActivity(WalletPassActivity.class, opened).setup().get();
		passActivity.findViewById(R.id.wallet_pass_info).performClick();
		// Runs the main-looper tasks due within the next second, so work that the click posted
		// with a delay finishes before the visibilities are checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, passActivity.findViewById(R.id.wallet_pass_back).getVisibility());
		assertEquals(View.GONE, passActivity.findViewById(R.id.wallet_pass_front).getVisibility());
	}

	@Test
	public void installedPassRegistersIsUpdatedAndSwitchingOffUnregisters() throws Exception {
		String passId = server.newPass(WalletServer.COUPON);
		WalletListActivity wallet = open(server.downloadUrl(passId));
		// Registration happens in the background after install. A failed server call counts as not
		// yet registered, and polling goes on.
		await(() -> {
			try {
				return registrations().contains(passId);
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(registrations().contains(passId));
		Pass pass = Pass.find(wallet, "pass.com.smoothiefactory.passconnect", passId);

		// The test reads the same Pass object throughout, so it relies on an update changing that
		// object's last-updated value in place.
		pass.requestUpdate(true, 0);
		await(() -> pass.getLastUpdated() != null);
		String first = pass.getLastUpdated();
		// Waits over a second before the second update, so its last-updated value can differ from
		// the first.
		Thread.sleep(1100);
		server.call("GET", "/pass/redeem/" + passId, null);
		pass.requestUpdate(true, 0);
		await(() -> !first.equals(pass.getLastUpdated()));
		assertTrue(!first.equals(pass.getLastUpdated()));

		// The test expects this click to switch automatic updates off and the registration to
		// disappear from the server.
		openPass(pass).findViewById(R.id.wallet_pass_automatic_updates).performClick();
		await(() -> {
			try {
				return !registrations().contains(passId);
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(!registrations().contains(passId));
	}

	@Test
	public void deletePass() throws Exception {
		Pass pass = install(server.newPass(WalletServer.COUPON));
		WalletPassActivity activity = openPass(pass);
		activity.findViewById(R.id.wallet_pass_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(null, Pass.find(activity, pass.getPassTypeIdentifier(), pass.getSerialNumber()));
	}

	@Test
	public void scannedCodeOpensThePassLink() throws Exception {
		String passId = server.newPass(WalletServer.COUPON);
		String url = server.downloadUrl(passId);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
		WalletListActivity wallet = Robolectric.buildActivity(WalletListActivity.class, new Intent(RuntimeEnvironment.getApplication(), WalletListActivity.class)).setup().get();
		shadowOf(wallet).clickMenuItem(R.id.menu_scan);
		// The scan screen is started for a result, and the same intent is also in the plain
		// started-activity queue that the next line reads.
		Intent scanIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
		assertEquals(ScanActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();

		// The camera shows the code: one preview frame, its luminance plane from the code's image.
		Field field = iM3CameraView.class.getDeclaredField("camera");
		// camera is private in the view, so it is read by reflection.
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan.scannerView);
		BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
		// 300 * 300 * 3 / 2 = 135000 bytes, the size of a YUV 4:2:0 frame: a 90000-byte luminance
		// plane, one byte per pixel, followed by 45000 bytes of colour data left at zero.
		byte[] frame = new byte[300 * 300 * 3 / 2];
		// Dark modules become 0 and light ones 255, with row y starting at offset y * 300.
		for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) frame[y * 300 + x] = (byte) (code.get(x, y) ? 0 : 255);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size tells the decoder how to read the frame, so it must match the 300 by
		// 300 plane.
		parameters.setPreviewSize(300, 300);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame);
		await(scan::isFinishing);

		// Hands the scan result back to the wallet, as the system would once the scan screen
		// finishes.
		shadowOf(wallet).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		await(() -> shadowOf(wallet).peekNextStartedActivity() != null);
		Intent opened = shadowOf(wallet).getNextStartedActivity();
		assertEquals(passId, opened.getStringExtra("pass_serialnumber"));
	}

	@Test
	public void anotherAppReadsInstalledPasses() throws Exception {
		Pass first = install(server.newPass(WalletServer.COUPON));
		install(server.newPass(WalletServer.LOYALTY));
		Robolectric.setupContentProvider(PassContentProvider.class, "com.selbetia.passconnect");

		Cursor all = RuntimeEnvironment.getApplication().getContentResolver().query(PassContentProvider.Passes.contentUri, null, null, null, null);
		assertEquals(2, all.getCount());
		Cursor one = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.withAppendedPath(PassContentProvider.Passes.contentUri, first.getSerialNumber()), null, null, null, null);
		assertTrue(one.moveToFirst());
		assertEquals(1, one.getCount());
		// getColumnIndex gives -1 for a missing column, so these lines also check that the
		// provider names its columns id and pass_type_identifier.
		assertEquals(first.getSerialNumber(), one.getString(one.getColumnIndex("id")));
		assertEquals("pass.com.smoothiefactory.passconnect", one.getString(one.getColumnIndex("pass_type_identifier")));
	}
}
