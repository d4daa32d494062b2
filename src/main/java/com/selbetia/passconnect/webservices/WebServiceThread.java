/*
 * Runs one web-service task on its own background thread and reports the outcome to the rest of
 * the app as a local broadcast. The constructor stores the task type and request, then starts a
 * thread whose run method calls one task method. That method calls the matching static WebServices
 * call and maps the HTTP status to an event result on the "service_event" intent. A static list of
 * in-flight serial numbers, shared by all instances, keeps two threads from fetching the latest
 * version of the same pass at once. A failed latest-pass fetch can schedule a delayed retry
 * through AlarmManager.
 */
package com.selbetia.passconnect.webservices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.constants.Event;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.receivers.UpdatePassRetryBroadcastReceiver;
import com.selbetia.passconnect.utils.NotificationHelper;
import com.selbetia.toolkit.utils.iM3Logger;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpStatus;

public class WebServiceThread {
	public static enum TaskType {
		RegisterPass, GetPasses, GetLatestPass, UnregisterPass, LogError
	}

	/**
	 * Shared by every instance and thread. A serial is added before a latest-pass fetch and
	 * removed after its broadcast, so a second fetch of the same serial in that window is skipped.
	 */
	private static final CopyOnWriteArrayList<String> pendingSerialNumbers = new CopyOnWriteArrayList<String>();
	private final LocalBroadcastManager broadcastManager;
	/**
	 * One intent per instance, filled with extras by the task method and broadcast at most once.
	 */
	private final Intent eventIntent;

	private final TaskType taskType;
	private final WebServiceRequest request;

	public WebServiceThread(TaskType tt, WebServiceRequest req) {
		taskType = tt;
		request = req;

		broadcastManager = LocalBroadcastManager.getInstance(MainApp.getInstance());
		eventIntent = new Intent("service_event");

		// The thread starts only after all final fields are assigned, because run reads taskType,
		// request, broadcastManager and eventIntent.
		BackgroundThread thread = new BackgroundThread();
		thread.setName("WalletSync WebServices");
		thread.start();
	}

