package com.selbetia.passconnect;

import android.provider.Settings;

import com.selbetia.passconnect.ui.activity.BaseActivity;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * The host's part under Robolectric: a device has an ANDROID_ID before any app starts, Robolectric's
 * has none. It sets one, points the app's setting at the replacement server, then MainApp starts as it does
 * on a device. A device process has one app; Robolectric starts one per test in the same class loader, so
 * BaseActivity's static mainApp is pointed at the app of the running test.
 */
public class HostedMainApp extends MainApp {

    @Override
    public void onCreate() {
        ServerTestSupport.server();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00c0ffee0001");
        super.onCreate();
        try {
            Field field = BaseActivity.class.getDeclaredField("mainApp");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
