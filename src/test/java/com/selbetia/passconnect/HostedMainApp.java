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
        // Robolectric makes a new app for each test in one class loader; BaseActivity holds the app in a static
        // final field set once, so it is pointed at this test's app, as on a device it holds the process's one app.
        try {
            java.lang.reflect.Field app = com.selbetia.passconnect.ui.activity.BaseActivity.class.getDeclaredField("mainApp");
            java.lang.reflect.Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            unsafe.putObject(unsafe.staticFieldBase(app), unsafe.staticFieldOffset(app), this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