	private void registerPass() {
		WebServiceResponse response = WebServices.registerPass(request);

		// The result extra is set only for 200 (AlreadyRegistered), 201 (Success) and 401
		// (Unauthorized). For example, a 500 or a null response still broadcasts, but with the
		// event type and pass ids only.
		eventIntent.putExtra("service_event_type", Event.ServiceEventType.RegisterPass);
		if (response != null) {
			int statusCode = response.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				iM3Logger.debug("registerPass: already registered");
				eventIntent.putExtra("service_event_result", Event.RegisterPassStatus.AlreadyRegistered);
			} else if (statusCode == HttpStatus.SC_CREATED) {
				iM3Logger.debug("registerPass: success");
				eventIntent.putExtra("service_event_result", Event.RegisterPassStatus.Success);
			} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				iM3Logger.debug("registerPass: not authorized");
				eventIntent.putExtra("service_event_result", Event.RegisterPassStatus.Unauthorized);
			} else {
				iM3Logger.debug("registerPass: unhandled status (" + statusCode + ")");
			}
		} else {
			iM3Logger.debug("registerPass: webservice connection error");
		}

		// also send back the specific pass info for which we were performing the op
		// so that a receiver can react accordingly (update ui, local data, etc.)
		eventIntent.putExtra("pass_serialnumber", request.getSerialNumber());
		eventIntent.putExtra("pass_type_identifier", request.getPassTypeIdentifier());
		broadcastManager.sendBroadcast(eventIntent);
	}

	/**
	 * Unlike the other pass tasks, this one attaches no pass ids, only the update tag and serial
	 * list on success.
	 */
	private void fetchPasses() {
		WebServiceResponse response = WebServices.fetchPasses(request);

		eventIntent.putExtra("service_event_type", Event.ServiceEventType.GetPasses);
		if (response != null) {
			int statusCode = response.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				iM3Logger.debug("getPasses: success");
				iM3Logger.debug("getPasses: lastUpdated: " + response.getLastUpdated());
				for (String serial : response.getSerialNumbers()) {
					iM3Logger.debug("getPasses: " + serial);
				}
				eventIntent.putExtra("service_event_result", Event.GetPassesStatus.Success);
				eventIntent.putExtra("pass_list_last_updated", response.getLastUpdated());
				eventIntent.putStringArrayListExtra("pass_serialnumber_list", response.getSerialNumbers());
			} else if (statusCode == HttpStatus.SC_NO_CONTENT) {
				iM3Logger.debug("getPasses: no matches");
				eventIntent.putExtra("service_event_result", Event.GetPassesStatus.NoMatches);
			} else {
				iM3Logger.debug("getPasses: unhandled status (" + statusCode + ")");
			}
		} else {
			iM3Logger.debug("getPasses: webservice connection error");
		}

		broadcastManager.sendBroadcast(eventIntent);
	}

	private void fetchLatestPass() {
		boolean retry = false;

		// A skipped fetch sends no broadcast and schedules no retry.
		if (pendingSerialNumbers.contains(request.getSerialNumber())) {
			iM3Logger.info("Pass already being updated by another thread.");
			// don't retry here.
		} else {
			pendingSerialNumbers.add(request.getSerialNumber());

			WebServiceResponse response = WebServices.fetchLatestPass(request);

			// The event type is set only on this path, since the skipped path broadcasts nothing.
			eventIntent.putExtra("service_event_type", Event.ServiceEventType.GetLatestPass);
			if (response != null) {
				int statusCode = response.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					iM3Logger.debug("getLatestPass: success");
					eventIntent.putExtra("service_event_result", Event.GetLatestPassStatus.Success);

					MainApp ctx = MainApp.getInstance();
					// The response carries the same serial as the request, so this finds the
					// stored pass for the serial just fetched.
					Pass pass = Pass.findMatching(ctx, response.getSerialNumber());
					if (pass != null) {
						List<String> lastUpdatesActual = pass.getLastUpdateMessages();
						List<String> lastUpdatesNew = pass.getFieldValues();

						for (String lastUpdateNew : lastUpdatesNew) {
							if (lastUpdateNew != null && lastUpdateNew.length() > 0) {
								boolean found = false;
								for (String lastUpdateActual : lastUpdatesActual) {
									// Uses exact string equality; the loop keeps scanning after a
									// match, but one match is enough. A value that appears twice
									// in the new list and not in the stored list notifies twice.
									if (lastUpdateActual.equals(lastUpdateNew)) {
										found = true;
									}
								}

								if ((pass.isNotifications() || !request.isNotificationsEnabled()) && !found) {
									// send a notification
									NotificationHelper.showPassNotification(ctx, 0, pass, null, lastUpdateNew, pass.getOrganizationName(), lastUpdateNew);
								}
							}
						}

						// Storing the new list means the next fetch does not repeat notifications
						// for the same values.
						pass.setLastUpdateMessages(lastUpdatesNew);
					}
				} else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
					iM3Logger.debug("getLatestPass: remote not modified");
					MainApp ctx = MainApp.getInstance();
					Pass pass = Pass.findMatching(ctx, response.getSerialNumber());
					// The NotModified result is set only when a matching local pass exists and has
					// been touched. Otherwise the broadcast carries no result.
					if (pass != null) {
						pass.touch(ctx);

						eventIntent.putExtra("service_event_result", Event.GetLatestPassStatus.NotModified);
					}
				} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					iM3Logger.debug("getLatestPass: not authorized");
					eventIntent.putExtra("service_event_result", Event.GetLatestPassStatus.Unauthorized);
					// A 401, any other unhandled status, or a null response marks the fetch for
					// retry; 200 and 304 never do.
					retry = true;
				} else {
					iM3Logger.debug("getLatestPass: unhandled status (" + statusCode + ")");
					retry = true;
				}
			} else {
				iM3Logger.debug("getLatestPass: webservice connection error");
				retry = true;
			}

			// A retry also needs a retry count above zero. The count is passed on unchanged in the
			// retry intent.
			if (retry && request.getRetryCount() > 0) {
				Context ctx = MainApp.getInstance();
				long lastupdate = (new Date()).getTime();
				AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(ctx, UpdatePassRetryBroadcastReceiver.class);

				// Appending the current time in milliseconds makes each retry intent's action
				// unique. Because PendingIntent matching compares the action, FLAG_CANCEL_CURRENT
				// with request code 1 does not cancel a retry already scheduled for another pass.
				intent.setAction(UpdatePassRetryBroadcastReceiver.updatePassRetryAction + lastupdate);
				intent.putExtra("pass_type_identifier", request.getPassTypeIdentifier());
				intent.putExtra("pass_serialnumber", request.getSerialNumber());
				intent.putExtra("retry_count", request.getRetryCount());

				// schedule the retry after some time has passed (3-7 minutes from now)
				int minutes = (int) ((Math.random() * 60.0) * 4.0) + (3 * 60);
				// Seconds times 1000 gives milliseconds; at most 419000, well within int range
				// before widening.
				long tryWhen = new Date().getTime() + minutes * 1000;

				iM3Logger.debug("Pass update failed; retrying " + request.getRetryCount() + " times. Next retry at " + (new Date(tryWhen)));
				// RTC fires at the given wall-clock time but does not wake a sleeping device, so
				// the retry may run later than tryWhen.
				alarmMgr.set(AlarmManager.RTC, tryWhen, PendingIntent.getBroadcast(ctx, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			}

			// also send back the specific pass info for which we were performing the op
			// so that a receiver can react accordingly (update ui, local data, etc.)
			eventIntent.putExtra("pass_serialnumber", request.getSerialNumber());
			eventIntent.putExtra("pass_type_identifier", request.getPassTypeIdentifier());
			broadcastManager.sendBroadcast(eventIntent);

			// Removed only after the broadcast, so another thread can fetch this serial again from
			// here on.
			pendingSerialNumbers.remove(request.getSerialNumber());
		}
	}

	private void unregisterPass() {
		WebServiceResponse response = WebServices.unregisterPass(request);

		// As with registration, the result extra is set only for handled statuses: 200 (Success)
		// and 401 (Unauthorized).
		eventIntent.putExtra("service_event_type", Event.ServiceEventType.UnregisterPass);
		if (response != null) {
			int statusCode = response.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				iM3Logger.debug("unregisterPass: success");
				eventIntent.putExtra("service_event_result", Event.UnregisterPassStatus.Success);
			} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				iM3Logger.debug("unregisterPass: not authorized");
				eventIntent.putExtra("service_event_result", Event.UnregisterPassStatus.Unauthorized);
			} else {
				iM3Logger.debug("unregisterPass: unhandled status (" + statusCode + ")");
			}
		} else {
			iM3Logger.debug("unregisterPass: webservice connection error");
		}

		// also send back the specific pass info for which we were performing the op
		// so that a receiver can react accordingly (update ui, local data, etc.)
		eventIntent.putExtra("pass_serialnumber", request.getSerialNumber());
		eventIntent.putExtra("pass_type_identifier", request.getPassTypeIdentifier());
		broadcastManager.sendBroadcast(eventIntent);
	}

	/**
	 * The outcome is only logged; no broadcast is sent for log uploads.
	 */
	private void sendLogs() {
		WebServiceResponse response = WebServices.sendLogs(request);

		if (response != null) {
			int statusCode = response.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				iM3Logger.debug("logErrors: success");
			} else {
				iM3Logger.debug("logErrors: unhandled status (" + statusCode + ")");
			}
		} else {
			iM3Logger.debug("logErrors: webservice connection error");
		}
	}

	/**
	 * Runs once and ends; each WebServiceThread instance creates exactly one of these in its
	 * constructor, and any task type not matched here does nothing.
	 */
	private class BackgroundThread extends Thread {
		@Override
		public void run() {
			iM3Logger.debug("WebService thread starting...");

			if (taskType == TaskType.RegisterPass) {
				registerPass();
			} else if (taskType == TaskType.GetPasses) {
				fetchPasses();
			} else if (taskType == TaskType.GetLatestPass) {
				fetchLatestPass();
			} else if (taskType == TaskType.UnregisterPass) {
				unregisterPass();
			} else if (taskType == TaskType.LogError) {
				sendLogs();
			}

			iM3Logger.debug("WebService thread shutting down");
		}
	}
}
