/*
 * Routes to a target intent passed in as "activity_intent", first making sure the user is signed
 * in and has an email address. When signed out, it sends its own intent to LoginActivity so it can
 * run again after login. When signed in, it uses the "consumer" extra or loads the consumer. An
 * empty email leads to EnterEmailActivity, carrying the consumer and the target intent; otherwise
 * the target starts directly.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.selbetia.passconnect.utils.ProgressDialogConnectionListener;

import org.apache.commons.lang3.StringUtils;

public class CheckInfoCollectionActivity extends Activity {
	@Override
	protected void onStart() {
		super.onStart();

		if (PassMarketConsumerAPI.isAuthenticated()) {
			PMConsumer consumer = getIntent().getParcelableExtra("consumer");
			if (consumer == null) {
				loadConsumer();
			} else {
				openNextScreen(consumer);
			}
		} else {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			// The whole incoming intent is passed on, so login can relaunch this activity, which
			// then runs its checks again.
			loginIntent.putExtra("activity_intent", getIntent());
			startActivity(loginIntent);
			finish();
		}
	}

	private void loadConsumer() {
		PassMarketConsumerAPI.getConsumer(new ProgressDialogConnectionListener<PMConsumer>(this) {
			@Override
			public void onCompleted(PMConsumer consumer) {
				onConsumerLoaded(consumer);
			}

			public void onConsumerLoaded(PMConsumer consumer) {
				dismissProgressDialog();
				openNextScreen(consumer);
			}
		}).start();
	}

	/**
	 * StringUtils.isEmpty treats a null address the same as an empty one.
	 */
	final void openNextScreen(PMConsumer consumer) {
		Intent originalActivityIntent = getIntent().getParcelableExtra("activity_intent");

		if (StringUtils.isEmpty(consumer.getEmailAddress())) {
			Intent emailIntent = new Intent(this, EnterEmailActivity.class);
			emailIntent.putExtra("consumer", consumer);
			emailIntent.putExtra("activity_intent", originalActivityIntent);
			emailIntent.putExtra("activity_context", EnterEmailActivity.ActivityContext.LINK);
			startActivity(emailIntent);
		} else {
			startActivity(originalActivityIntent);
		}
		// Finishes in both branches, so this routing screen never stays in the back stack.
		finish();
	}
}
