/*
 * Requests another update for the pass named in the intent extras, passing the retry count minus
 * one; nothing happens if the pass is not found.
 */
package com.selbetia.passconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selbetia.passconnect.models.Pass;

public class UpdatePassRetryBroadcastReceiver extends BroadcastReceiver {
	public static final String updatePassRetryAction = UpdatePassRetryBroadcastReceiver.class.getPackage().getName() + ".ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		String passTypeIdentifier = intent.getStringExtra("pass_type_identifier");
		String serialNumber = intent.getStringExtra("pass_serialnumber");
		// A missing extra gives 0, so the update is then requested with -1.
		int retryLimit = intent.getIntExtra("retry_count", 0);
		Pass pass = Pass.find(context, passTypeIdentifier, serialNumber);
		if (pass != null) {
			// request the update again with one retry fewer
			pass.requestUpdate(true, retryLimit - 1);
		}
	}

}
