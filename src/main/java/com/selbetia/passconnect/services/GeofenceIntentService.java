/*
 * Reacts to geofence transitions that Google Play services location delivers as intents, one
 * intent at a time on the IntentService worker thread. Each triggering fence's request id is split
 * on ';' into a prefix, an id and a "latitude,longitude" pair. Ids whose prefix is not "geoFence",
 * or any id while accounts are unloaded or the API is unauthenticated, are matched to a stored
 * Pass, which gets a notification on enter that is cancelled on exit. The remaining ids are
 * matched against loaded accounts and their relevant locations, which are notified on enter.
 * Fences that match no account are removed through MainApp after all fences are handled.
 */
package com.selbetia.passconnect.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMSearchPassTemplateRelevantLocation;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.models.PassLocation;
import com.selbetia.passconnect.ui.activity.AccountDetailsActivity;
import com.selbetia.passconnect.utils.NotificationHelper;
import com.selbetia.toolkit.utils.iM3Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeofenceIntentService extends IntentService {

	public GeofenceIntentService() {
		super(GeofenceIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);

			List<String> removeGeofenceKeys = new ArrayList<>();

			// An error event is only logged; the removal list stays empty, so no fences are
			// removed for it.
			if (geofenceEvent.hasError()) {
				String errorMsg = String.valueOf(geofenceEvent.getErrorCode());
				iM3Logger.error("Geofence event error: " + errorMsg);
			} else {
				int transition = geofenceEvent.getGeofenceTransition();

				// Groups one and two take the text up to the first and second ';', and groups
				// three and four take the numbers around the comma; for example, "a;b;40.7,-74.0"
				// gives "a", "b", "40.7" and "-74.0".
				String passFormat = "^(.*?);(.*?);([\\-\\d\\.]+),([\\-\\d\\.]+)$";
				Pattern passPattern = Pattern.compile(passFormat);

				for (Geofence fence : geofenceEvent.getTriggeringGeofences()) {
					// Every request id needs at least three ';'-separated parts, with a comma in
					// the third, because these indexes are read before either branch runs.
					String[] splitTag = fence.getRequestId().split(";");
					String prefix = splitTag[0];
					String accountId = splitTag[1];
					String[] coordString = splitTag[2].split(",");

					List<PMAccount> accounts = MainApp.getInstance().getAccounts();

					// The pass branch runs whenever any of the three tests holds, so even
					// "geoFence" ids fall back to pass matching until accounts are loaded and the
					// user is authenticated.
					if (prefix.compareTo("geoFence") != 0 || accounts == null || !PassMarketConsumerAPI.isAuthenticated()) {
						iM3Logger.info("Geofence triggered: " + fence.getRequestId());

						Matcher matcher = passPattern.matcher(fence.getRequestId());
						if (matcher.matches()) {
							Pass pass = Pass.find(this, matcher.group(1), matcher.group(2));
							if (pass != null) {
								String widStr = matcher.group(3);
								String lngStr = matcher.group(4);

								double wid = Double.parseDouble(widStr);
								double lng = Double.parseDouble(lngStr);

								for (PassLocation location : pass.getLocations()) {
									// Coordinates are compared with exact double equality, so the
									// id's text must parse to exactly the stored latitude and
									// longitude.
									if (location.getLatitude() == wid && location.getLongitude() == lng) {
										if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
											// Both the show and cancel calls use id 2 for the
											// pass, so an exit cancels the notification that the
											// matching enter showed.
											NotificationHelper.showPassNotification(this, 2, pass, null, location.getRelevantText(), pass.getOrganizationName(), location.getRelevantText());
										} else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
											NotificationHelper.cancelPassNotification(this, 2, pass);
										}
									}
								}
							}
						}
					} else {
						iM3Logger.info("Geofence triggered: " + fence.getRequestId());

						double wid = Double.parseDouble(coordString[0]);
						double lng = Double.parseDouble(coordString[1]);

						// Exit transitions also set this flag on a match, so a matched fence is
						// kept even though nothing is shown for it.
						boolean founded = false;

						for (PMAccount account : accounts) {
							// account with several relevant locations
							PMSearchPassTemplateRelevantLocation[] relevantLocations = account.getRelevantLocations();
							if (relevantLocations != null && relevantLocations.length > 0) {

								for (PMSearchPassTemplateRelevantLocation relevantLocation : relevantLocations) {
									// The id from the request is compared with the relevant
									// location's pass template id, not with the account id, and
									// both coordinates must match exactly.
									if (relevantLocation.getPassTemplateId().compareTo(accountId) == 0 &&
											relevantLocation.getLatitude() == wid &&
											relevantLocation.getLongitude() == lng) {
										founded = true;
										if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
											notifyFavoriteAccount(account, relevantLocation);
										}
									}
								}
							} else { // account with a single location
								// Accounts without relevant locations are matched on their own
								// coordinates and their account id.
								if (wid == account.getLatitude() && lng == account.getLongitude() && accountId.compareTo(account.getAccountId()) == 0) {
									founded = true;
									if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
										notifyFavoriteAccount(account, null);
									}
								}
							}
						}
						// A fence whose coordinates and id match no loaded account is queued for
						// removal, so it stops triggering.
						if (!founded) {
							removeGeofenceKeys.add(fence.getRequestId());
						}
					}
				}
			}

			// The unmatched ids are sent to MainApp together in one call after the loop.
			if (!removeGeofenceKeys.isEmpty()) {
				MainApp.getInstance().removeGeofences(removeGeofenceKeys);
			}
		}
	}

	/**
	 * Builds an intent that opens AccountDetailsActivity with the account marked as a favorite.
	 * With a relevant location, that location's hashCode is the notification id and its text is
	 * the message. Without one, the account's hashCode and its default beacon message are used,
	 * and nothing is shown when that message is null or empty.
	 */
	private void notifyFavoriteAccount(@NonNull PMAccount account, PMSearchPassTemplateRelevantLocation relevantLocation) {
		Intent verticalIntent = new Intent(MainApp.getInstance(), AccountDetailsActivity.class);
		verticalIntent.putExtra("account", account);
		verticalIntent.putExtra("is_favorite", true);

		if (relevantLocation != null) {
			NotificationHelper.showGeoFenceNotification(MainApp.getInstance(), relevantLocation.hashCode(), account.getAccountName(), relevantLocation.getRelevantText(), verticalIntent);
		} else {
			String defaultBeaconMessage = account.getDefaultBeaconMessage();
			if (defaultBeaconMessage != null && defaultBeaconMessage.length() > 0) {
				NotificationHelper.showGeoFenceNotification(MainApp.getInstance(), account.hashCode(), account.getAccountName(), defaultBeaconMessage, verticalIntent);
			}
		}
	}
}
