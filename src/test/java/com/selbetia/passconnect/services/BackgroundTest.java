/*
 * Drives the app's background paths under Robolectric against the tests' replacement server: push
 * registration, push messages that notify and get marked read, retried pass updates, geofence
 * entries for passes and favourite merchants, and relevant-date alarms. Each test builds its state
 * through real API calls or WalletServer. It then delivers the system event as Android would,
 * through push, enter or a captured PendingIntent, and checks the notification, alarm or stored
 * value that results. Much of this work is asynchronous, so the tests idle the main looper or poll
 * with idleUntil before asserting.
 */
package com.selbetia.passconnect.services;

import static com.selbetia.passconnect.ServerTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.stubserver.ReplacementServer;
import com.selbetia.passconnect.stubserver.WalletServer;
import com.selbetia.passconnect.ui.activity.MessagesActivity;
import com.selbetia.passconnect.ui.activity.WalletListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import android.os.Looper;

import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.ui.activity.AccountDetailsActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	Application app;
	WalletServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = new WalletServer();
		// With this action declared unbindable, bindService for the advertising-id service returns
		// false, since no such service exists in the test environment.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	/** A push as the push service delivers it: a broadcast to GcmBroadcastReceiver, which starts GcmIntentService. */
	void push(Intent push) {
		// The broadcast carries the push action with the app's package as category; idling the
		// main looper lets the receiver run before its started service is read back.
		app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built from the recorded
		// intent and given one start command by hand.
		Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
	}

	/** Entering a fence as the geofencing service reports it: its PendingIntent, which starts GeofenceIntentService. */
	void enter(String fenceId) throws Exception {
		ArrayList<String> ids = new ArrayList<>();
		ids.add(fenceId);
		// Sends the PendingIntent held by GeofencingApi with the extras of a real enter
		// transition: the transition type and the list of triggered fence ids.
		LocationServices.GeofencingApi.pendingIntent.send(app, 0, new Intent()
				.putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER).putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids));
		Intent started = shadowOf(app).getNextStartedService();
		// onHandleIntent is called directly, so the geofence handling runs synchronously on the
		// test thread before any notification is checked.
		Robolectric.buildService(GeofenceIntentService.class, started).create().get().onHandleIntent(started);
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushRegistrationAfterLogIn() throws Exception {
		ServerTestSupport.signUp("5552000001", "pw");
		MainApp.getInstance().registerGcm();
		String device = PassMarketConsumerAPI.getDeviceId().toString();
		// Registration goes out asynchronously, so the test polls until the server holds a token
		// for this device; a failed lookup counts as not there yet.
		idleUntil(() -> {
			try {
				return server.pushRegistration(device, app.getPackageName(), MainApp.getInstance().getAgencyId()) != null;
			} catch (Exception e) {
				return false;
			}
		});
		String stored = MainApp.getInstance().getGcmRegistrationId();
		assertNotNull(stored);
		// The server's stored value ends with a colon and then the id the app saved, so app and
		// server must hold the same registration id.
		assertTrue(server.pushRegistration(device, app.getPackageName(), MainApp.getInstance().getAgencyId()).endsWith(":" + stored));
	}

	@Test
	public void pushMessageNotifiesOpensMessagesAndMarksRead() throws Exception {
		ServerTestSupport.signUp("5552000002", "pw");
		ServerTestSupport.Outcome<PMConsumerMessage[]> messages = new ServerTestSupport.Outcome<>();
		ServerTestSupport.await(PassMarketConsumerAPI.getMessages(MainApp.getInstance().getAgencyId(), messages), messages);
		// The pushed message is the first one the server lists for the new consumer, so a fresh
		// sign-up must have at least one.
		PMConsumerMessage message = messages.result[0];

		push(new Intent().putExtra("message", message.getMessageBody()).putExtra("messageId", String.valueOf(message.getConsumerMessageId())));
		// Handling the push loads both messages and passes; both must be non-null before the
		// notification is looked up.
		idleUntil(() -> MainApp.getInstance().getMessages() != null && MainApp.getInstance().getPasses() != null);
		// The message notification is posted with tag "loyalty" and the message id as its
		// notification id.
		Notification shown = shadowOf(notifications()).getNotification("loyalty", message.getConsumerMessageId());
		assertEquals(MessagesActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// Clearing the cached messages first means the next non-null check can only pass after a
		// reload triggered by the action.
		MainApp.getInstance().setMessages(null);
		// The notification's first action both marks the message read and removes the
		// notification, as the two checks below show.
		shown.actions[0].actionIntent.send();
		idleUntil(() -> MainApp.getInstance().getMessages() != null);
		assertNotNull(MainApp.getInstance().getMessages()[0].getReadDateTime());
		assertNull(shadowOf(notifications()).getNotification("loyalty", message.getConsumerMessageId()));
	}

	@Test
	public void failedPassUpdateIsRetried() throws Exception {
		// A pass whose web service is gone: every update fails.
		ReplacementServer gone = new ReplacementServer();
		// Port 0 lets the system choose a free port.
		gone.start(0);
		Pass pass;
		try {
			// The pass is made and installed while the URL property points at the temporary
			// server; stopping that server afterwards leaves the pass tied to an address that no
			// longer answers.
			System.setProperty(ReplacementServer.URL_PROPERTY, gone.getUrl());
			WalletServer other = new WalletServer(gone);
			pass = other.install(app, other.newPass(WalletServer.COUPON));
		} finally {
			gone.stop();
			// Both calls are in finally, so the temporary server stops and the shared server is
			// fetched again even if the install throws.
			ServerTestSupport.server();
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// What a pass update push asks for (GcmIntentService does so in WALLET builds; this build is LOYALTY).
		pass.requestUpdate(true, 5);
		// A failed update schedules a retry alarm whose intent carries retry_count; the first one
		// holds the 5 passed to requestUpdate.
		idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
		// getNextScheduledAlarm removes the alarm it returns, so the later peek waits for a newly
		// scheduled one rather than seeing this one again.
		ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
		assertEquals(5, shadowOf(retry.operation).getSavedIntent().getIntExtra("retry_count", 0));

		// Firing the alarm runs the update again; it fails again and schedules the next retry with
		// the count one lower, 5 then 4.
		retry.operation.send();
		idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
		assertEquals(4, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("retry_count", 0));
	}

	/** A loyalty pass from the server, registered for relevance while the location client runs. */
	Pass registeredLoyaltyPass() throws Exception {
		Pass pass = server.install(app, server.newPass(WalletServer.LOYALTY));
		// Idling lets the install's main-thread work finish before check-in starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Check-in starts first so the location client is running when the pass's relevance is
		// registered.
		MainApp.getInstance().startCheckIn();
		MainApp.getInstance().registerPassRelevance(pass);
		return pass;
	}

	/** The id of a geofence added for the pass, or null. */
	static String fenceOf(Pass pass) {
		String fenceId = null;
		// A fence belongs to the pass when its id contains the pass's serial number; if several
		// match, the last one iterated is returned.
		for (String id : LocationServices.GeofencingApi.geofences.keySet()) if (id.contains(pass.getSerialNumber())) fenceId = id;
		return fenceId;
	}

	@Test
	public void enteringAPassGeofenceNotifiesWithItsRelevantText() throws Exception {
		Pass pass = registeredLoyaltyPass();
		String fenceId = fenceOf(pass);
		assertNotNull(fenceId);

		enter(fenceId);

		// Pass notifications use the pass type and serial joined by a hyphen as tag; a geofence
		// entry is expected under notification id 2.
		Notification shown = shadowOf(notifications()).getNotification(pass.getPassTypeIdentifier() + "-" + pass.getSerialNumber(), 2);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WalletListActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(pass.getSerialNumber(), opens.getStringExtra("pass_serialnumber"));
		assertEquals("Your smoothie card is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aPassGeofenceRemovedAndRegisteredAgainIsAddedAgain() throws Exception {
		Pass pass = registeredLoyaltyPass();
		// Removing must drop the fence from the geofencing client, and registering again must add
		// it back; the lookup by serial would find it even under a new id.
		MainApp.getInstance().removePassGeofences(pass);
		assertNull(fenceOf(pass));

		MainApp.getInstance().registerPassRelevance(pass);
		assertNotNull(fenceOf(pass));
	}

	@Test
	public void relevantDateAlarmShowsThePassNotification() throws Exception {
		// A pass file made here, relevant in three hours.
		String relevant = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() + 3 * 3600000L));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// A zip holding only pass.json is enough for importPass here; no signature check is made,
		// unlike WalletServer.install.
		try (ZipOutputStream zip = new ZipOutputStream(file)) {
			zip.putNextEntry(new ZipEntry("pass.json"));
			zip.write(("{\"formatVersion\":1,\"passTypeIdentifier\":\"pass.example.event\",\"serialNumber\":\"E1\",\"teamIdentifier\":\"T\","
					+ "\"organizationName\":\"Concert Hall\",\"description\":\"Ticket\",\"relevantDate\":\"" + relevant + "\",\"eventTicket\":{}}").getBytes("UTF-8"));
		}
		Pass pass = Pass.importPass(app, new ByteArrayInputStream(file.toByteArray()));
		assertTrue(pass.install(app));
		MainApp.getInstance().registerPassRelevance(pass);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Registering a pass with a relevant date schedules two alarms; the earliest is fired and
		// is expected to post the pass notification.
		assertEquals(2, alarms.getScheduledAlarms().size());
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The date notification uses id 1 under the same type-serial tag and takes the pass's
		// organization name as its title.
		Notification shown = shadowOf(notifications()).getNotification("pass.example.event-E1", 1);
		assertEquals("Concert Hall", shown.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void enteringAFavouriteMerchantsGeofenceNotifies() throws Exception {
		ServerTestSupport.signUp("5552000004", "pw");
		ServerTestSupport.Outcome<Void> favourite = new ServerTestSupport.Outcome<>();
		ServerTestSupport.await(PassMarketConsumerAPI.favoriteAccount("e2b7a0c4-1d2f-4a3b-8c5d-000000000011", favourite), favourite);
		// Idling lets the favourite call's callback finish on the main looper before the
		// favourites are fetched.
		shadowOf(Looper.getMainLooper()).idle();
		MainApp.getInstance().fetchFavoriteAccounts();
		// Favourites load asynchronously; once accounts exist, a merchant fence with an id
		// starting "geoFence;" is expected to be registered.
		idleUntil(() -> MainApp.getInstance().getAccounts() != null && !MainApp.getInstance().getAccounts().isEmpty());
		String fenceId = null;
		for (String id : LocationServices.GeofencingApi.geofences.keySet()) if (id.startsWith("geoFence;")) fenceId = id;
		assertNotNull(fenceId);

		enter(fenceId);

		// The merchant entry is expected to post the only notification, so the first one is taken.
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AccountDetailsActivity.class.getName(), opens.getComponent().getClassName());
		// The content intent opens the merchant's details, carrying the favourited account as a
		// parcelable extra.
		assertEquals("e2b7a0c4-1d2f-4a3b-8c5d-000000000011", ((PMAccount) opens.getParcelableExtra("account")).getAccountId());
	}
}
