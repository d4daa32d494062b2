package com.selbetia.passconnect;

import android.provider.Settings;

/**
 * The host's part under Robolectric: a device has an ANDROID_ID before any app starts, Robolectric's
 * has none. It sets one, points the app's setting at the replacement server, then MainApp starts as it does
 * on a device.
 */
public class HostedMainApp extends MainApp {

    @Override
    public void onCreate() {
        ServerTestSupport.server();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00c0ffee0001");
        super.onCreate();
    }
}
