/*
 * Handles the mark-read and delete actions from a message notification. It cancels the
 * notification by message id, calls the consumer API for the action, then reloads the message list
 * into the app. goAsync keeps the broadcast alive across these network calls. pendingResult is
 * finished directly for unknown actions, or by the refresh listener when the refresh completes, is
 * canceled or fails.
 */
package com.selbetia.passconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.utils.IgnoreResultConnectionListener;
import com.selbetia.passconnect.utils.NotificationHelper;

public class NotificationActionBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			final int messageId = intent.getIntExtra("message_id", -1);
			// A missing extra yields -1, and in that case nothing is done and goAsync is never
			// called.
			if (messageId != -1) {
				// start by dismissing the notification
				NotificationHelper.cancelMessageNotification(context, messageId);

				// now do the processing to mark it read or delete it
				final PendingResult pendingResult = goAsync();
				if ("com.smoothiefactory.passconnect.MESSAGE_MARK_READ".equals(intent.getAction())) {
					PassMarketConsumerAPI.readMessage(messageId, new IgnoreResultConnectionListener<Void>() {
						@Override
						protected void onFinished() {
							refreshMessages(pendingResult);
						}
					}).start();
				} else if ("com.smoothiefactory.passconnect.MESSAGE_DELETE".equals(intent.getAction())) {
					PassMarketConsumerAPI.deleteMessage(messageId, new IgnoreResultConnectionListener<Void>() {
						@Override
						protected void onFinished() {
							refreshMessages(pendingResult);
						}
					}).start();
				} else {
					// Other actions still release the async broadcast at once, since goAsync was
					// already called.
					pendingResult.finish();
				}
			}
		}
	}

	/**
	 * Runs only after the read or delete request finishes, so the reloaded list reflects the
	 * change; onStarted leaves pendingResult open because one of the other three callbacks
	 * finishes it.
	 */
	final void refreshMessages(final PendingResult pendingResult) {
		PassMarketConsumerAPI.getMessages(MainApp.getInstance().getAgencyId(), new PMConnectionListener<PMConsumerMessage[]>() {
			@Override
			public void onCompleted(PMConsumerMessage[] response) {
				deliverMessages(response);
			}

			@Override
			public void onStarted(PMConnection<PMConsumerMessage[]> request) {
			}

			@Override
			public void onCanceled() {
				pendingResult.finish();
			}

			@Override
			public void onFailed(PMError error) {
				pendingResult.finish();
			}

			protected void deliverMessages(PMConsumerMessage[] messages) {
				// Messages are stored before finish so the work completes while the broadcast is
				// still held.
				MainApp.getInstance().setMessages(messages);
				pendingResult.finish();
			}
		}).start();
	}
}
