package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void firstRunShowsTheTutorial() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    }
}
