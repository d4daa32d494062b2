/*
 * Processes Google Cloud Messaging pushes on the IntentService worker thread. In the wallet build,
 * a push naming a known pass triggers an update of that pass with five retries. Otherwise any text
 * message is shown as a notification under its numeric message id. When the user is authenticated,
 * passes and messages are then both refreshed into the app, and the wakeful intent is completed at
 * the end whatever the content.
 */
package com.selbetia.passconnect.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.receivers.GcmBroadcastReceiver;
import com.selbetia.passconnect.utils.NotificationHelper;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.selbetia.toolkit.utils.iM3Logger;

public class GcmIntentService extends IntentService {
	public GcmIntentService() {
		super(GcmIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// Pushes without extras are skipped but still reach completeWakefulIntent.
			if (extras != null && !extras.isEmpty()) {
				String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
				// Other message types are ignored apart from completing the wakeful intent.
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					String passId = intent.getStringExtra("passId");
					String messageId = intent.getStringExtra("messageId");
					Pass newPass = null;
					if (BuildConfig.appType == AppType.WALLET && !TextUtils.isEmpty(passId)) {
						newPass = Pass.findMatching(this, passId);
						if (newPass != null) {
							// Five is the starting retry count, which
							// UpdatePassRetryBroadcastReceiver lowers by one on each retry.
							newPass.requestUpdate(true, 5);
						} else {
							iM3Logger.warn("Pass not found: " + passId);
						}
					}
					// A push that updated a pass shows no message notification, even if it also
					// carries text.
					if (newPass == null) {
						String message = intent.getStringExtra("message");
						if (!TextUtils.isEmpty(message) && messageId != null) {
							// The id is parsed as base 10, so a non-numeric messageId throws
							// NumberFormatException.
							NotificationHelper.showMessageNotification(this, Integer.valueOf(messageId, 10), message);
						}
					}

					// update passes and messages whenever a notification arrives
					if (PassMarketConsumerAPI.isAuthenticated()) {
						// The passes and messages requests start independently, and neither waits
						// for the other.
						PassMarketConsumerAPI.getPasses(MainApp.getInstance().getAgencyId(), new SilentConnectionListener<PMConsumerPass[]>() {
							@Override
							public void onCompleted(PMConsumerPass[] response) {
								handlePasses(response);
							}

							protected void handlePasses(PMConsumerPass[] passes) {
								MainApp.getInstance().setPasses(passes);
							}
						}).start();

						PassMarketConsumerAPI.getMessages(MainApp.getInstance().getAgencyId(), new SilentConnectionListener<PMConsumerMessage[]>() {
							@Override
							public void onCompleted(PMConsumerMessage[] response) {
								handleMessages(response);
							}

							protected void handleMessages(PMConsumerMessage[] messages) {
								MainApp.getInstance().setMessages(messages);
							}
						}).start();
					}
				}
			}
		}
		// Reached on every path, including a null intent or an unrecognized message type.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
