/*
 * Checks that a PassField built from JSON with a short date style and isRelative set shows a date
 * ninety minutes ahead as text counted from now.
 */
package com.selbetia.passconnect.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassFieldTest {

    @Test
    public void aRelativeDateShowsTheTimeFromNow() throws Exception {
        // Robolectric keeps the framework's clock apart from the test's.
        String inNinetyMinutes = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(ShadowSystem.currentTimeMillis() + 90 * 60 * 1000));
        PassField field = new PassField(new JSONObject().put("value", inNinetyMinutes).put("dateStyle", "PKDateStyleShort").put("isRelative", true));
        // Ninety minutes reads as one hour, not two: the relative text counts whole hours and
        // drops the remainder.
        assertEquals("In 1 hour", field.getFormattedValue());
    }
}
