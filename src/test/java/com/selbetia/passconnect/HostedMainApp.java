package com.selbetia.passconnect;

import android.os.AsyncTask;
import android.provider.Settings;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part under Robolectric: a device has an ANDROID_ID before any app starts, Robolectric's
 * has none. It sets one, points the app's setting at the replacement server, then MainApp starts as it does
 * on a device.
 */
public class HostedMainApp extends MainApp implements TestLifecycleApplication {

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

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * A test's background calls end in that test: the next test's MainApp replaces the HTTP adapter and would
     * cut a call still reading its answer (an app process is not restarted under a running call).
     */
    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
