package com.selbetia.passconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbetia.passconnect.ui.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of starting the app, and no more: the replacement server on a free loopback port with the
 * app's setting pointed at it (ServerTestSupport, which HostedMainApp calls before MainApp.onCreate, as
 * Robolectric creates the application), LaunchActivity started from the launcher, then each screen that a
 * screen starts. Prints each screen and the texts of its visible views. Not a test; run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("replacement server: " + ServerTestSupport.server().getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getName());
        while (intent != null) {
            Activity activity = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Starts the screen as Android does (one that finishes in onCreate goes no further) and prints it. */
    private static Activity show(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // the server's answers come on background threads and post their results to the main looper
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        if (!activity.isFinishing()) {
            printTexts(activity.getWindow().getDecorView());
        }
        return activity;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
