/*
 * Holds app-wide state and startup work: onCreate sets up crash reporting, Facebook, analytics,
 * the PassMarket API, the device id, push registration, image loading and the Google location
 * client. Passes, favorites, messages and accounts live in memory. Their setters push each change
 * to registered listeners, and each add*Listener call answers at once with the current value or an
 * unavailable callback. Pass and account geofences wait in pendingGeofences until updateGeofences
 * sends them to Play services, which needs a connected client and skips ids already saved under
 * the "geoFence" key through PrefHelper. Push registration runs on AsyncTask with a retry delay
 * that doubles on each failure.
 */
package com.selbetia.passconnect;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.models.PMAccount;
import com.selbetia.passconnect.api.models.PMConsumerMessage;
import com.selbetia.passconnect.api.models.PMConsumerPass;
import com.selbetia.passconnect.api.models.PMSearchPassTemplate;
import com.selbetia.passconnect.api.models.PMSearchPassTemplateRelevantLocation;
import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.models.Pass;
import com.selbetia.passconnect.models.PassBeacon;
import com.selbetia.passconnect.models.PassLocation;
import com.selbetia.passconnect.receivers.RelevantDateBroadcastReceiver;
import com.selbetia.passconnect.services.BeaconService;
import com.selbetia.passconnect.services.GeofenceIntentService;
import com.selbetia.passconnect.utils.NotificationHelper;
import com.selbetia.passconnect.utils.PrefHelper;
import com.selbetia.passconnect.utils.SilentConnectionListener;
import com.selbetia.passconnect.webservices.WebServiceRequest;
import com.selbetia.passconnect.webservices.WebServiceResponse;
import com.selbetia.passconnect.webservices.WebServices;
import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3VersionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.smoothiefactory.passconnect.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainApp extends Application {

    /**
     * Set in onCreate before anything else runs, so getInstance returns null only before the
     * Application object is created.
     */
    private static MainApp instance;

    /**
     * Built and connected once in initGoogleApiClient. Geofence and listener code checks
     * isConnected before use, because connection is asynchronous and retried on failure.
     */
    GoogleApiClient googleApiClient;
    /**
     * Delay before the next push registration attempt. Each retry doubles it before calling
     * registerGcm, so waits run 5 s, 10 s, 20 s and so on.
     */
    long retryDelayMs = 5000;
    /**
     * Volatile because the GMS connect callback reads it while startCheckIn sets it. Once true,
     * new geofences and a reconnect both trigger updateGeofences.
     */
    volatile boolean checkInStarted = false;
    /**
     * Callers that asked for the location client before it connected. onConnected hands each one
     * the client and then empties the list.
     */
    List<OnLocationClientAvailableListener> pendingLocationListeners = new ArrayList<>();

    private PMConsumerPass[] passes;
    private String[] favorites;
    private PMConsumerMessage[] messages;

    private List<OnConsumerPassesLoadedListener> passesListeners = new ArrayList<>();
    private List<OnFavoritesLoadedListener> favoritesListeners = new ArrayList<>();
    private List<OnMessagesLoadedListener> messagesListeners = new ArrayList<>();
    /**
     * Geofences built but not yet sent to Play services. updateGeofences drains it only when the
     * client is connected; otherwise entries stay here until a later call.
     */
    private List<Geofence> pendingGeofences = new ArrayList<>();
    /**
     * Known favorite accounts. addAccountsGeofences compares against this list to avoid adding
     * fences twice, and removeAccountGeofences rebuilds it without the removed account.
     */
    private List<PMAccount> accounts = new ArrayList<>();

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code called later in onCreate, or any component started
        // afterwards, can reach the app through getInstance.
        instance = this;

        iM3Logger.setEnabled(false);

        initCrashReporting();

        FacebookSdk.sdkInitialize(getApplicationContext());

        GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);

        // The server choice also drives getAgencyId: any server other than PRODUCTION uses the
        // stage agency id string.
        PassMarketConsumerAPI.Server server;
        if (isReleaseBuild()) {
            server = PassMarketConsumerAPI.Server.PRODUCTION;
        } else {
            server = PassMarketConsumerAPI.Server.STAGE;
            // Dry run keeps non-release builds from sending analytics hits.
            GoogleAnalytics.getInstance(this).setDryRun(true);
        }
        PassMarketConsumerAPI.init(this, server,
                getString(R.string.passmarket_api_key),
                getString(R.string.passmarket_api_secret_key));

        // The device id comes from PassMarketConsumerAPI, so this must run after init. It is
        // stored only when no non-empty value exists, so later launches keep the first one.
        SharedPreferences prefs = getPreferences();
        if (TextUtils.isEmpty(prefs.getString("device_id", null))) {
            prefs.edit().putString("device_id", PassMarketConsumerAPI.getDeviceId().toString()).apply();
        }

        // Registration is skipped when no sender id is configured, or when a stored id exists for
        // the current app version code.
        if (!TextUtils.isEmpty(getString(R.string.gcm_sender_id)) && getGcmRegistrationId() == null) {
            registerGcm();
        }

        initImageLoader();
        // Connection starts here; geofence registration waits for onConnected.
        initGoogleApiClient();
    }

    public boolean isDebugBuild() {
        // Compares two fixed string literals, so the result is the same on every run;
        // initCrashReporting is its reader here.
        return "debug".equals("release");
    }

    public boolean isReleaseBuild() {
        // Like isDebugBuild, this compares fixed literals. It decides the API server, analytics
        // dry run and the crash reporting version suffix.
        return "release".equals("release");
    }

    public String getAgencyId() {
        return PassMarketConsumerAPI.getServer() != PassMarketConsumerAPI.Server.PRODUCTION ? getString(R.string.agency_id_stage) : getString(R.string.agency_id_production);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void initCrashReporting() {
        if (!isDebugBuild()) {
            CrittercismConfig config = new CrittercismConfig();
            if (!isReleaseBuild()) {
                // Non-release builds report under the app version name with "-dev" appended,
                // keeping their crashes apart from release ones.
                config.setCustomVersionName(iM3VersionHelper.getVersionName(this) + "-dev");
            }
            Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_app_id), config);
        }
    }

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        iM3Logger.info("GMS connected");
                        // Runs on every successful connection, including reconnects after a
                        // failure.
                        NotificationHelper.cancelLocalNotification(MainApp.this);
                        // Geofences queued before the client connected are sent only if check-in
                        // has already started; otherwise they wait for startCheckIn.
                        if (checkInStarted) {
                            updateGeofences();
                        }
                        for (OnLocationClientAvailableListener listener : pendingLocationListeners) {
                            listener.onLocationClientAvailable(googleApiClient);
                        }
                        pendingLocationListeners.clear();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        iM3Logger.info("GMS connection suspended");
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        iM3Logger.info("GMS connection failed; retrying in a few seconds.");
                        // Wait a few seconds, then try to connect again
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                googleApiClient.connect();
                            }
                        }, 3000);
                    }
                })
                .build();

        googleApiClient.connect();
    }

    private void initImageLoader() {
        // Images are cached both in memory and on disk and fade in over 300 ms when shown.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))
                .build();
        ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheSizePercentage(50)
                .build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * Returns the stored push token only if it was saved under the current app version code. A
     * missing version reads as -1, and an upgraded app has a new code, so both return null and
     * force a fresh registration.
     */
    public String getGcmRegistrationId() {
        final SharedPreferences prefs = getPreferences();
        iM3Logger.info("Current GCM registration ID: " + prefs.getString("gcm_reg_id", null));

        int registeredVersion = prefs.getInt("gcm_registration_id_app_version", -1);
        int currentVersion = iM3VersionHelper.getVersionCode(this);
        if (registeredVersion != currentVersion) {
            return null;
        } else {
            return prefs.getString("gcm_reg_id", null);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-recoverable error also posts a
     * local notification whose tap opens the resolution intent; any other error just returns
     * false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                NotificationHelper.showLocalNotification(this, getString(R.string.app_name_full),
                        GooglePlayServicesUtil.getErrorString(resultCode),
                        GooglePlayServicesUtil.getErrorPendingIntent(resultCode, this, 1));
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Skipped without a sender id. If Play services are unavailable it goes straight to the
     * delayed retry. Otherwise it registers on a background thread and retries when the task
     * reports false.
     */
    public void registerGcm() {
        if (TextUtils.isEmpty(getString(R.string.gcm_sender_id))) return;
        if (!checkPlayServices()) {
            retryGcmRegistration();
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean result = false;
                    // A token still valid for this version code is reused, so only the server
                    // upload is repeated on retry.
                    String registrationId = getGcmRegistrationId();
                    if (registrationId == null) {
                        try {
                            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainApp.this);
                            registrationId = gcm.register(getString(R.string.gcm_sender_id));
                        } catch (IOException ignored) {
                            ignored.printStackTrace();
                        }
                    }

                    iM3Logger.info("New GCM registration ID: " + registrationId);

                    if (registrationId == null) {
                        return false;
                    }
                    // The version code is saved with the token so getGcmRegistrationId can drop
                    // the token after an app update.
                    getPreferences().edit().putString("gcm_reg_id", registrationId).putInt("gcm_registration_id_app_version", iM3VersionHelper.getVersionCode(MainApp.this)).apply();

                    if (PassMarketConsumerAPI.isAuthenticated()) {
                        WebServiceRequest request = new WebServiceRequest();
                        request.setBaseUrl(WebServices.baseUrl);
                        request.setAuthToken(PassMarketConsumerAPI.getAuthorizationToken());
                        request.setDeviceId(PassMarketConsumerAPI.getDeviceId().toString());
                        request.setPassTypeIdentifier(getPackageName());
                        request.setUpdateTag(getAgencyId());
                        request.setPushToken(registrationId);
                        request.setRetryCount(2);
                        // The token is sent along with auth, device id, package name and agency
                        // id. Only a 200 or 201 status counts as success; a null response or any
                        // other status triggers a retry.
                        WebServiceResponse response = WebServices.unregisterAllPasses(request);
                        if (response == null || (response.getStatusCode() != 200 && response.getStatusCode() != 201)) {
                            iM3Logger.warn("Failed to register device for push");
                        } else {
                            result = true;
                        }
                    } else {
                        result = true; // no need to force a retry if not authenticated
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        iM3Logger.info("GCM registered");
                    } else {
                        retryGcmRegistration();
                    }
                }
            }.execute();
        }
    }

    /**
     * Uses a Handler on the calling thread's looper. Callers here run on the main thread:
     * onPostExecute, or registerGcm from onCreate. The delay doubles before each new attempt, so
     * retries keep growing apart.
     */
    final void retryGcmRegistration() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retryDelayMs *= 2;
                registerGcm();
            }
        }, retryDelayMs);
    }

    public void unregisterGcm() {
        if (TextUtils.isEmpty(getString(R.string.gcm_sender_id))) return;
        // Read here, on the calling thread, so the background task keeps a token that logOut
        // clears right after.
        final String authToken = PassMarketConsumerAPI.getAuthorizationToken();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                WebServiceRequest request = new WebServiceRequest();
                request.setBaseUrl(WebServices.baseUrl);
                request.setAuthToken(authToken);
                request.setDeviceId(PassMarketConsumerAPI.getDeviceId().toString());
                request.setPassTypeIdentifier(getPackageName());
                request.setUpdateTag(getAgencyId());
                // Sends no push token, unlike the registration request. A status other than 200 is
                // only logged.
                WebServiceResponse response = WebServices.unregisterAllPassesWithoutPayload(request);
                if (response == null || response.getStatusCode() != 200) {
                    iM3Logger.warn("Failed to unregister device for push");
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean) {
                    iM3Logger.info("GCM unregistered");
                }
            }
        }.execute();
    }

    /**
     * The flag is set before the flush so later geofence additions and reconnects also register
     * fences. updateGeofences does nothing if the client is not yet connected.
     */
    public void startCheckIn() {
        checkInStarted = true;
        updateGeofences();

        SharedPreferences prefs = getPreferences();

        // Beacons need API 18+
        if (iM3VersionHelper.isSdkAtLeast(18) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Automatic check-in defaults to on when the preference was never set.
            if (prefs.getBoolean("automatic_check_in_enabled", true)) {
                // Look through all beacon name keys; there is a variable number of them,
                // one per account
                Map<String, String> beaconNames = (Map<String, String>) prefs.getAll();
                for (String key : beaconNames.keySet()) {
                    if (key.startsWith("profile_pass_beacon_name")) {
                        // The account id is whatever follows the fixed prefix. setPasses writes
                        // these keys, one per account that owns a loaded pass.
                        String accountId = key.replace("profile_pass_beacon_name", "");
                        String accountName = prefs.getString(key, "");
                        // Each account can turn its own check-in off; a missing preference counts
                        // as enabled.
                        if (prefs.getBoolean("automatic_check_in_store_enabled" + accountId, true)) {
                            BeaconService.registerRegion(this, accountId, accountName);
                        }
                    }
                }
            }

            // Start the beacon service
            startService(new Intent(this, BeaconService.class));
        }
    }

    public synchronized boolean isCheckInStarted() {
        return checkInStarted;
    }

    /**
     * Loads favorite accounts for the current agency, then queues their geofences and updates
     * favorites and accounts.
     */
    public void fetchFavoriteAccounts() {
        PassMarketConsumerAPI.getFavoriteAccounts(getAgencyId(), new SilentConnectionListener<PMAccount[]>() {
            @Override
            public void onCompleted(PMAccount[] result) {
                onAccountsLoaded(result);
            }

            void onAccountsLoaded(PMAccount[] accounts) {
                String[] accountIds = new String[accounts.length];
                for (int i = 0; i < accounts.length; i++) {
                    accountIds[i] = accounts[i].getAccountId();
                }

                // Must run before setAccounts: addAccountsGeofences skips accounts already in the
                // old list, so replacing the list first would skip every fetched account.
                addAccountsGeofences(accounts);
                // Favorites become the fetched account ids in server order, and favorites
                // listeners are notified.
                setFavorites(accountIds);
                setAccounts(Arrays.asList(accounts));

            }
        }).start();
    }

    /**
     * Does nothing unless the pass has notifications enabled. Otherwise it sets date alarms,
     * queues location geofences and registers beacon regions for the pass.
     */
    public void registerPassRelevance(Pass pass) {
        // check if pass has push enabled
        if (pass.isNotifications()) {

            iM3Logger.info("Registering relevance info for " + pass.getSerialNumber());
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

            // Register for a broadcast when this pass is relevant. Two notifications will be fired, one coming up on the
            // relevant date and something 2 hours before the relevant date
            Date relevantDate = pass.getRelevantDate();
            // Dates in the past get no alarm; a date exactly equal to now still passes the check.
            if (relevantDate != null && relevantDate.getTime() >= new Date().getTime()) {
                iM3Logger.info("Relevant date: " + relevantDate);
                Intent intent = new Intent(this, RelevantDateBroadcastReceiver.class);
                intent.setAction(RelevantDateBroadcastReceiver.relevantDateAction + new Date().getTime()); // Approximately unique
                intent.putExtra("pass_type_identifier", pass.getPassTypeIdentifier());
                intent.putExtra("pass_serialnumber", pass.getSerialNumber());
                intent.putExtra("pass_relevance_time", relevantDate.getTime());
                // Both alarms share the same intent but use request codes 0 and 1, so they get
                // separate PendingIntents and neither replaces the other. If the date is under two
                // hours away, the earlier alarm time is already past.
                am.set(AlarmManager.RTC_WAKEUP, relevantDate.getTime(), PendingIntent
                        .getBroadcast(this, 0, intent, 0));
                am.set(AlarmManager.RTC_WAKEUP, relevantDate.getTime() - DateUtils.HOUR_IN_MILLIS * 2, PendingIntent
                        .getBroadcast(this, 1, intent, 0));
            }

            // Register for a geofence when close to this pass's locations. Use a wider radius for boarding passes
            // and tickets.
            int radius = pass.isBoardingPass() || pass.isEventTicket() ? 1000 : 100;

            for (PassLocation location : pass.getLocations()) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                String locIdentifier = pass.getPassTypeIdentifier();
                String middle = latitude + "," + longitude;
                String end = pass.getSerialNumber();
                // The id has the form passTypeIdentifier;serial;lat,lng. removePassGeofences
                // rebuilds exactly these ids, so both places must build them the same way.
                String requestId = buildGeofenceId(locIdentifier, middle, end);

                Geofence geofence = new Geofence.Builder()
                        .setCircularRegion(latitude, longitude, radius)
                        .setRequestId(requestId)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build();

                pendingGeofences.add(geofence);
                // Flushes after each location while check-in is running; otherwise fences wait in
                // pendingGeofences.
                if (checkInStarted) {
                    updateGeofences();
                }
            }

            // On supported devices, set up a beacon listener for this pass's beacon if applicable
            if (iM3VersionHelper.isSdkAtLeast(18)
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                // Each beacon's UUID, major and minor are registered as a region tied to this
                // pass.
                for (PassBeacon beacon : pass.getBeacons()) {
                    BeaconService.registerPassRegion(this, beacon.getProximityUUID(),
                            beacon.getMajor(), beacon.getMinor(), pass);
                }
            }
        }
    }

    // Uses the account's relevant locations if it has any, otherwise its default beacon location
    public void addAccountGeofences(PMAccount account) {
        // Always flushes afterwards, so queued fences are sent as soon as the client is connected,
        // whether or not check-in has started.
        if (account.getRelevantLocations() == null || account.getRelevantLocations().length <= 0) {
            addDefaultBeaconGeofence(100, account);
        } else {
            addLocationGeofences(account.getRelevantLocations(), 100);
        }
        updateGeofences();
    }

    /**
     * Queues one enter-only fence per location, with an id of the form
     * geoFence;templateId;lat,lng. removeAccountGeofences matches that form when it drops an
     * account's templates.
     */
    private void addLocationGeofences(PMSearchPassTemplateRelevantLocation[] locations, int radius) {
        for (PMSearchPassTemplateRelevantLocation location : locations) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String locIdentifier = location.getPassTemplateId();
            String middlePart = latitude + "," + longitude;
            String endPart = locIdentifier;
            String requestId = buildGeofenceId("geoFence", middlePart, endPart);

            Geofence geofence = new Geofence.Builder()
                    .setCircularRegion(latitude, longitude, radius)
                    .setRequestId(requestId)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build();

            pendingGeofences.add(geofence);
        }
    }

    /*
    Only accounts that are not already in the
    known account list get their geofences added
     */
    public void addAccountsGeofences(PMAccount[] accountsToAdd) {
        // Compares ids with compareTo, so equal strings count as the same account. An account
        // listed twice in the input would have its fences queued twice; updateGeofences later
        // drops the duplicate id.
        for (PMAccount acc : accountsToAdd) {
            boolean found = false;
            // check if the account is already known
            for (PMAccount tempAccount : accounts) {
                if (tempAccount.getAccountId().compareTo(acc.getAccountId()) == 0) {
                    found = true;
                }
            }

            if (!found) {
                // An empty array is treated the same as null and falls back to the account's
                // default beacon location.
                if (acc.getRelevantLocations() == null || acc.getRelevantLocations().length == 0) {
                    addDefaultBeaconGeofence(100, acc);
                } else {
                    addLocationGeofences(acc.getRelevantLocations(), 100);
                }
            }
        }
        updateGeofences();
    }

    /**
     * Adds nothing when the account has no default beacon message. Otherwise it queues a fence at
     * the account's own coordinates with the id geoFence;accountId;lat,lng.
     */
    private void addDefaultBeaconGeofence(int radius, PMAccount acc) {
        String defaultMessage = acc.getDefaultBeaconMessage();
        if (defaultMessage == null || defaultMessage.length() <= 0) {
            // no default beacon so just return
            return;
        }

        double latitude = acc.getLatitude();
        double longitude = acc.getLongitude();
        String middlePart = latitude + "," + longitude;
        String endpart = acc.getAccountId();
        String requestId = buildGeofenceId("geoFence", middlePart, endpart);

        Geofence geofence = new Geofence.Builder()
                .setCircularRegion(latitude, longitude, radius)
                .setRequestId(requestId)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

        pendingGeofences.add(geofence);
    }

    /**
     * The saved id list is updated first, even when the client is disconnected, so a later
     * updateGeofences will treat these ids as new again.
     */
    public void removeGeofences(List<String> ids) {
        List<String> geoFences = PrefHelper.getStringList("geoFence", new ArrayList<String>());

        //remove any previously existing, and persisted, geofences
        for (String id : ids) {
            if (geoFences.contains(id)) {
                geoFences.remove(id);
            }
        }
        PrefHelper.putStringList("geoFence", geoFences);

        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }
        //remove the geofences here
        if (ids.isEmpty()) {
            return;
        }
        // Runs only with a connected client and a non-empty list.
        LocationServices.GeofencingApi.removeGeofences(googleApiClient, ids);
    }

    /**
     * Returns before touching the saved list when the client is not connected, so in that case the
     * saved ids are left unchanged.
     */
    public synchronized void removePassGeofences(Pass pass) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }

        List<String> requestIds = new ArrayList<>();
        for (PassLocation location : pass.getLocations()) {
            requestIds.add(buildGeofenceId(pass.getPassTypeIdentifier(),
                    location.getLatitude() + "," + location.getLongitude(),
                    pass.getSerialNumber()));
        }
        if (requestIds.isEmpty()) {
            return;
        }
        removeGeofences(requestIds);
    }

    /**
     * Drops saved fence ids that belong to this account, either its templates or its default
     * location, then removes the account from accounts and favorites.
     */
    public void removeAccountGeofences(PMAccount acc) {

        List<String> requestIds = new ArrayList<>();
        List<String> geoFences = PrefHelper.getStringList("geoFence", new ArrayList<String>());
        requestIds.addAll(geoFences);

        //just build a regex comparison string to compare against the present list of geofences in memory
        for (Iterator<String> it1 = requestIds.iterator(); it1.hasNext(); ) {
            String fenceId = it1.next();

            //check against templates
            for (PMSearchPassTemplate template : acc.getTemplates()) {
                // Matches ids of the form geoFence;templateId;lat,lng built by
                // addLocationGeofences. Ids that buildGeofenceId shortened to start with ";" do
                // not match.
                if (fenceId.matches("geoFence" + ";" + template.getPassTemplateId() + ";" + ".*,.*")) {
                    it1.remove();
                }
            }

            //check against accounts
            if (fenceId.matches("geoFence" + ";" + acc.getAccountId() + ";" + ".*,.*")) {
                it1.remove();
            }
        }
        PrefHelper.putStringList("geoFence", requestIds);

        // One slot per other account, whether or not acc is in accounts.
        int otherCount = 0;
        for (PMAccount temp : accounts) {
            if (!temp.getAccountId().equals(acc.getAccountId())) {
                otherCount++;
            }
        }
        String[] updatedFavorites = new String[otherCount];
        int index = 0;
        List<PMAccount> tempCopies = new ArrayList<>();
        tempCopies.addAll(accounts);

        //just perform a single iteration over every element in the accounts and remove all with same accountId
        for (Iterator<PMAccount> it = tempCopies.iterator(); it.hasNext() && updatedFavorites.length > 0; ) {
            PMAccount temp = it.next();
            if (temp.getAccountId().equals(acc.getAccountId())) {
                it.remove();
            } else if (index < updatedFavorites.length) {
                updatedFavorites[index++] = temp.getAccountId();
            }
        }

        // With no other account left, the list is emptied. Favorites become an empty array rather
        // than null, so listeners get onFavoritesLoaded, not onFavoritesUnavailable.
        if (updatedFavorites.length == 0) {
            tempCopies.clear();
        }

        setAccounts(tempCopies);
        setFavorites(updatedFavorites);
    }

    /**
     * Builds locIdentifier;endPart;middlePart with 98 characters shared among the three parts, so
     * with two separators an id is at most 100 characters. Example: loc "pass.x" (6), end "SN1"
     * (3), middle "45.5,-73.6" (10) gives 13 under 98, so loc keeps its last 85 characters, here
     * all of them: "pass.x;SN1;45.5,-73.6".
     */
    private String buildGeofenceId(String locIdentifier, String middlePart, String endPart) {
        String requestId;
        String endingPart;
        //make sure the threshold isn't met
        if (middlePart.length() + endPart.length() >= 98) {
            // With a 95-character end and a 10-character middle the sum is 105. Loc is dropped and
            // end keeps its last 88 characters, giving ";<88 chars>;45.5,-73.6", 100 characters in
            // all.
            locIdentifier = "";
            endingPart = endPart.substring(Math.max(0, endPart.length() - (98 -
                    middlePart.length())), endPart.length());
            requestId = locIdentifier +
                    ";" + endingPart +
                    ";" + middlePart;
        } else {
            locIdentifier = locIdentifier.substring(Math.max(0, locIdentifier
                    .length() - (98 - middlePart.length() - endPart.length())),
                    locIdentifier.length());
            requestId = locIdentifier +
                    ";" + endPart +
                    ";" + middlePart;
        }
        return requestId;
    }

    /**
     * Needs a connected client; otherwise everything pending stays queued. Ids already saved are
     * dropped from the queue, new ids are saved, the rest go to Play services in one request, and
     * then the queue is cleared.
     */
    final synchronized void updateGeofences() {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            return;
        }

        Intent intent = new Intent(this, GeofenceIntentService.class);
        // Every fence transition is delivered to GeofenceIntentService. FLAG_UPDATE_CURRENT reuses
        // one PendingIntent across calls.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Filter out pending geofences that we already have in the list.
        List<String> geoFences = PrefHelper.getStringList("geoFence", new ArrayList<String>());

        for (Iterator<Geofence> it = pendingGeofences.iterator(); it.hasNext(); ) {
            Geofence geofenceItem = it.next();
            // New ids are added to the list as the loop goes, so two queued fences with the same
            // id leave only the first in the request.
            if (geoFences.contains(geofenceItem.getRequestId())) {
                //remove the pending geofence from memory
                it.remove();
            } else {
                //we can add this
                geoFences.add(geofenceItem.getRequestId());
            }
        }

        // Saved before the API call, so ids count as registered even if the request later fails;
        // the result callback only logs its status.
        PrefHelper.putStringList("geoFence", geoFences);

        if (pendingGeofences.size() <= 0) {
            return;
        }

        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .addGeofences(pendingGeofences)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER |
                        GeofencingRequest.INITIAL_TRIGGER_DWELL |
                        GeofencingRequest.INITIAL_TRIGGER_EXIT)
                .build();

        LocationServices.GeofencingApi.addGeofences(googleApiClient, geofencingRequest, pendingIntent)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        iM3Logger.info(status.getStatusMessage());
                    }
                });

        pendingGeofences.clear();
    }

    /**
     * Null means the passes are unavailable. Non-null passes also update preferences, and every
     * listener is notified either way.
     */
    public void setPasses(PMConsumerPass[] passes) {
        this.passes = passes;
        // Only loyalty builds do this: the first LOYALTY pass is saved as JSON under
        // "loyalty_pass", which logOut later removes.
        if (passes != null && BuildConfig.appType == AppType.LOYALTY) {
            for (PMConsumerPass pass : passes) {
                if (pass.getPassTemplateType() == PMTypes.PassType.LOYALTY) {
                    getPreferences().edit().putString("loyalty_pass", new Gson().toJson(pass)).apply();
                    break;
                }
            }
        }

        if (passes != null) {
            // update associated account IDs with names
            SharedPreferences prefs = getPreferences();
            SharedPreferences.Editor editor = prefs.edit();

            // first remove all existing keys
            Map<String, String> beaconNames = (Map<String, String>) prefs.getAll();
            for (String key : beaconNames.keySet()) {
                if (key.startsWith("profile_pass_beacon_name")) {
                    editor.remove(key);
                }
            }

            // then add a key for every pass's account
            for (PMConsumerPass pass : passes) {
                // Several passes from one account write the same key; the last pass in the array
                // sets the saved name.
                editor.putString("profile_pass_beacon_name" + pass.getAccountId(),
                        pass.getAccountName());
            }
            editor.apply();
        }

        // A null value tells every listener the passes are unavailable; this is how logOut
        // signals it.
        for (OnConsumerPassesLoadedListener listener : passesListeners) {
            if (passes != null) {
                listener.onPassesLoaded(passes);
            } else {
                listener.onPassesUnavailable();
            }
        }
    }

    /**
     * Replaces a pass with the same pass id in the current array, changing that array in place, or
     * appends to a copy one slot longer. Example: three passes and an unknown id give four.
     * Listeners are then notified through setPasses.
     */
    public void updatePass(PMConsumerPass pass) {
        boolean alreadyAdded = false;
        PMConsumerPass[] curPasses = this.passes;
        if (curPasses != null) {
            for (int i = 0; i < curPasses.length; i++) {
                if (curPasses[i].getPassId().equals(pass.getPassId())) {
                    curPasses[i] = pass;
                    alreadyAdded = true;
                    break;
                }
            }
            if (!alreadyAdded) {
                curPasses = Arrays.copyOf(curPasses, curPasses.length + 1);
                curPasses[curPasses.length - 1] = pass;
            }
        } else {
            curPasses = new PMConsumerPass[1];
            curPasses[curPasses.length - 1] = pass;
        }
        setPasses(curPasses);
    }

    public PMConsumerPass[] getPasses() {
        return passes;
    }

    /**
     * Returns null, not an empty array, when there are no passes or none match the type.
     */
    public PMConsumerPass[] getPassesByType(@NonNull PMTypes.PassType passType) {
        List<PMConsumerPass> resultPassed = new ArrayList<>();
        if (getPasses() != null) {
            for (PMConsumerPass pass : getPasses()) {
                if (pass.getPassTemplateType() == passType) {
                    resultPassed.add(pass);
                }
            }
        }

        return !resultPassed.isEmpty() ? resultPassed.toArray(new PMConsumerPass[resultPassed.size()]) : null;
    }

    /**
     * Null notifies listeners through onFavoritesUnavailable, as logOut does; any array, even an
     * empty one, goes to onFavoritesLoaded.
     */
    public void setFavorites(String[] favorites) {
        this.favorites = favorites;
        for (OnFavoritesLoadedListener listener : favoritesListeners) {
            if (favorites != null) {
                listener.onFavoritesLoaded(favorites);
            } else {
                listener.onFavoritesUnavailable();
            }
        }
    }

    public String[] getFavorites() {
        return favorites;
    }

    /**
     * Keeps the caller's list itself; later changes to it by the caller show up here. Listeners
     * are not notified.
     */
    public void setAccounts(List<PMAccount> accounts) {
        this.accounts = accounts;
    }

    public List<PMAccount> getAccounts() {
        return accounts;
    }

    /**
     * Same contract as setFavorites: null means messages are unavailable.
     */
    public void setMessages(PMConsumerMessage[] messages) {
        this.messages = messages;
        for (OnMessagesLoadedListener listener : messagesListeners) {
            if (messages != null) {
                listener.onMessagesLoaded(messages);
            } else {
                listener.onMessagesUnavailable();
            }
        }
    }

    public PMConsumerMessage[] getMessages() {
        return messages;
    }

    /**
     * Push unregistration runs asynchronously with the auth token taken before
     * PassMarketConsumerAPI.logOut clears it in the last step.
     */
    public void logOut() {
        unregisterGcm();
        // Clears stored consumer data before the in-memory state, so listeners woken by the null
        // setters below see no stale preferences.
        getPreferences().edit().remove("consumer_id").remove("loyalty_pass")
                .remove("refer_links").remove("billing_info")
                .remove("last_order").remove("favorite_orders").apply();
        setPasses((PMConsumerPass[]) null);
        setFavorites((String[]) null);
        setMessages((PMConsumerMessage[]) null);
        LoginManager.getInstance().logOut();
        PassMarketConsumerAPI.logOut();
    }

    /**
     * Calls back right away when connected. Otherwise the listener waits in
     * pendingLocationListeners until onConnected, which calls it once.
     */
    public void addLocationClientListener(OnLocationClientAvailableListener listener) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            listener.onLocationClientAvailable(googleApiClient);
        } else {
            pendingLocationListeners.add(listener);
        }
    }

    /**
     * New listeners get the current state at once, loaded or unavailable, and then every later
     * setPasses call until they are removed.
     */
    public void addPassesListener(OnConsumerPassesLoadedListener listener) {
        passesListeners.add(listener);
        if (getPasses() != null) {
            listener.onPassesLoaded(getPasses());
        } else {
            listener.onPassesUnavailable();
        }
    }

    public void removePassesListener(OnConsumerPassesLoadedListener listener) {
        passesListeners.remove(listener);
    }

    /**
     * Like addPassesListener, answers at once with the current favorites or an unavailable
     * callback.
     */
    public void addFavoritesListener(OnFavoritesLoadedListener listener) {
        favoritesListeners.add(listener);
        if (getFavorites() != null) {
            listener.onFavoritesLoaded(getFavorites());
        } else {
            listener.onFavoritesUnavailable();
        }
    }

    public void removeFavoritesListener(OnFavoritesLoadedListener listener) {
        favoritesListeners.remove(listener);
    }

    /**
     * Like addPassesListener, answers at once with the current messages or an unavailable
     * callback.
     */
    public void addMessagesListener(OnMessagesLoadedListener listener) {
        messagesListeners.add(listener);
        if (getMessages() != null) {
            listener.onMessagesLoaded(getMessages());
        } else {
            listener.onMessagesUnavailable();
        }
    }

    public void removeMessagesListener(OnMessagesLoadedListener listener) {
        messagesListeners.remove(listener);
    }

    /**
     * Receives the connected client, either at once or after the next successful connection.
     */
    public interface OnLocationClientAvailableListener {
        void onLocationClientAvailable(GoogleApiClient googleApiClient);
    }

    /**
     * onPassesUnavailable is called when passes are null, including after logOut; onPassesLoaded
     * otherwise.
     */
    public interface OnConsumerPassesLoadedListener {
        void onPassesUnavailable();

        void onPassesLoaded(PMConsumerPass[] passes);
    }

    /**
     * Gets the favorite account ids, or an unavailable callback when favorites are null.
     */
    public interface OnFavoritesLoadedListener {
        void onFavoritesUnavailable();

        void onFavoritesLoaded(String[] favorites);
    }

    /**
     * Gets the current messages, or an unavailable callback when they are null.
     */
    public interface OnMessagesLoadedListener {
        void onMessagesUnavailable();

        void onMessagesLoaded(PMConsumerMessage[] messages);
    }
}
