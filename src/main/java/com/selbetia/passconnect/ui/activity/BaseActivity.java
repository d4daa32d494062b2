/*
 * Shared base for the app's screens. On creation it locks portrait orientation, darkens the status
 * bar from the brand color, and finds or adds one worker fragment under a fixed tag. On each start
 * it either clears the app-wide favorites, passes and messages on MainApp when the API reports no
 * authentication, or, when signed in, starts one request for each of the three that is still null.
 * Each request stores its result on MainApp and redraws the side navigation when the activity is a
 * SideNavActivity. Subclasses also get toast helpers, a login redirect and screen brightness
 * control.
 */
package com.selbetia.passconnect.ui.activity;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PMConnection;
import com.selbetia.passconnect.api.PMConnectionListener;
import com.selbetia.passconnect.api.PMError;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.ui.WorkerFragment;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.smoothiefactory.passconnect.R;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Resolved once when the class loads and shared by every subclass, so all screens read and
	 * write the same favorites, passes and messages.
	 */
	protected static final MainApp mainApp = MainApp.getInstance();

	protected WorkerFragment workerFragment;

	/* ---------------------------------------------------------------------------------------------- *
	 *                                      InitializeMethods                                         *
	 * ---------------------------------------------------------------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before any content is set, so every subclass stays in portrait without declaring
		// it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//Set the status bar color to a darker variant of the brand color
		applyStatusBarColor();

		// find the retained fragment on activity restarts
		FragmentManager fm = getFragmentManager();
		// The FragmentManager brings back fragments it restored after the activity is recreated,
		// so looking up by tag keeps one worker per activity. The tag must match the one used in
		// the add below.
		workerFragment = (WorkerFragment) fm.findFragmentByTag("worker_fragment");

		// create the fragment and data the first time
		if (workerFragment == null) {
			// add the fragment
			workerFragment = WorkerFragment.newInstance();
			// Added without a container, so the fragment has no view. commit() only schedules the
			// transaction, so the fragment is not attached until it runs.
			fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
		}
	}

	@TargetApi(21)
	private void applyStatusBarColor() {
		// setStatusBarColor exists only from API 21, hence both the runtime check and the
		// TargetApi annotation.
		if (iM3VersionHelper.isSdkAtLeast(21)) {
			final float[] hsv = new float[3];
			Color.colorToHSV(getResources().getColor(R.color.brand), hsv);
			// Scales only the brightness (value) component and keeps hue and saturation; a brand
			// value of 1.0 becomes 0.65.
			hsv[2] *= 0.65f;
			int darkerColor = Color.HSVToColor(hsv);

			// The window must draw the system bar backgrounds itself, or the status bar color set
			// next is not shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(darkerColor);
		}
	}

	/* ---------------------------------------------------------------------------------------------- *
	 *                                       ActionBarMethods                                       *
	 * ---------------------------------------------------------------------------------------------- */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up/home button simply finishes this activity instead of navigating to a declared
		// parent; every other item goes to the superclass.
		boolean returnVal = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
				break;
		}

		return returnVal;
	}

	/* ---------------------------------------------------------------------------------------------- /
	|                                       OverrideActivityLifecycleMethods                             |
	/ ---------------------------------------------------------------------------------------------- */

	@Override
	protected void onStart() {
		super.onStart();

		// Signed out: the cached data is cleared, so a later sign-in loads it again, since null is
		// what triggers each load below.
		if (!PassMarketConsumerAPI.isAuthenticated()) {
			mainApp.setFavorites((String[]) null);
			mainApp.setPasses((PMConsumerPass[]) null);
			mainApp.setMessages((PMConsumerMessage[]) null);
		} else {
			// Null means not yet loaded, while an empty array counts as loaded and is not fetched
			// again. The three requests are independent and are started one after another without
			// waiting.
			if (mainApp.getFavorites() == null) {
				PassMarketConsumerAPI.getFavoriteAccountIds(mainApp.getAgencyId(), new ConnectionListener<String[]>() {
					@Override
					public void onCompleted(String[] favoriteIds) {
						setFavoriteAccountIds(favoriteIds);
					}

					@Override
					protected void onAuthFailure() {
						// On a 401 or 403 the cache is cleared and the drawer redrawn. Other
						// failures are ignored, leaving the value null so the next onStart tries
						// again.
						mainApp.setFavorites((String[]) null);
						this.refreshSideNav();
					}

					public void setFavoriteAccountIds(String[] favoriteAccountIds) {
						mainApp.setFavorites(favoriteAccountIds);
						this.refreshSideNav();
					}
				}).start();
			}

			if (mainApp.getPasses() == null) {
				PassMarketConsumerAPI.getPasses(mainApp.getAgencyId(), new ConnectionListener<PMConsumerPass[]>() {
					@Override
					public void onCompleted(PMConsumerPass[] passes) {
						setPasses(passes);
					}

					@Override
					protected void onAuthFailure() {
						mainApp.setPasses((PMConsumerPass[]) null);
						this.refreshSideNav();
					}

					public void setPasses(PMConsumerPass[] passes) {
						mainApp.setPasses(passes);
						this.refreshSideNav();
					}
				}).start();
			}

			if (mainApp.getMessages() == null) {
				PassMarketConsumerAPI.getMessages(mainApp.getAgencyId(), new ConnectionListener<PMConsumerMessage[]>() {
					@Override
					public void onCompleted(PMConsumerMessage[] messages) {
						setMessages(messages);
					}

					@Override
					protected void onAuthFailure() {
						mainApp.setMessages((PMConsumerMessage[]) null);
						this.refreshSideNav();
					}

					public void setMessages(PMConsumerMessage[] messages) {
						mainApp.setMessages(messages);
						this.refreshSideNav();
					}
				}).start();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, unlike the loads in onStart, which only fill data that is missing.
		mainApp.fetchFavoriteAccounts();
	}

	/* ---------------------------------------------------------------------------------------------- /
	|                                           ConvenienceMethods                                       |
	/ ---------------------------------------------------------------------------------------------- */

	/* ---------------------------------------     ShowToast      -----------------------------------------*/

	protected void showToastRes(@StringRes int str_res) {
		// Toasts use the application context instead of this activity, so they are not bound to
		// its window and can still show after it finishes.
		showToastResWithDuration(str_res, Toast.LENGTH_SHORT);
	}

	protected void showToastResWithDuration(@StringRes int str_res, int duration) {
		Toast.makeText(MainApp.getInstance(), str_res, duration).show();
	}

	protected void showToast(String str) {
		showToastWithDuration(str, Toast.LENGTH_SHORT);
	}

	protected void showToastWithDuration(String str, int duration) {
		Toast.makeText(MainApp.getInstance(), str, duration).show();
	}

	/* ---------------------------------------     Login      -----------------------------------------*/

	//Send the user to the login screen, passing along the activity to open afterwards
	protected void redirectToLogin(Class<?> destinationActivity) {
		// Equivalent to the extras variant with no extras.
		redirectToLoginWithExtras(destinationActivity, null);
	}

	protected void redirectToLoginWithExtras(Class<?> destinationActivity, @Nullable Bundle extras) {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		// The destination travels as a ComponentName under "activity_component_name". Extras
		// merged below go into the same intent, so an extra with that key would replace it.
		loginIntent.putExtra("activity_component_name", new ComponentName(this, destinationActivity));

		if (extras != null) {
			loginIntent.putExtras(extras);
		}

		startActivity(loginIntent);
		// Finishing removes this screen from the back stack, so leaving login does not return to
		// it.
		finish();
	}

	/* ---------------------------------------     Misc      -----------------------------------------*/

	protected void setScreenBrightness(float brightness) {
		// Window brightness runs from 0 to 1, and a negative value means no override. The modified
		// attributes have to be set back on the window to take effect.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * {@link PMConnectionListener} implementation that can refresh the side navigation if the parent
	 * activity is a {@link SideNavActivity}, and calls {@link #onAuthFailure()} when a request is
	 * rejected as unauthorized or forbidden.
	 */
	private abstract class ConnectionListener<Model> implements PMConnectionListener<Model> {
		/**
		 * Only activities that are SideNavActivity have a drawer to refresh; for others this does
		 * nothing.
		 */
		protected void refreshSideNav() {
			if (BaseActivity.this instanceof SideNavActivity) {
				((SideNavActivity) BaseActivity.this).refreshDrawer();
			}
		}

		@Override
		public void onStarted(PMConnection<Model> connection) {
		}

		@Override
		public void onCanceled() {
		}

		@Override
		public void onFailed(PMError error) {
			// Maps the raw HTTP status onto the enum; only unauthorized and forbidden reach
			// onAuthFailure, and any other error is dropped silently.
			final HttpStatusCode statusCode = HttpStatusCode.getByStatusCode(error.getHttpResponse().getStatusCode());
			if (statusCode == HttpStatusCode.UNAUTHORIZED || statusCode == HttpStatusCode.FORBIDDEN) {
				onAuthFailure();
			}
		}

		/**
		 * Hook for each request to reset its own cached value after an authorization failure.
		 */
		protected abstract void onAuthFailure();
	}
}
