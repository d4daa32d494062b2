/*
 * Posts a pass notification, with id 1, when a broadcast names a pass that exists and has
 * notifications enabled. The pass's relevant date, formatted as a short time, serves as both the
 * header and the body.
 */
package com.selbetia.passconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.utils.NotificationHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class RelevantDateBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Built from the package name plus ".ACTION", so it has the same value as
	 * UpdatePassRetryBroadcastReceiver.updatePassRetryAction.
	 */
	public static final String relevantDateAction = RelevantDateBroadcastReceiver.class.getPackage().getName() + ".ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String passTypeIdentifier = intent.getStringExtra("pass_type_identifier");
		String serialNumber = intent.getStringExtra("pass_serialnumber");
		Pass pass = Pass.find(context, passTypeIdentifier, serialNumber);
		if (pass != null && pass.isNotifications()) {
			String timeText = SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(pass.getRelevantDate());
			NotificationHelper.showPassNotification(context, 1, pass, null, timeText, pass.getOrganizationName(), timeText);
		}
	}
}
