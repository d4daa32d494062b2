package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.stubserver.WalletServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	WalletServer server;

	@Before
	public void setUp() throws Exception {
		server = new WalletServer();
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		MainApp.getInstance().getPreferences().edit().putBoolean("first_launch", false).apply();
	}

	@After
	public void tearDown() {
		server.stop();
	}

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
		Intent forwarded = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(WalletListActivity.class, forwarded).setup().get();
	}

	@Test
	public void passLinkIsDownloadedCheckedInstalledAndOpened() throws Exception {
		String passId = server.newPass(WalletServer.COUPON);
		WalletListActivity wallet = open(server.downloadUrl(passId));
		await(() -> shadowOf(wallet).peekNextStartedActivity() != null);

		Intent opened = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WalletPassActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(passId, opened.getStringExtra("pass_serialnumber"));
		Pass pass = Pass.find(wallet, opened.getStringExtra("pass_type_identifier"), passId);
		assertTrue(pass.isInstalled());
		assertEquals(1, wallet.accountAdapter.getCount());
	}
}
